package com.oblenix.client.render;

import com.oblenix.ObleNixMod;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.client.HostileContactTracker;
import com.oblenix.client.model.AircraftModels;
import com.oblenix.cockpit.MfdLogic;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.registry.ModSounds;
import com.oblenix.weapon.MissileType;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The two multifunction displays beside the flight display of modern jets. The rules (pages,
 * radar ranges and blips, FLIR levels, lock dwell, caution blink, layout) are MfdLogic's; this
 * class paints the pages with CockpitDisplay's helpers, pages them with the keys , . and ;,
 * sounds the seeker tone and shakes the panel.
 */
public final class MfdDisplay {

    /** Entity id the missile seeker tracks, or -1; published by the HUD. */
    public static int seekerTarget = -1;

    private static final int W = 128;
    private static final int H = 100;
    private static final Identifier[] TEXTURES = {
            ObleNixMod.id("dynamic/mfd_left"), ObleNixMod.id("dynamic/mfd_right")};
    @Nullable private static DynamicTexture[] textures;

    private static MfdLogic.Layout layout = MfdLogic.Layout.DEFAULT;
    private static final MfdLogic.LockTracker LOCK = new MfdLogic.LockTracker();
    private static long ticks;
    private static long nextTone;

    private MfdDisplay() {}

    /** Modern jets with a flight display get the MFDs, unless they are switched off. */
    public static boolean enabled(AircraftEntity jet) {
        return F22ClientConfig.MFD_ENABLED.get() && jet.aircraft().kind == AircraftType.Kind.JET
                && !AircraftModels.cockpitDisplays(jet.aircraft()).isEmpty();
    }

    /** Next page on the left ({@code ,}) or right ({@code .}) display. */
    public static void cyclePage(AircraftEntity jet, boolean left) {
        layout = new MfdLogic.Layout(left ? layout.left().next() : layout.left(),
                left ? layout.right() : layout.right().next(), layout.rangeIndex(), layout.blackHot());
    }

    /** The option key ({@code ;}): steps the radar range when a radar page shows, flips FLIR polarity when a FLIR page shows. */
    public static void pageOption(AircraftEntity jet) {
        boolean radar = layout.left() == MfdLogic.Page.RADAR || layout.right() == MfdLogic.Page.RADAR;
        boolean flir = layout.left() == MfdLogic.Page.FLIR || layout.right() == MfdLogic.Page.FLIR;
        layout = new MfdLogic.Layout(layout.left(), layout.right(),
                radar ? MfdLogic.nextRange(layout.rangeIndex()) : layout.rangeIndex(), flir != layout.blackHot());
    }

    /** Feeds the lock tracker and beeps the seeker tone at its interval while aboard. */
    public static void clientTick(@Nullable AircraftEntity occupied) {
        ticks++;
        MfdLogic.LockState state = LOCK.tick(occupied != null && enabled(occupied) ? seekerTarget : -1);
        if (state == MfdLogic.LockState.SEARCH || !F22ClientConfig.LOCK_TONE.get()) {
            nextTone = ticks;
            return;
        }
        if (ticks >= nextTone) {
            nextTone = ticks + LOCK.toneInterval();
            float pitch = state == MfdLogic.LockState.LOCKED ? 2.0f : 1.4f;
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.WEAPON_SELECT.get(), pitch, 0.5f));
        }
    }

    /** Shakes the panels with speed, scaled by the panel vibration setting. */
    public static void vibrate(PoseStack pose, AircraftEntity jet, float partialTick) {
        double strength = F22ClientConfig.PANEL_VIBRATION.get();
        double mach = jet.getAirspeed() / jet.flightParams().supersonicSpeed();
        // Still below Mach 0.5, full shake from Mach 1.2.
        double amount = strength * AircraftMath.clamp01((mach - 0.5) / 0.7) * 0.004;
        if (amount <= 0) return;
        double t = jet.tickCount + partialTick;
        pose.translate(Math.sin(t * 2.9) * amount, Math.sin(t * 3.7 + 1.3) * amount, 0);
    }

    /** Paints both pages when the pilot looks at them, then draws them beside each flight display. */
    public static void render(AircraftEntity jet, float partialTick, PoseStack pose, MultiBufferSource buffers,
                              boolean firstPerson) {
        DynamicTexture[] tex = textures();
        int colour = colour();
        // Only the pilot's own view repaints; other views show the last painted pages.
        for (int i = 0; i < 2 && firstPerson; i++) {
            NativeImage img = tex[i].getPixels();
            if (img == null) continue;
            paint(img, i == 0 ? layout.left() : layout.right(), jet, partialTick, colour);
            tex[i].upload();
        }
        for (var panel : AircraftModels.cockpitDisplays(jet.aircraft())) {
            float w = panel.width() * 0.8f;
            float gap = panel.width() / 2f + w / 2f + 0.3f;
            // The left display has the larger x, as on the flight display.
            quad(pose, buffers.getBuffer(RenderTypes.text(TEXTURES[0])), panel.x() + gap, panel.top(), panel.z(), w);
            quad(pose, buffers.getBuffer(RenderTypes.text(TEXTURES[1])), panel.x() - gap, panel.top(), panel.z(), w);
        }
    }

    private static DynamicTexture[] textures() {
        if (textures == null) {
            textures = new DynamicTexture[2];
            for (int i = 0; i < 2; i++) {
                textures[i] = new DynamicTexture(() -> "oblenix mfd", W, H, true);
                Minecraft.getInstance().getTextureManager().register(TEXTURES[i], textures[i]);
            }
        }
        return textures;
    }

    /** The configured symbology colour; a bad value falls back to the default green. */
    private static int colour() {
        try {
            return Integer.parseInt(F22ClientConfig.MFD_COLOR.get().trim(), 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return 0x5CFF7A;
        }
    }

    private static void paint(NativeImage img, MfdLogic.Page page, AircraftEntity jet, float partialTick, int c) {
        CockpitDisplay.rect(img, 0, 0, W - 1, H - 1, 0x06100A);
        double heading = Math.toRadians(AircraftMath.yawDegrees(jet.getRenderOrientation(partialTick)));
        int range = MfdLogic.RADAR_RANGES[layout.rangeIndex()];
        switch (page) {
            case RADAR -> {
                // A B-scope: the jet at the bottom centre, range arcs every quarter.
                for (int q = 1; q <= 4; q++) arc(img, 64, 94, 22 * q, c);
                for (var bandit : HostileContactTracker.bandits(partialTick)) {
                    Vec3 d = bandit.position().subtract(jet.position());
                    float[] blip = MfdLogic.radarBlip(d.x, d.z, heading, range);
                    if (blip == null) continue;
                    int bx = 64 + Math.round(blip[0] * 88);
                    int by = 94 - Math.round(blip[1] * 88);
                    CockpitDisplay.rect(img, bx - 1, by - 1, bx + 1, by + 1, c);
                    if (bandit.entityId() == seekerTarget) CockpitDisplay.rectOutline(img, bx - 3, by - 3, bx + 3, by + 3, 0xFFD21E);
                }
                CockpitDisplay.text(img, "RNG " + range, 70, 2, 1, c);
            }
            case FLIR -> {
                // Cold sky over warm ground, split at the jet's pitch; contacts ahead glow hot.
                double pitch = Math.toDegrees(AircraftMath.pitchRadians(jet.getRenderOrientation(partialTick)));
                int horizon = 50 + (int) Math.round(pitch * 2);
                for (int y = 0; y < H; y++) {
                    int level = MfdLogic.flirLevel(y < horizon ? 0.1f : 0.35f, layout.blackHot());
                    CockpitDisplay.hline(img, 0, W - 1, y, level << 16 | level << 8 | level);
                }
                int hot = MfdLogic.flirLevel(1.0f, layout.blackHot());
                for (var bandit : HostileContactTracker.bandits(partialTick)) {
                    Vec3 d = bandit.position().subtract(jet.position());
                    float[] blip = MfdLogic.radarBlip(d.x, d.z, heading, range);
                    if (blip == null || blip[1] <= 0) continue;
                    int bx = 64 + Math.round(blip[0] / blip[1] * 64);
                    CockpitDisplay.rect(img, bx - 2, horizon - 2, bx + 2, horizon + 1, hot << 16 | hot << 8 | hot);
                }
                CockpitDisplay.text(img, layout.blackHot() ? "BHOT" : "WHOT", 94, 2, 1, c);
            }
            case SMS -> {
                int y = 12;
                CockpitDisplay.text(img, String.format(Locale.ROOT, "GUN %d", jet.getCannonAmmo()), 4, y, 1, c);
                for (MissileType type : MissileType.values()) {
                    if (jet.getMissileCapacity(type) <= 0) continue;
                    y += 8;
                    CockpitDisplay.text(img, type.hudName + " " + jet.getMissileCount(type), 4, y, 1,
                            type == jet.getSelectedWeapon().missile ? 0xFFD21E : c);
                }
                CockpitDisplay.text(img, "FLR " + jet.getFlareCount() + " CHF " + jet.getChaffCount(), 4, y + 8, 1, c);
            }
            case TAC -> {
                // Plan view, heading up, every contact within range all round.
                CockpitDisplay.ring(img, 64, 52, 40, c);
                CockpitDisplay.rect(img, 63, 51, 65, 53, c);
                for (var bandit : HostileContactTracker.bandits(partialTick)) {
                    Vec3 d = bandit.position().subtract(jet.position());
                    double fwd = d.x * -Math.sin(heading) + d.z * Math.cos(heading);
                    double right = d.x * -Math.cos(heading) - d.z * Math.sin(heading);
                    if (Math.sqrt(fwd * fwd + right * right) > range) continue;
                    int bx = 64 + (int) Math.round(right / range * 40);
                    int by = 52 - (int) Math.round(fwd / range * 40);
                    CockpitDisplay.rectOutline(img, bx - 1, by - 1, bx + 1, by + 1, 0xFF4040);
                }
                CockpitDisplay.text(img, String.format(Locale.ROOT, "HDG %03d",
                        (int) Math.round(Math.toDegrees(heading) + 540) % 360), 4, 92, 1, c);
            }
            case STAT -> {
                CockpitDisplay.text(img, String.format(Locale.ROOT, "AIRFRAME %d%%", Math.round(jet.getIntegrityFraction() * 100)), 4, 12, 1, c);
                CockpitDisplay.text(img, String.format(Locale.ROOT, "ENGINE %d%%", Math.round(jet.getEngineHealth() * 100)), 4, 20, 1, c);
                CockpitDisplay.text(img, String.format(Locale.ROOT, "FUEL %d%%", Math.round(jet.getFuelFraction() * 100)), 4, 28, 1, c);
                CockpitDisplay.text(img, jet.isGearDownTarget() ? "GEAR DN" : "GEAR UP", 4, 36, 1, c);
            }
        }
        CockpitDisplay.text(img, page.label, 2, 2, 1, c);
        if (F22ClientConfig.CAUTION_LIGHTS.get()
                && MfdLogic.cautionLit(jet.getIntegrityFraction(), jet.getEngineHealth(), jet.getFuelFraction(), ticks)) {
            CockpitDisplay.rect(img, 100, 88, 125, 97, 0xFFB020);
            CockpitDisplay.text(img, "CAUT", 103, 90, 1, 0x000000);
        }
        CockpitDisplay.rectOutline(img, 0, 0, W - 1, H - 1, 0x303030);
    }

    /** Upper half of a ring, for the radar's range arcs. */
    private static void arc(NativeImage img, int cx, int cy, int r, int rgb) {
        for (int i = -45; i <= 45; i++) {
            double a = Math.toRadians(i);
            CockpitDisplay.set(img, cx + (int) Math.round(Math.sin(a) * r), cy - (int) Math.round(Math.cos(a) * r), rgb);
        }
    }

    /** One page over a w-wide rectangle centred on x, its top at top, in model units; both faces. */
    private static void quad(PoseStack pose, VertexConsumer vc, float x, float top, float z, float w) {
        PoseStack.Pose p = pose.last();
        float left = (x + w / 2f) / 16f;
        float right = (x - w / 2f) / 16f;
        float y0 = top / 16f;
        float y1 = (top + w * H / (float) W) / 16f;
        float zz = z / 16f;
        float[][] corners = {{left, y0, zz, 0, 0}, {left, y1, zz, 0, 1}, {right, y1, zz, 1, 1}, {right, y0, zz, 1, 0}};
        for (int i = 0; i < 4; i++) vertex(vc, p, corners[i]);
        for (int i = 3; i >= 0; i--) vertex(vc, p, corners[i]);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float[] c) {
        vc.addVertex(p, c[0], c[1], c[2]).setColor(255, 255, 255, 255).setUv(c[3], c[4]).setLight(0xF000F0);
    }
}
