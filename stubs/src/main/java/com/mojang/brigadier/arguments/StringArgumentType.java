// Stand-in for the host's com.mojang.brigadier.arguments.StringArgumentType, written from the mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A single word, or all the rest of the line. */
public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text;
        if (greedy) {
            text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
        } else {
            text = reader.readUnquotedString();
        }
        // An empty word or empty rest of line is refused here, while Brigadier's own parse returns
        // it as an empty string.
        if (text.isEmpty()) throw new CommandSyntaxException("Expected text" + reader.at(start));
        return text;
    }
}
