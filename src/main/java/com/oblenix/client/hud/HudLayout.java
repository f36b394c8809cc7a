package com.oblenix.client.hud;

import com.oblenix.Compat;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.config.F22Config;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * HUD layout state, stored in the client config alongside {@code hud_enabled}.
 */
public final class HudLayout {
    private HudLayout() {}

    /** Whether the COMPACT layout is selected. FULL is the default. */
    public static boolean compact() {
        // FULL is used when the config is not loaded or holds any value other than "COMPACT".
        return F22Config.SPEC.isLoaded() && "COMPACT".equals(F22ClientConfig.HUD_LAYOUT.get());
    }

    /**
     * Keybind cycle: FULL → COMPACT → HUD off → FULL. The press after "off" always
     * turns the HUD back on in the FULL layout.
     */
    public static void cycle(Minecraft mc) {
        String now;
        // The disabled state is tested first, so a COMPACT layout left over from before "off" is
        // reset to FULL.
        if (!F22ClientConfig.HUD_ENABLED.get()) {
            F22ClientConfig.HUD_ENABLED.set(true);
            F22ClientConfig.HUD_LAYOUT.set("FULL");
            now = "full";
        } else if (!compact()) {
            F22ClientConfig.HUD_LAYOUT.set("COMPACT");
            now = "compact";
        } else {
            F22ClientConfig.HUD_ENABLED.set(false);
            now = "off";
        }
        // The config changes even with no player; only the actionbar notice needs one.
        if (mc.player != null) {
            Compat.message(mc.player,
                    Component.translatable("message.oblenix.hud_layout." + now)
                            .withStyle(ChatFormatting.GRAY),
                    true); // actionbar
        }
    }
}
