// Stand-in for the host's net.minecraft.client.KeyMapping, written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A named action bound to a key: held state and a queue of clicks the game consumes one by one. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final Category category;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.category = category;
        this.key = type.getOrCreate(code);
        ALL.put(name, this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** Rebuilds the key-to-mappings lookup from every mapping's current key. */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
        }
    }

    /** The mapping registered under a name, or null. */
    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    /** Host side: a physical key went down (one click on each mapping bound to it) or up. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
            if (down && !mapping.isDown) {
                mapping.clickCount++;
            }
            mapping.setDown(down);
        }
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** The bound key's name as shown to the player. */
    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    /** Whether both mappings are bound to the same key. */
    public boolean same(KeyMapping other) {
        return key.equals(other.key);
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    /** Takes one queued click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Controls-menu group of mappings. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
