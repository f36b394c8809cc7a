/*
 * Reads the server config file into flat dotted keys, binds every spec entry to its parsed value
 * or default, then rewrites the file from the spec so that missing keys appear in it. load drives
 * the sequence: apply installs a getter and a setter on each entry, write persists the values, and
 * bindSaver hands the spec a callback that rewrites the same file later. Values live in closures,
 * so a setter replaces an entry's bound supplier instead of changing state held here. snapshot
 * reads those getters to build the join sync map.
 */
package com.oblenix.fabric;

import com.oblenix.ObleNixMod;
import com.oblenix.config.ConfigSpec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal TOML config store for the Fabric runtime: reads current
 * `key = value` pairs under `[section]` headers, applies defaults for
 * anything missing, writes a merged file back, and snapshots the whole tree
 * for the join-time config sync.
 */
public final class FabricConfigStore {
    private FabricConfigStore() {}

    public static void load(ConfigSpec spec, Path file) {
        Map<String, String> raw = new HashMap<>();
        if (Files.exists(file)) {
            try {
                // Keys that appear before any header have an empty section and are stored without
                // a prefix.
                String section = "";
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String s = line.trim();
                    if (s.isEmpty() || s.startsWith("#")) {
                        continue;
                    }
                    if (s.startsWith("[") && s.endsWith("]")) {
                        // A header such as [a.b] sets the section to a.b, so a key x below it is
                        // stored as a.b.x.
                        section = s.substring(1, s.length() - 1).trim();
                        continue;
                    }
                    int eq = s.indexOf('=');
                    // Requiring eq > 0 skips lines with no '=' and lines that start with it, which
                    // would give an empty key.
                    if (eq > 0) {
                        String key = s.substring(0, eq).trim();
                        String value = s.substring(eq + 1).trim();
                        // Trailing '#' comments are cut only from unquoted values: speed = 4 #
                        // fast yields 4, while name = "a#b" keeps its whole text, quotes included.
                        int comment = value.startsWith("\"") ? -1 : value.indexOf('#');
                        if (comment >= 0) {
                            value = value.substring(0, comment).trim();
                        }
                        // A later duplicate of the same full key overwrites the earlier one.
                        raw.put(section.isEmpty() ? key : section + "." + key, value);
                    }
                }
            } catch (IOException e) {
                // If reading fails, the keys parsed before the failure are still applied and every
                // other entry falls back to its default.
                ObleNixMod.LOGGER.warn("Could not read {}: {}", file, e.toString());
            }
        }
        apply(spec, raw);
        // Writing straight back fills in missing entries with their resolved values and rebuilds
        // the file's layout from the spec.
        write(spec, file);
        spec.bindSaver(() -> write(spec, file));
    }

    /** Bind every entry from the parsed raw values (or its default). */
    public static void apply(ConfigSpec spec, Map<String, String> raw) {
        for (ConfigSpec.Entry entry : spec.entries()) {
            String value = raw.get(entry.fullKey());
            // A missing key or a null result from parse both fall back to the entry's default.
            Object parsed = value == null ? null : entry.parse(value);
            Object result = parsed != null ? parsed : entry.defaultValue;
            // The getter returns the fixed resolved value, and the setter swaps in a new supplier
            // holding v.
            entry.bind(() -> result);
            entry.bindSetter(v -> entry.bind(() -> v));
        }
        spec.bindLoaded(() -> true);
    }

    /** The full tree's current values as `section.path.key` -> text, for the join sync. */
    public static Map<String, String> snapshot(ConfigSpec spec) {
        Map<String, String> values = new HashMap<>();
        for (ConfigSpec.Entry<?> entry : spec.entries()) {
            values.put(entry.fullKey(), format(entry.get()));
        }
        return values;
    }

    private static void write(ConfigSpec spec, Path file) {
        StringBuilder out = new StringBuilder();
        List<String> current = null;
        for (ConfigSpec.Entry<?> entry : spec.entries()) {
            // A header is written each time the path differs from the previous entry's path, so
            // entries need to be grouped by path; a path that comes back later gets a second
            // header.
            if (!entry.path.equals(current)) {
                current = entry.path;
                out.append('\n');
                // Only the last of the section comments is written above the header.
                String comment = entry.sectionComments.isEmpty() ? "" : entry.sectionComments.get(entry.sectionComments.size() - 1);
                if (!comment.isEmpty()) {
                    out.append("#").append(comment).append('\n');
                }
                out.append('[').append(String.join(".", entry.path)).append("]\n");
            }
            if (!entry.comment.isEmpty()) {
                out.append("\t#").append(entry.comment).append('\n');
            }
            // A range line is added whenever min is set, printing min and max as they are.
            if (entry.min != null) {
                out.append("\t#Range: ").append(entry.min).append(" ~ ").append(entry.max).append('\n');
            }
            out.append('\t').append(entry.key).append(" = ").append(format(entry.get())).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            // stripLeading drops the newline written before the first header.
            Files.writeString(file, out.toString().stripLeading(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ObleNixMod.LOGGER.warn("Could not write {}: {}", file, e.toString());
        }
    }

    private static String format(Object value) {
        // Strings get surrounding quotes, which is the quoted form that load keeps; other values
        // go through String.valueOf.
        return value instanceof String s ? "\"" + s + "\"" : String.valueOf(value);
    }
}
