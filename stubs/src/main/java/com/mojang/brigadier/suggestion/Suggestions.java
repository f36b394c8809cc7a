// Stand-in for the host's com.mojang.brigadier.suggestion.Suggestions, written from the mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Completions offered for the text from {@code start} on. */
public record Suggestions(int start, List<String> texts) {
}
