// Stand-in for the host's net.minecraft.network.chat.Component, written from the mod's calls.
package net.minecraft.network.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.FormattedCharSequence;

/** A piece of chat text: literal text or a translation key with arguments, a style and appended siblings. */
public interface Component {
    /** Translation key to pattern, filled by the host from the language files; a missing key shows as itself. */
    Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The whole text, translated: this component's content followed by its siblings'. */
    String getString();

    Style getStyle();

    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        return new FormattedCharSequence(getString(), getStyle());
    }
}
