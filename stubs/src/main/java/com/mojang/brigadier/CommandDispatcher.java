// Stand-in for the host's com.mojang.brigadier.CommandDispatcher, written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** The registered command trees; parses a line word by word down a tree and runs the command it ends on. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses and runs a command line (without its leading slash); returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (node == root || reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace" + reader.at(reader.getCursor()));
                }
                reader.skip();
            }
            node = parseChild(node, reader, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command" + reader.at(reader.getCursor()));
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The first child the source may use that matches at the cursor: literals first, then arguments. */
    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null && child.canUse(source)) {
                reader.setCursor(start);
                if (reader.readUnquotedString().equals(child.getName())) return child;
            }
        }
        CommandSyntaxException failure = null;
        // Brigadier parses every usable argument child on through the rest of the line and keeps
        // the parse with the fewest errors; this stub stops at the first argument child that
        // parses its own word, so other alternatives are never tried even if the chosen branch
        // later fails.
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null || !child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = child.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace" + reader.at(reader.getCursor()));
                }
                arguments.put(child.getName(), value);
                return child;
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = e;
            }
        }
        reader.setCursor(start);
        if (failure != null) throw failure;
        throw new CommandSyntaxException((node == root ? "Unknown command" : "Incorrect argument for command")
                + reader.at(start));
    }
}
