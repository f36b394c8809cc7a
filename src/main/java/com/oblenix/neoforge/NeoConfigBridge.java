/*
 * Translates a platform-neutral ConfigSpec into a NeoForge ModConfigSpec and wires each entry back
 * to the built spec. build walks the entries in order, opening and closing nested sections as
 * paths change, and defines one typed value per entry. Once the spec exists, it binds every
 * entry's getter and setter and gives the ConfigSpec the spec's loaded check and saver. Getters go
 * through guard, so a read before the config file is loaded yields the entry's default.
 */
package com.oblenix.neoforge;

import com.oblenix.config.ConfigSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.neoforged.neoforge.common.ModConfigSpec;

final class NeoConfigBridge {

    private NeoConfigBridge() {}

    /**
     * Reads spec[0] on every call instead of capturing it, so a supplier made before the spec is
     * assigned still sees it later. Until the spec is set and loaded, it returns fallback.
     */
    private static <T> java.util.function.Supplier<T> guard(
            ModConfigSpec[] spec, java.util.function.Supplier<T> value, T fallback) {
        return () -> spec[0] != null && spec[0].isLoaded() ? value.get() : fallback;
    }

    static ModConfigSpec build(ConfigSpec spec) {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        List<String> current = new ArrayList<>();
        // A one-slot array lets the lambdas refer to the spec, which only exists after b.build().
        ModConfigSpec[] built = new ModConfigSpec[1];
        List<Runnable> binders = new ArrayList<>();
        for (ConfigSpec.Entry<?> e : spec.entries()) {
            // Counts the leading path segments shared with the open sections. For example, open
            // [a, b] and path [a, c] give 1, so b is popped and c is pushed.
            int common = 0;
            while (common < current.size() && common < e.path.size()
                    && current.get(common).equals(e.path.get(common))) common++;
            while (current.size() > common) { b.pop(); current.remove(current.size() - 1); }
            for (int i = common; i < e.path.size(); i++) {
                // sectionComments is indexed like path. A comment is written only when its section
                // is opened, not when a later entry reuses an open section.
                String sectionComment = e.sectionComments.get(i);
                if (!sectionComment.isEmpty()) b.comment(sectionComment);
                b.push(e.path.get(i));
                current.add(e.path.get(i));
            }
            if (!e.comment.isEmpty()) b.comment(e.comment);
            switch (e.kind) {
                case DOUBLE -> {
                    ModConfigSpec.DoubleValue v = b.defineInRange(e.key,
                            (Double) e.defaultValue, (Double) e.min, (Double) e.max);
                    binders.add(() -> {
                        e.bind(guard(built, v, (Double) e.defaultValue));
                        e.bindSetter(v::set);
                    });
                }
                case INT -> {
                    ModConfigSpec.IntValue v = b.defineInRange(e.key,
                            (Integer) e.defaultValue, (Integer) e.min, (Integer) e.max);
                    binders.add(() -> {
                        e.bind(guard(built, v, (Integer) e.defaultValue));
                        e.bindSetter(v::set);
                    });
                }
                case BOOLEAN -> {
                    ModConfigSpec.BooleanValue v = b.define(e.key, (Boolean) e.defaultValue);
                    binders.add(() -> {
                        e.bind(guard(built, v, (Boolean) e.defaultValue));
                        e.bindSetter(v::set);
                    });
                }
                case STRING -> {
                    ModConfigSpec.ConfigValue<String> v = b.define(e.key, (String) e.defaultValue);
                    binders.add(() -> {
                        e.bind(guard(built, v, (String) e.defaultValue));
                        e.bindSetter(v::set);
                    });
                }
            }
        }
        while (!current.isEmpty()) { b.pop(); current.remove(current.size() - 1); }
        built[0] = b.build();
        // Binding waits until build has returned, so no entry is bound to a spec that failed to
        // build.
        binders.forEach(Runnable::run);
        spec.bindLoaded(built[0]::isLoaded);
        spec.bindSaver(built[0]::save);
        return built[0];
    }
}
