// Stand-in for the host's net.minecraft.commands.Commands, written from the mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;

/** The server's commands: builders for command trees, and the dispatcher that runs typed lines. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game's own commands: {@code /weather clear|rain|thunder} (game masters), on every level of the server. */
    public Commands() {
        LiteralArgumentBuilder<CommandSourceStack> weather = literal("weather")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));
        String[] kinds = {"clear", "rain", "thunder"};
        for (int i = 0; i < kinds.length; i++) {
            String kind = kinds[i];
            float rain = i > 0 ? 1.0F : 0.0F, thunder = i > 1 ? 1.0F : 0.0F;
            weather.then(literal(kind).executes(c -> {
                for (ServerLevel level : c.getSource().getServer().getAllLevels()) level.setWeather(rain, thunder);
                c.getSource().sendSuccess(() -> Component.translatable("commands.weather.set." + kind), true);
                return 1;
            }));
        }
        dispatcher.register(weather);
    }

    /** Which kind of server the commands are built for. */
    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a line (a leading slash is dropped); a syntax error is reported to the source. Returns the result, 0 on error. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }
}
