// Stand-in for the host's com.mojang.blaze3d.platform.InputConstants, written from the mod's calls.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

/** Physical keys and mouse buttons, and which keyboard keys are held right now. */
public final class InputConstants {
    /** Key codes as the mod's mappings number them (USB HID usage ids). */
    public static final int KEY_RETURN = 40;
    public static final int KEY_ESCAPE = 41;
    public static final int KEY_SPACE = 44;
    public static final int KEY_RIGHT = 79;
    public static final int KEY_LEFT = 80;
    public static final int KEY_LSHIFT = 225;
    public static final int KEY_RSHIFT = 229;
    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);
    private static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();

    private InputConstants() {
    }

    public static boolean isKeyDown(int code) {
        return KEYS_DOWN.contains(code);
    }

    /** Host side: a keyboard key went down or up. */
    public static void setKeyDown(int code, boolean down) {
        if (down) {
            KEYS_DOWN.add(code);
        } else {
            KEYS_DOWN.remove(code);
        }
    }

    public enum Type {
        KEYBOARD,
        MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** One key or button; one instance per type and code. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** Letters and digits by their character, other keys and buttons by their number. */
        public Component getDisplayName() {
            if (type == Type.MOUSE) {
                return Component.literal("Mouse " + value);
            }
            if (value >= 4 && value <= 29) {
                return Component.literal(String.valueOf((char) ('A' + value - 4)));
            }
            if (value >= 30 && value <= 39) {
                return Component.literal(String.valueOf((value - 29) % 10));
            }
            return Component.literal(value == KEY_SPACE ? "Space" : "Key " + value);
        }

        @Override
        public String toString() {
            return type.name().toLowerCase() + "." + value;
        }
    }
}
