package com.oblenix.platform;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

/** Client-side key-mapping helpers. */
public final class ClientPlatform {
    /** Our aircraft-control {@link KeyMapping}s. */
    public static final List<KeyMapping> AIRCRAFT_KEYS = new ArrayList<>();

    private ClientPlatform() {
    }

    /** The key currently bound to a mapping (reflects rebinds). */
    public static InputConstants.Key boundKey(KeyMapping key) {
        // Reading through the helper gives the current binding after a rebind, not the code the
        // mapping was created with.
        return KeyMappingHelper.getBoundKeyOf(key);
    }

    /**
     * Creates an aircraft key mapping, records it in {@link #AIRCRAFT_KEYS} and refreshes the
     * key lookup.
     */
    public static KeyMapping aircraftKey(String name, InputConstants.Type type, int code, KeyMapping.Category category) {
        KeyMapping key = new KeyMapping(name, type, code, category);
        // Every mapping made here is appended in creation order, and calling twice with the same
        // name adds two entries.
        AIRCRAFT_KEYS.add(key);
        // Rebuilds the key-to-mapping lookup so the new mapping is found by key presses straight
        // away.
        KeyMapping.resetMapping();
        return key;
    }
}
