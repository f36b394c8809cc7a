// Stand-in for the host's net.minecraft.util.ProblemReporter, written from the mod's calls.
package net.minecraft.util;

/** Collects the problems met while reading or writing saved data. */
public interface ProblemReporter {
    /** Drops every report. */
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);
}
