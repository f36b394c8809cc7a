/*
 * Launches a child JVM with this JVM's java binary and class path plus the game-test and world
 * properties, then asserts on the runner's summary line in its merged output.
 */
package com.oblenix.gametest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The mod's own 80 game tests, run by the host's game-test runner from the start command. */
class F22GameTestsRunTest {

    @Test
    void allGameTestsPass() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dfabric-api.gametest", "-Doblenix.world=gametest-world",
                "-cp", System.getProperty("java.class.path"), "standin.Launcher")
                .redirectErrorStream(true).start();
        // Draining the output before waitFor keeps a full pipe from blocking the child.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        System.out.print(out);
        assertTrue(out.contains("80 passed, 0 failed"), out);
    }
}
