package com.oblenix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import standin.Launcher;

/**
 * The mod as the program runs it: one stand-in host per test JVM (Surefire forks a JVM per test
 * class), started through the Launcher with the mod's mixins, on a fresh world. Tests drive it
 * with console lines and read what it printed.
 */
public final class HostConsole {
    private static UnaryOperator<String> console;
    private static Path world;

    private HostConsole() {}

    /** Runs the lines in order on the one host and returns everything they printed. */
    public static synchronized String run(String... lines) {
        try {
            if (console == null) {
                // A folder of its own per host, so the config folder beside the world is not shared.
                world = Files.createTempDirectory("oblenix").resolve("world");
                console = Launcher.console(world.toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("host did not start", e);
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(console.apply(line));
        return out.toString();
    }

    /** The host's config folder, beside its world folder. */
    public static Path configDir() {
        run();
        return world.resolveSibling("config");
    }
}
