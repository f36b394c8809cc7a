// Stand-in for the host's net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper, written from the mod's calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;

/** The mods' key mappings, kept for the host's options and key handling. */
public final class KeyMappingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (REGISTERED.contains(mapping)) throw new IllegalArgumentException("Key mapping registered twice");
        REGISTERED.add(mapping);
        return mapping;
    }

    public static List<KeyMapping> registered() {
        return Collections.unmodifiableList(REGISTERED);
    }

    /** The key the mapping is bound to now. */
    public static InputConstants.Key getBoundKeyOf(KeyMapping mapping) {
        return mapping.getKey();
    }
}
