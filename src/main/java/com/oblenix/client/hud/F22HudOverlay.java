/*
 * Draws the flight heads-up display and crew screens for the aircraft the local player occupies,
 * using immediate-mode fills and text on the GUI graphics context. Each frame, draw chooses one
 * path: pilot gear, naval, rear-seat station, targeting pod, vintage sight or the full fighter
 * HUD. The scaled paths push a pose and lay out instruments on a canvas the size of the GUI
 * divided by canvasScale, then pop the pose. World points reach the screen through a pinhole
 * projection of the main camera, using a focal length derived from the field of view and the
 * canvas height. Trend, closure, lock, radar and missile-warning state lives in instance fields
 * and refreshes at most once per game tick or on throttled intervals, so every frame inside a tick
 * reuses it.
 */
package com.oblenix.client.hud;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.animation.RealismFx;
import com.oblenix.client.ArcadeClient;
import com.oblenix.client.ClientCrewPhysiology;
import com.oblenix.client.Gui2D;
import com.oblenix.client.HostileContactTracker;
import com.oblenix.client.LandingLensTracker;
import com.oblenix.client.TargetingPod;
import com.oblenix.client.camera.F22CameraController;
import com.oblenix.client.input.F22KeyMappings;
import com.oblenix.client.input.FlightControlHandler;
import com.oblenix.client.input.MouseAim;
import com.oblenix.client.render.MfdDisplay;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.flight.FlightParams;
import com.oblenix.item.AntiGSuitItem;
import com.oblenix.item.FlightHelmetItem;
import com.oblenix.item.JhmcsHelmetItem;
import com.oblenix.registry.ModSounds;
import com.oblenix.weapon.MissileGuidance;
import com.oblenix.weapon.MissileType;
import com.oblenix.weapon.WeaponBay;
import com.oblenix.weapon.WeaponType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Flight HUD overlay for the occupied aircraft. Toggled in client config.
 */
public final class F22HudOverlay {

    /**
     * Packed ARGB colours with alpha in the top byte, the layout g.fill and g.text take here.
     * PANEL is the translucent backing drawn behind the systems, stores, air data and scope
     * panels.
     */
    private static final int AMBER = 0xFFFFB020;
    private static final int RED = 0xFFFF4040;
    private static final int GREEN = 0xFF40FF60;
    private static final int PANEL = 0x78000000;

    /** Below this height the canvas is shrunk so small MC GUI scales don't crowd the panels. */
    private static final float MIN_CANVAS_HEIGHT = 360f;
    /** AOA indexer band: below LOW reads fast, above HIGH reads slow. */
    private static final double AOA_ON_SPEED_LOW = 6.9;
    /**
     * An angle of attack between these two bounds lights the on-speed donut in
     * renderCarrierSymbology. Values outside the band light the slow or fast chevron.
     */
    private static final double AOA_ON_SPEED_HIGH = 9.3;
    /** Range of the rear-seat tactical scope. */
    private static final double TID_RANGE = 256.0;
    /** Range of the inbound-missile warning scan. */
    private static final double RWR_RANGE = 320.0;
    /**
     * Ratio of GUI pixels to canvas units, capped at 1. draw and renderCrewStation write it at the
     * start of a frame and scissor reads it, so a scissor rectangle is only right once one of them
     * has set it for the current frame.
     */
    private float canvasScale = 1f;

    // Lock-on tracking (the target search is throttled)
    private int lockTargetId = -1;
    /**
     * Game time of the last lock search. renderSeeker and renderAgileSymbology share this
     * throttle, so within one 5-tick window the caller that searches first decides which seeker
     * type picked the target.
     */
    private long lastLockSearch;

    /** Smoothed per-tick airspeed change. */
    private double speedTrend;
    /**
     * Airspeed from the previous game tick, or -1 before updateTrends has stored one, so the first
     * sample adds no delta to speedTrend.
     */
    private double lastSpeed = -1;
    private long lastTrendTick;
    /** Peak G since leaving the ground. */
    private double maxG = 1;
    /** Closure tracking for the locked target's range. */
    private int targetRangeId = -1;
    /**
     * Range and game tick of the previous closure sample. A range of -1 means no sample yet for
     * the current target, so updateClosure only starts smoothing from the second sample.
     */
    private double lastTargetRange = -1;
    private long lastClosureTick;
    private double closure;

    /**
     * Entry point from the GUI layer. It passes on the frame's partial tick, the fraction between
     * game ticks used to interpolate orientation, position and physiology values.
     */
    public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        draw(g, deltaTracker.getGameTimeDeltaPartialTick(false));
    }

    /**
     * Order matters here. The arcade layer and night-vision tint draw before the filming check, so
     * they stay visible when the HUD is suppressed. Every branch below that pushes the canvas pose
     * pops it before returning, which keeps the pose stack balanced.
     */
    public void draw(GuiGraphicsExtractor g, float partial) {
        Minecraft mc = Minecraft.getInstance();
        ArcadeClient.render(g, mc);
        // NVG ambient tint draws beneath everything else
        renderNightVision(g, mc);
        // Film camera: draw no HUD
        if (F22CameraController.filming()) return;
        // Pilot gear HUD while not in an aircraft
        if (FlightControlHandler.occupiedJet() == null && mc.player != null && !mc.gui.hud.isHidden()) {
            // This covers a player on foot. The occupied-aircraft check on the next lines then
            // ends the frame for them.
            PilotGearHud.render(g, mc, partial);
        }
        AircraftEntity jet = FlightControlHandler.occupiedJet();
        if (jet == null || mc.player == null || mc.gui.hud.isHidden()) return;
        // Nothing draws when the HUD is switched off in config or the common config spec has not
        // loaded. This means the F22Config values read further down are only read once the spec is
        // loaded.
        if (!F22ClientConfig.HUD_ENABLED.get() || !F22Config.SPEC.isLoaded()) return;
        // Naval vehicles get their own HUD
        if (jet.aircraft().isNaval()) {
            int navalColor = parseColor(F22ClientConfig.HUD_COLOR.get());
            // The dim variant keeps the configured RGB and replaces the alpha with a fixed lower
            // value. The same mask builds every dim colour in this class.
            NavalHud.render(g, mc, jet, partial, navalColor, (navalColor & 0x00FFFFFF) | 0x90000000);
            return;
        }
        // Crew who are not flying get the RIO station instead of the HUD
        if (jet.getControllingPassenger() != mc.player) {
            // Anyone aboard who is not the controlling passenger, such as a second-seat occupant,
            // gets the crew station instead of the pilot HUD.
            renderCrewStation(g, mc, jet, partial);
            return;
        }
        // Targeting pod mode replaces the whole HUD with its own scene view
        if (TargetingPod.active()) {
            TargetingPod.render(g, mc, jet);
            return;
        }

        // The colour string is parsed from config every frame, so an edit to HUD_COLOR shows up on
        // the next frame.
        int color = parseColor(F22ClientConfig.HUD_COLOR.get());
        int dim = (color & 0x00FFFFFF) | 0x90000000;
        Font font = mc.font;
        // Shrink the whole canvas on small Minecraft GUI scales so panels fit
        canvasScale = Math.min(1f, g.guiHeight() / MIN_CANVAS_HEIGHT);
        Gui2D.push(g);
        Gui2D.scale(g, canvasScale, canvasScale);
        int w = (int) (g.guiWidth() / canvasScale);
        int h = (int) (g.guiHeight() / canvasScale);
        int cx = w / 2;
        int cy = h / 2;

        AircraftType t = jet.aircraft();
        long time = jet.level().getGameTime();
        updateCrewAlerts(mc, jet, time);
        FlightParams params = jet.flightParams();
        float partialTick = partial;
        Quaternionf ori = jet.getRenderOrientation(partialTick);
        double pitch = Math.toDegrees(AircraftMath.pitchRadians(ori));
        // Yaw is shifted by 180 and wrapped into 0..360 before the tape and readouts use it, so a
        // raw yaw of 0 reads as heading 180.
        double yawDeg = Mth.positiveModulo(AircraftMath.yawDegrees(ori) + 180, 360);
        double iasMs = jet.getAirspeed();
        // Displayed speed is airspeed times the configured display factor. Mach is airspeed
        // divided by the aircraft's supersonic speed, so 1.0 lands exactly on that threshold.
        double kmh = iasMs * F22Config.SPEED_DISPLAY_FACTOR.get();
        double mach = iasMs / params.supersonicSpeed();
        double alt = jet.getY() - F22Config.SEA_LEVEL.get();
        double agl = jet.getAltitudeAboveGround();
        // The velocity's vertical component is per tick. Multiplying by the 20 game ticks per
        // second gives a per-second climb rate.
        double vsMs = jet.flight().velocity.y * 20.0;

        // Camera FOV including the camera controller's boost, for world-to-screen projection
        double vFovDeg = mc.options.fov().get() + F22CameraController.fovBoost(partial);
        // Focal length in canvas pixels from the vertical field of view. With h = 360 and a 70°
        // FOV it is 180 / tan 35° ≈ 257, so a point 45° off the view axis projects about 257 px
        // from the centre.
        double focal = (h / 2.0) / Math.tan(Math.toRadians(vFovDeg / 2.0));
        long ticks = jet.level().getGameTime();
        // Shared blink phase: true for 6 ticks and false for the next 6, a 0.6 s cycle at 20 ticks
        // per second. Every flashing cue in the frame uses it, so they flash in step.
        boolean blink = (ticks / 6) % 2 == 0;

        Camera camera = mc.gameRenderer.mainCamera();
        // Vintage profile: reflector sight and plain readouts
        if (t.hudProfile == AircraftType.HudProfile.VINTAGE) {
            renderVintage(g, font, jet, cx, cy, h, iasMs, alt, yawDeg, vsMs, color, dim);
            if (MouseAim.active()) renderMouseAim(g, camera, jet, w, h, focal, color);
            renderSystemsPanel(g, font, mc, jet, h, partial, color, dim);
            renderStoresPanel(g, font, jet, w, h, jet.getSelectedWeapon(), color, dim);
            // Warnings and the grey-out sit above the vintage particulars
            renderWarnings(g, font, jet, params, cx, cy, iasMs, agl, vsMs, pitch, blink, color);
            renderGreyout(g, w, h, partial);
            Gui2D.pop(g);
            return;
        }
        // Boresight cross and flight path marker
        renderBoresight(g, camera, jet, cx, cy, w, h, focal, iasMs, color);
        // Mouse-aim circle and nose cross
        if (MouseAim.active()) renderMouseAim(g, camera, jet, w, h, focal, color);

        // Heading reference tape
        renderHeadingTape(g, font, cx, yawDeg, color, dim);

        // Must run before the tapes and the agile symbology, which read speedTrend and maxG for
        // this tick.
        updateTrends(jet, ticks, iasMs);

        // Main flight instruments — stacked tapes that follow the window size
        int tapeHalf = Math.min(58, h - 138 - cy);
        // The speed tape sits at most 150 px left of centre but keeps 70 px from the edge. With w
        // = 640, cx = 320 and w / 2 − 70 = 250, so it lands at x = 170.
        int speedX = cx - Math.min(150, w / 2 - 70);
        renderSpeedTape(g, font, speedX, cy, tapeHalf, kmh, mach, params, jet, color, dim);
        renderAltitudeTape(g, font, cx + Math.min(150, w / 2 - 70), cy, tapeHalf,
            alt, agl, vsMs, color, dim);
        // Systems panel (left) and stores manifest (right) — hidden in the compact layout
        renderSystemsPanel(g, font, mc, jet, h, partial, color, dim);
        WeaponType selected = jet.getSelectedWeapon();
        // The stores panel returns the y just below its inventory rows, and renderSeeker writes
        // its gun or lock status line there.
        int weaponsBottomY = renderStoresPanel(g, font, jet, w, h, selected, color, dim);
        // Seeker cone, lock box and gun status
        renderSeeker(g, font, camera, jet, selected, cx, cy, w, h, focal,
            weaponsBottomY, time, blink, dim);

        // Hostile contact markers and nearest-bandit readout
        renderBandits(g, font, camera, jet, cx, w, h, focal, partial, blink);
        // Agile symbology: acceleration trend, G-limit bar,
        // and the gun impact pipper with range/closure
        if (t.hudProfile == AircraftType.HudProfile.AGILE) {
            // Only the agile profile adds the acceleration caret, G bar and gun snake. It also
            // runs a second updateLock call with its own seeker choice.
            renderAgileSymbology(g, font, camera, jet, selected,
                speedX, cx, cy, w, h, tapeHalf, focal, kmh, time, color, dim);
        }
        // Carrier-jet symbology: AOA indexer, hook status, arrested-landing callout
        if (t.hasTailhook()) renderCarrierSymbology(g, font, jet, cx, cy, partial, blink, color, dim);
        // ============ WARNING BLOCK ============
        renderWarnings(g, font, jet, params, cx, cy, iasMs, agl, vsMs, pitch, blink, color);
        // Crew cues: inbound missile, greyout, catapult status
        renderCarrierDeckCues(g, font, jet, cx, cy, 48, blink, color);
        // Optical landing aid on approach
        renderLandingAid(g, font, jet, cx, cy, blink, dim);
        // Physiology overlays (red-out / grey-out / G-LOC blackout)
        renderGreyout(g, w, h, partial);
        // Matches the Gui2D.push at the start of the scaled canvas.
        Gui2D.pop(g);
    }

    /** Entity id of the nearest inbound missile, or -1. */
    private int threatId = -1;

    /** Physiology overlays: red-out vignette, grey-out tunnel and G-LOC blackout. */
    private void renderGreyout(GuiGraphicsExtractor g, int w, int h, float partial) {
        // Red-out uses the live normal G only when this client pilots the aircraft; a passenger
        // feeds 1.0 into RealismFx.redout. The result is scaled by the configured realism factor,
        // and a player outside any aircraft gets 0.
        float redout = Minecraft.getInstance().player != null
            && Minecraft.getInstance().player.getVehicle() instanceof AircraftEntity ja
            ? RealismFx.redout(ja.isLocallyPiloted() ? ja.flight().normalG : 1.0)
                * F22ClientConfig.realism(F22ClientConfig.REDOUT) : 0f;
        if (redout > 0.01f) {
            // Ten square frames step inward from the screen edge to half the shorter side. Each
            // frame is four fills (top strip, bottom strip, left and right columns) that together
            // form a ring from inset x1 to inset x2.
            int bands = 10;
            int innerEdge = Math.min(w, h) / 2;
            for (int i = 0; i < bands; i++) {
                int x1 = innerEdge * i / bands;
                int x2 = innerEdge * (i + 1) / bands;
                float t = 1f - (float) i / bands;
                // t runs from 1 on the outer frame to 0.1 on the innermost, so the edge is the
                // darkest. With redout 0.5 the outer frame gets 0.5 × (0.9 + 0.2) = 0.55, which is
                // alpha 140. No frame passes 0.92 alpha.
                int alpha = (int) (255 * Mth.clamp(redout * (t * t * 0.9f + redout * 0.4f), 0f, 0.92f));
                int col = (alpha << 24) | 0x8A0000;
                g.fill(x1, x1, w - x1, x2, col);
                g.fill(x1, h - x2, w - x1, h - x1, col);
                g.fill(x1, x2, x2, h - x2, col);
                g.fill(w - x2, x2, w - x1, h - x2, col);
            }
        }
        float stress = ClientCrewPhysiology.stress(partial);
        float blackout = ClientCrewPhysiology.unconsciousFade();
        // G-LOC blackout lays a full-screen black fill under the remaining layers. At a fade of 1
        // it returns early, since nothing else would show through.
        if (blackout > 0f) {
            int alpha = (int) (255 * blackout);
            g.fill(0, 0, w, h, alpha << 24);
            if (blackout >= 1f) return;   // fully black: nothing more to draw
        }
        // Stress at or above 2.2 gives a near-black screen whose alpha rises from 0.82 to 0.98 as
        // stress climbs to 3. At 2.6, blackness is 0.5 and the fill alpha is 0.90 × 255 = 229.
        float blackness = Mth.clamp((stress - 2.2f) / (3f - 2.2f), 0f, 1f);
        if (stress >= 2.2f) {
            g.fill(0, 0, w, h, (int) (255 * (0.82f + 0.16f * blackness)) << 24);
            return;
        }
        // Below 2.2 the grey-out tunnel fades in linearly from stress 0.4 (k = 0) to 2.2 (k = 1).
        // At stress 1.3, k is 0.5, and at or below 0.4 nothing is drawn.
        float k = Mth.clamp((stress - 0.4f) / (2.2f - 0.4f), 0f, 1f);
        if (k <= 0f) return;
        int bands = 12;
        int innerEdge = Math.min(w, h) / 2;
        for (int i = 0; i < bands; i++) {
            int x1 = innerEdge * i / bands;
            int x2 = innerEdge * (i + 1) / bands;
            float t = 1f - (float) i / bands;
            // Same ring layout as the red-out, with twelve frames, a k-squared term for overall
            // darkening and a 0.97 alpha cap.
            int alpha = (int) (255 * Mth.clamp(k * (t * t * 0.95f + k * 0.35f), 0f, 0.97f));
            int col = alpha << 24;
            g.fill(x1, x1, w - x1, x2, col);
            g.fill(x1, h - x2, w - x1, h - x1, col);
            g.fill(x1, x2, x2, h - x2, col);
            g.fill(w - x2, x2, w - x1, h - x2, col);
        }
    }

    /** Hostile contact diamonds with labels, and a readout of the nearest bandit. */
    private void renderBandits(GuiGraphicsExtractor g, Font font, Camera camera, AircraftEntity jet,
                               int cx, int w, int h, double focal, float partial, boolean blink) {
        // The nearest bandit is picked from all bandits, including those off screen, but diamonds
        // are drawn only for on-screen ones. The top readout can therefore describe a contact that
        // has no marker.
        List<HostileContactTracker.Bandit> bandits = HostileContactTracker.bandits(partial);
        if (bandits.isEmpty()) return;
        // Distances are taken from the aircraft's centre-of-gravity height above its interpolated
        // position, matching the missile-warning scan.
        Vec3 own = jet.getPosition(partial).add(0, jet.cgHeight(), 0);
        HostileContactTracker.Bandit nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (HostileContactTracker.Bandit bandit : bandits) {
            double dist = bandit.position().distanceTo(own);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = bandit;
            }
            int[] scr = project(camera, bandit.position(), w, h, focal);
            if (scr == null) continue;
            // A projection on the screen border or beyond it is skipped rather than clamped to the
            // edge.
            if (scr[0] <= 0 || scr[0] >= w || scr[1] <= 0 || scr[1] >= h) continue;
            int s = 6;
            line(g, scr[0], scr[1] - s, scr[0] + s, scr[1], RED);
            line(g, scr[0] + s, scr[1], scr[0], scr[1] + s, RED);
            line(g, scr[0], scr[1] + s, scr[0] - s, scr[1], RED);
            line(g, scr[0] - s, scr[1], scr[0], scr[1] - s, RED);
            String tag = String.format(Locale.ROOT, "%s %dm",
                bandit.designation(), Math.round(dist));
            g.text(font, tag, scr[0] - font.width(tag) / 2, scr[1] + s + 3, RED, false);
        }
        Vec3 rel = nearest.position().subtract(own);
        // Bearing is measured from −Z toward +X and wrapped into 0..359. A bandit straight along
        // +X gives atan2(x, 0) = 90, and one straight along −Z gives 0.
        int bearing = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(rel.x, -rel.z))), 360);
        String readout = String.format(Locale.ROOT, "BANDITS %d   BRG %03d  %dm  ALT %d",
            bandits.size(), bearing, Math.round(nearestDist),
            Math.round(nearest.position().y - F22Config.SEA_LEVEL.get()));
        // The readout flashes red while the nearest bandit is within 400 m and stays amber
        // otherwise.
        centered(g, font, readout, cx, 36, nearestDist < 400 && blink ? RED : AMBER, 1f);
    }

    /**
     * The body runs once per game tick however many frames render. Both the pilot HUD and the crew
     * station call this every frame, so the guard also stops the tone from doubling.
     */
    private void updateCrewAlerts(Minecraft mc, AircraftEntity jet, long time) {
        if (time == lastAlertTick) return;
        lastAlertTick = time;
        // Nearest inbound missile, scanned every 4 ticks
        if (time % 4 == 0) {
            threatId = -1;
            double nearestThreat = Double.MAX_VALUE;
            Vec3 nose = jet.position().add(0, jet.cgHeight(), 0);
            for (MissileEntity m : jet.level().getEntitiesOfClass(MissileEntity.class,
                    jet.getBoundingBox().inflate(RWR_RANGE))) {
                Vec3 v = m.syncedVelocity();
                double speed = v.length();
                Vec3 toUs = nose.subtract(m.position());
                double range = toUs.length();
                // Only missiles with the motor burning, a velocity length of at least 0.5, and a
                // range between 6 and RWR_RANGE count. The entity query uses an inflated box, so
                // this range test trims its corners to a sphere.
                if (!m.isMotorBurning() || speed < 0.5 || range < 6 || range > RWR_RANGE) continue;
                // Only missiles flying TOWARD us read as a threat
                if (v.dot(toUs) / (speed * range) > 0.93 && range < nearestThreat) {
                    nearestThreat = range;
                    threatId = m.getId();
                }
            }
        }

        // Missile warning tone
        if (threatId >= 0) {
            // While a threat is held, the warning sound plays on every fifth tick, four times a
            // second.
            if (time % 5 == 0) {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.MISSILE_WARNING.get(), 1f, 0.8f));
            }
        }
    }
    private long lastAlertTick;

    private void renderBoresight(GuiGraphicsExtractor g, Camera camera, AircraftEntity jet,
                                 int cx, int cy, int w, int h, double focal, double iasMs, int color) {
        // Fixed boresight cross at the screen centre
        hLine(g, cx - 10, cx - 4, cy, color);
        hLine(g, cx + 4, cx + 10, cy, color);
        vLine(g, cx, cy - 10, cy - 4, color);
        vLine(g, cx, cy + 4, cy + 10, color);
        g.fill(cx, cy, cx + 1, cy + 1, color);

        // Flight path marker: where the jet is actually going (diverges from the
        // nose during slips, high-G turns, and knife-edge flight)
        if (iasMs > 0.2) {
            // The marker sits 100 blocks out from the camera along the velocity direction, so it
            // shows the actual direction of travel rather than the nose. The 0.2 airspeed floor
            // avoids normalising a near-zero velocity.
            Vec3 fpVec = camera.position().add(jet.flight().velocity.normalize().scale(100));
            int[] fp = project(camera, fpVec, w, h, focal);
            if (fp != null) {
                // The marker is clamped to ±120 px horizontally and ±95 px vertically around
                // centre, so it stays on the HUD during large slips.
                int fx = Mth.clamp(fp[0], cx - 120, cx + 120);
                int fy = Mth.clamp(fp[1], cy - 95, cy + 95);
                box(g, fx - 3, fy - 3, fx + 3, fy + 3, color);
                hLine(g, fx - 9, fx - 4, fy, color);
                hLine(g, fx + 4, fx + 9, fy, color);
                vLine(g, fx, fy - 8, fy - 4, color);
            }
        }
    }

    /** Mouse-aim symbology: the aim circle and the nose cross. */
    private void renderMouseAim(GuiGraphicsExtractor g, Camera camera, AircraftEntity jet,
                                int w, int h, double focal, int color) {
        // The aim circle — where the mouse is aiming
        Vec3 aimPoint = camera.position().add(MouseAim.direction().scale(300));
        int[] aim = project(camera, aimPoint, w, h, focal);
        if (aim != null) {
            int r = 7;
            for (int i = 0; i < 24; i++) {
                double ang = i * Math.PI * 2 / 24;
                int ax = aim[0] + (int) Math.round(Math.cos(ang) * r);
                int ay = aim[1] + (int) Math.round(Math.sin(ang) * r);
                g.fill(ax, ay, ax + 1, ay + 1, color);
            }
            g.fill(aim[0], aim[1], aim[0] + 1, aim[1] + 1, color);
        }
        // The nose cross — where the airframe actually points
        Vec3 fwd = AircraftMath.toVec3(AircraftMath.forward(jet.getRenderOrientation(1f)));
        // The nose cross projects from the aircraft position using the orientation at partial tick
        // 1, while the aim circle projects from the camera position.
        int[] nose = project(camera, jet.position().add(fwd.scale(300)), w, h, focal);
        if (nose != null) {
            int nx = nose[0], ny = nose[1];
            hLine(g, nx - 6, nx + 6, ny, AMBER);
            vLine(g, nx, ny - 6, ny + 6, AMBER);
        }
    }

    private void renderHeadingTape(GuiGraphicsExtractor g, Font font, int cx, double yawDeg, int color, int dim) {
        // The tape spans ±50° at 1.8 px per degree, which fills the ±90 px window exactly. Ticks
        // fall every 5°, taller every 10°, with labels every 30°.
        int y = 14;
        int half = 90;
        box(g, cx - half - 2, y - 2, cx + half + 2, y + 16, dim);
        // The scissor clips ticks and labels near the window ends. It takes canvas coordinates,
        // which scissor converts with canvasScale.
        scissor(g, cx - half, y - 2, cx + half, y + 16);
        for (int d = (int) Math.floor(yawDeg) - 50; d <= yawDeg + 50; d++) {
            if (Math.floorMod(d, 5) != 0) continue;
            int x = cx + (int) Math.round((d - yawDeg) * 1.8);
            boolean major = Math.floorMod(d, 10) == 0;
            vLine(g, x, y, y + (major ? 5 : 3), color);
            if (Math.floorMod(d, 30) == 0) {
                // floorMod keeps labels positive across north: d = −30 becomes 330, labelled "33".
                // d = 90 gives "E".
                String label = headingLabel(Math.floorMod(d, 360));
                g.text(font, label, x - font.width(label) / 2, y + 7, color, false);
            }
        }
        g.disableScissor();
        // Heading readout box
        String hdg = String.format(Locale.ROOT, "%03d", Math.round(yawDeg) % 360);
        g.fill(cx - 13, y + 17, cx + 13, y + 28, 0x80000000);
        box(g, cx - 13, y + 17, cx + 13, y + 28, color);
        g.text(font, hdg, cx - font.width(hdg) / 2, y + 19, color, false);
    }

    private void renderSpeedTape(GuiGraphicsExtractor g, Font font, int x, int cy, int half,
                                 double kmh, double mach, FlightParams params, AircraftEntity jet, int color, int dim) {
        // The tape scale is fixed in km/h-display pixels: 0.4 px per displayed unit of speed,
        // before any conversion to the chosen unit.
        double pxPerKmh = 0.4;
        double factor = F22Config.SPEED_DISPLAY_FACTOR.get();
        int top = cy - half;
        int bot = cy + half;
        g.fill(x - 46, top, x, bot, 0x40000000);
        vLine(g, x, top, bot, color);
        scissor(g, x - 46, top, x + 1, bot);

        SpeedUnit unit = SpeedUnit.current();
        // Displayed km/h per unit of the chosen SpeedUnit, obtained by converting the airspeed
        // whose display value is 1. If the unit's conversion of 1/factor returns 1, the ratio is 1
        // and the tape counts display km/h directly.
        double kmhPerUnit = 1.0 / unit.convert(1.0 / Math.max(1e-6, factor));
        // Tick spacing is the smallest nice step that keeps ticks at least 4 px apart. With
        // kmhPerUnit = 1 the minimum is 4 / 0.4 = 10, so the step is 10, long ticks fall every 50
        // and labels every 100.
        int stepKmh = niceStep(4.0 / (pxPerKmh * kmhPerUnit));
        double center = kmh / kmhPerUnit;
        // The first tick is floored to a step multiple below the top of the visible range. The
        // loop starts no lower than 0, so no negative speeds are drawn.
        int first = (int) Math.floor((center - half / (pxPerKmh * kmhPerUnit)) / stepKmh) * stepKmh;
        for (int v = Math.max(0, first); v <= center + half / (pxPerKmh * kmhPerUnit); v += stepKmh) {
            // Tick y is measured from the current display speed, so higher speeds sit above
            // centre. Converting back through kmhPerUnit keeps the pixel scale the same for every
            // unit.
            int y = cy + (int) Math.round((kmh - v * kmhPerUnit) * pxPerKmh);
            boolean major = v % (stepKmh * 5) == 0;
            hLine(g, x - (major ? 7 : 4), x, y, color);
            if (v % (stepKmh * 10) == 0) {
                String label = Integer.toString(v);
                g.text(font, label, x - 10 - font.width(label), y - 4, dim, false);
            }
        }
        // Red band from the stall speed downwards
        int stallY = cy + (int) Math.round((kmh - params.stallSpeed() * factor) * pxPerKmh);
        g.fill(x + 1, Math.max(top, stallY), x + 3, bot, RED);

        // Supersonic mark — where M 1.0 sits on the tape
        int machY = cy + (int) Math.round((kmh - params.supersonicSpeed() * factor) * pxPerKmh);
        // The Mach 1 marker is drawn only when the supersonic speed falls inside the tape window.
        if (machY > top && machY < bot) hLine(g, x - 12, x + 3, machY, AMBER);

        g.disableScissor();
        // Current value box
        pointerBox(g, font, x - 50, cy, 46,
            String.format(Locale.ROOT, "%4d", Math.round(center)), true, color);
        g.text(font, unit.label, x - 46, top - 10, dim, false);

        // Readouts above the tape: Mach, crew G, angle of attack
        int infoY = top - 42;
        g.text(font, String.format(Locale.ROOT, "M %.2f", mach), x - 46, infoY,
            mach >= 1.0 ? AMBER : color, false);
        float gLimit = jet.aircraft().gLimit;
        double gDisp = jet.getCrewGLoad();
        // G turns amber above 80% of the airframe limit and red above the limit. With a 9 G limit
        // that is amber above 7.2 and red above 9.
        g.text(font, String.format(Locale.ROOT, "G %.1f", gDisp), x - 46, infoY + 10,
            gDisp > gLimit ? RED : gDisp > gLimit * 0.8 ? AMBER : color, false);
        g.text(font, String.format(Locale.ROOT, "\u03B1 %.0f",
            jet.flight().angleOfAttackDegrees), x - 46, infoY + 20, color, false);

        // Variable-sweep wing angle and schedule mode
        if (jet.aircraft().hasVariableSweep()) {
            float sweep = jet.getWingSweep(1f);
            String mode = jet.onGround() ? "GND" : "AUTO";
            // A sweep over 50° turns the readout amber. The mode shows GND on the ground and AUTO
            // otherwise.
            boolean hot = sweep > 50f;
            g.text(font, String.format(Locale.ROOT, "\u039B%2.0f\u00B0 %s", sweep, mode),
                x - 46, infoY - 10, hot ? AMBER : color, false);
        }
    }

    private void renderAltitudeTape(GuiGraphicsExtractor g, Font font, int x, int cy, int half,
                                    double altM, double agl, double vsMs, int color, int dim) {
        // The altitude tape uses 0.3 px per metre, ticks every 20 m and labels every 100 m.
        // floorMod keeps negative altitudes on the same grid.
        double pxPerM = 0.3;
        int top = cy - half;
        int bot = cy + half;
        g.fill(x, top, x + 50, bot, 0x40000000);
        vLine(g, x, top, bot, color);
        scissor(g, x, top, x + 51, bot);
        int first = (int) Math.floor((altM - half / pxPerM) / 20) * 20;
        for (int a = first; a <= altM + half / pxPerM; a += 20) {
            int y = cy + (int) Math.round((altM - a) * pxPerM);
            boolean major = Math.floorMod(a, 100) == 0;
            hLine(g, x, x + (major ? 7 : 4), y, color);
            if (major) g.text(font, Integer.toString(a), x + 10, y - 4, dim, false);
        }
        // Radar-altitude ground reference on the tape
        int groundY = cy + (int) Math.round(agl * pxPerM);
        if (groundY < bot) {
            for (int yy = Math.max(top, groundY); yy < bot; yy += 5) {
                hLine(g, x + 1, x + 4, yy, 0x90FFB020);   // barber-pole warning
            }
        }
        g.disableScissor();
        pointerBox(g, font, x + 4, cy, 50,
            String.format(Locale.ROOT, "%5d", Math.round(altM)), false, color);
        g.text(font, "ALT M", x + 4, top - 10, dim, false);

        int infoY = top - 32;
        g.text(font, String.format(Locale.ROOT, "R %4d", Math.round(agl)), x + 4, infoY,
            agl < 15 ? AMBER : color, false);
        // Within ±0.5 m/s the vertical speed shows a dot instead of an up or down arrow. A descent
        // faster than 25 m/s turns the readout amber.
        String arrow = vsMs > 0.5 ? "\u25B2" : vsMs < -0.5 ? "\u25BC" : "\u2022";
        g.text(font, String.format(Locale.ROOT, "VS %s%3d", arrow, Math.round(Math.abs(vsMs))),
            x + 4, infoY + 10, vsMs < -25 ? AMBER : color, false);
    }

    private void renderSystemsPanel(GuiGraphicsExtractor g, Font font, Minecraft mc, AircraftEntity jet, int h,
                                    float partial, int color, int dim) {
        // In the compact layout both side panels are skipped. Only the stores panel has a return
        // value, the fallback seeker line y of h − 8.
        if (HudLayout.compact()) return;
        int x = 12;
        int y = h - 130;
        g.fill(x - 4, y - 4, x + 156, h - 8, PANEL);
        box(g, x - 4, y - 4, x + 156, h - 8, dim);

        float fuel = jet.getFuelFraction();
        boolean lowFuel = fuel < F22Config.LOW_FUEL_WARNING.get();
        // Fuel is red when empty, amber below the configured low-fuel fraction, and the HUD colour
        // otherwise.
        int fuelColor = fuel <= 0 ? RED : lowFuel ? AMBER : color;
        g.text(font, "FUEL", x, y, dim, false);
        g.text(font, String.format(Locale.ROOT, "%3d%%  %4d KG", Math.round(fuel * 100),
            Math.round(fuel * jet.aircraft().internalFuelKg)), x + 30, y, fuelColor, false);
        bar(g, x, y + 10, 148, 7, fuel, fuelColor, dim);
        // Low-fuel marker on the fuel bar
        float bingo = F22Config.LOW_FUEL_WARNING.get().floatValue();
        // The marker sits at the low-fuel fraction across the bar's 146 px interior. A fraction of
        // 0.2 puts it at x + 1 + 29.
        vLine(g, x + 1 + (int) (bingo * 146), y + 9, y + 18, AMBER);
        g.text(font, "EST " + endurance(jet), x, y + 20, lowFuel ? AMBER : color, false);
        // Under the low-fuel condition, 5% or less reads BINGO and anything above reads JOKER.
        // Otherwise the slot is an empty string.
        g.text(font, lowFuel ? (fuel <= 0.05f ? "BINGO" : "JOKER") : "", x + 110, y + 20, AMBER, false);

        float throttle = jet.getThrottle();
        g.text(font, "THR", x, y + 32, dim, false);
        bar(g, x + 30, y + 33, 88, 6, throttle, jet.isAfterburnerLit() ? AMBER : color, dim);
        g.text(font, String.format(Locale.ROOT, "%3d%%", Math.round(throttle * 100)), x + 122, y + 32,
            jet.isAfterburnerLit() ? AMBER : color, false);

        g.text(font, "ENG " + engineStatus(jet), x, y + 44,
            jet.getEngineHealth() < 0.3f ? RED : color, false);
        g.text(font, "A/B " + (jet.isAfterburnerLit() ? "LIT" : FlightControlHandler.isAfterburnerSelected() ? "ARM" : "OFF"),
            x + 96, y + 44, jet.isAfterburnerLit() ? AMBER : color, false);

        float gear = jet.gear().progress(partial);
        // A gear in motion shows TRANS. A fully extended one shows DOWN and anything else UP.
        String gearStr = jet.gear().isMoving() ? "TRANS" : gear >= 1f ? "DOWN" : "UP";
        g.text(font, "GEAR " + gearStr, x, y + 56,
            jet.gear().isMoving() ? AMBER : gear >= 1f ? GREEN : color, false);
        g.text(font, "BRK " + (jet.isParked() ? "PARK" : jet.isBraking() ? "AUTO" : "OFF"), x + 96, y + 56,
            jet.isParked() ? GREEN : jet.isBraking() ? AMBER : dim, false);
        float hp = jet.getIntegrityFraction();
        g.text(font, String.format(Locale.ROOT, "AIRFRAME %3d%%", Math.round(hp * 100)), x, y + 68,
            hp < 0.35f ? RED : color, false);
        boolean seats = jet.hasEjectionSeat();
        g.text(font, seats ? "SEAT ARM" : "SEAT ---", x + 96, y + 68,
            seats ? GREEN : RED, false);
        g.text(font, String.format(Locale.ROOT, "PILOT %2.0f", mc.player.getHealth()), x, y + 80,
            mc.player.getHealth() < 8 ? RED : color, false);
        g.text(font, "MODE " + jet.getFlightMode().hudName, x + 64, y + 80, color, false);

        // The camera mode name is shortened for the panel: the chase suffix is dropped, CINEMATIC
        // becomes FILM, and underscores become spaces.
        g.text(font, "CAM " + F22CameraController.mode().name().replace("_CHASE", "").replace("CINEMATIC", "FILM").replace('_', ' '),
            x, y + 92, dim, false);
        AircraftType t = jet.aircraft();
        // The bottom-right slot shows one item chosen by aircraft feature in this order: tailhook,
        // STOVL hover, variable sweep, and otherwise the designation.
        if (t.hasTailhook()) {
            float hook = jet.getHookProgress(partial);
            String hStr = hook > 0 && hook < 1 ? "TRANS" : hook >= 1 ? "DOWN" : "UP";
            g.text(font, "HOOK " + hStr, x + 64, y + 92,
                hook >= 1 ? GREEN : hook > 0 ? AMBER : dim, false);
        } else if (t.isStovl()) {
            boolean hover = jet.isHoverMode();
            g.text(font, hover ? "HOVER ON" : "HOVER OFF", x + 64, y + 92,
                hover ? GREEN : dim, false);
        } else if (t.hasVariableSweep()) {
            g.text(font, String.format(Locale.ROOT, "WING %2.0f\u00B0", jet.getWingSweep(partial)),
                x + 64, y + 92, color, false);
        } else {
            g.text(font, t.designation, x + 64, y + 92, dim, false);
        }
        // Second-seat occupancy on multi-seat aircraft
        if (t.seatCount() > 1) {
            // On multi-seat aircraft, any passenger beyond the first counts as an occupied second
            // seat.
            boolean occupied = jet.getPassengers().size() > 1;
            g.text(font, occupied ? "RIO" : "RIO -", x + 124, y + 92,
                occupied ? GREEN : dim, false);
        }

        // Physiology: anti-G suit + flight helmet readiness and the live stress meter (amber→red)
        boolean suit = AntiGSuitItem.isWorn(mc.player);
        boolean helmet = FlightHelmetItem.isWorn(mc.player);
        float stress = ClientCrewPhysiology.stress(partial);
        // A missing G-suit shows red once stress exceeds 0.3, and amber otherwise.
        g.text(font, suit ? "GSUIT" : "GSUIT-", x, y + 104, suit ? GREEN : stress > 0.3f ? RED : AMBER, false);
        g.text(font, helmet ? "MASK" : "MASK-", x + 38, y + 104, helmet ? GREEN : AMBER, false);
        // The meter maps stress 0..3 onto 60 px and turns red from stress 1. Stress 1.5 fills 30
        // px in red.
        int meter = Math.round(Mth.clamp(stress / 3f, 0f, 1f) * 60);
        box(g, x + 80, y + 105, x + 142, y + 111, dim);
        if (meter > 0) g.fill(x + 81, y + 106, x + 81 + meter, y + 111, stress >= 1f ? RED : AMBER);
    }

    private int renderStoresPanel(GuiGraphicsExtractor g, Font font, AircraftEntity jet, int w, int h,
                                  WeaponType selected, int color, int dim) {
        // The compact layout skips the panel and returns the bottom margin as the seeker line y.
        if (HudLayout.compact()) return h - 8;
        int x = w - 164;
        int y = h - 130;
        g.fill(x - 4, y - 4, w - 8, h - 8, PANEL);
        box(g, x - 4, y - 4, w - 8, h - 8, dim);
        g.text(font, "SMS", x, y, dim, false);

        AircraftType t = jet.aircraft();
        boolean doorsOpen = false;
        for (WeaponBay b : WeaponBay.values()) {
            // Bay doors read open if any bay has a sequence tick of 0 or more on an aircraft with
            // internal bays. Otherwise the header shows MASTER ARM.
            doorsOpen |= t.hasInternalBays() && jet.getBaySequenceTick(b, 0f) >= 0f;
        }
        g.text(font, doorsOpen ? "BAY OPEN" : "MASTER ARM", x + 30, y, doorsOpen ? AMBER : GREEN, false);

        // Countermeasure stores
        int flares = jet.getFlareCount();
        g.text(font, "FLR " + flares, x + 104, y,
            flares == 0 ? RED : flares <= t.flareCapacity / 4 ? AMBER : color, false);
        int chaff = jet.getChaffCount();
        g.text(font, "CHF " + chaff, x + 104, y + 10,
            chaff == 0 ? RED : chaff <= t.flareCapacity / 4 ? AMBER : color, false);
        if (jet.isJamming()) g.text(font, "ECM", x + 104, y + 20, AMBER, false);

        // Airframe silhouette with station pips
        int sx = x + 26;
        int sy = y + 14;
        vLine(g, sx, sy, sy + 64, dim);
        // The silhouette is a spine line, a widening triangle for the wings and a short crossbar
        // for the tail.
        for (int i = 0; i < 18; i++) hLine(g, sx - i, sx + i + 1, sy + 26 + i, dim);
        hLine(g, sx - 10, sx + 11, sy + 58, dim);
        // Gun port
        int gunColor = jet.getCannonAmmo() > 0 ? (selected == WeaponType.CANNON ? color : dim) : RED;
        // The gun port's lateral offset maps to 6 px per unit on the silhouette. Its box is red
        // with no ammo, and full colour only when the cannon is selected.
        int gx = sx - (int) Math.round(t.gunPort.x * 6);
        box(g, gx - 2, sy + 10, gx + 2, sy + 16, gunColor);
        if (t == AircraftType.B2_SPIRIT) {
            // Flying wing: internal bomb rack
            int bombs = jet.getMissileCount(MissileType.BOMB) + jet.getMissileCount(MissileType.LASER_BOMB);
            boolean bombsSel = selected == WeaponType.BOMB || selected == WeaponType.LASER_BOMB;
            for (int i = 0; i < 16; i++) {
                // Sixteen bomb cells: i % 2 picks the left or right group, (i / 2) % 2 shifts 4 px
                // within the group, and every 4 cells start a new row. Cell i is filled while the
                // combined bomb count exceeds i.
                int px = sx + (i % 2 == 0 ? -10 : 3) + (i / 2 % 2) * 4;
                int py = sy + 22 + (i / 4) * 7;
                station(g, px, py, 3, 5, bombs > i, bombsSel, color, dim);
            }
        } else if (t.hasInternalBays()) {
            // Short-range missile stations
            int srm = jet.getMissileCount(MissileType.BASIC);
            station(g, sx - 9, sy + 20, 3, 10, srm >= 1, selected == WeaponType.IR_MISSILE, color, dim);
            station(g, sx + 7, sy + 20, 3, 10, srm >= 2, selected == WeaponType.IR_MISSILE, color, dim);
            // Medium-range missiles in the weapon bays
            int mrm = jet.getMissileCount(MissileType.ADVANCED);
            // Six medium-range cells in three rows of two. Cell i is filled while the ADVANCED
            // count exceeds i, so loads fill front row first.
            for (int i = 0; i < 6; i++) {
                int px = sx + (i % 2 == 0 ? -5 : 2);
                int py = sy + 32 + (i / 2) * 7;
                station(g, px, py, 3, 5, mrm > i, selected == WeaponType.RADAR_MISSILE, color, dim);
            }
        } else {
            float maxX = 1f;
            for (AircraftType.Station st : t.stations) maxX = Math.max(maxX, Math.abs(st.x()));
            // Stations are scaled so the widest lateral offset maps to 17 px. maxX starts at 1, so
            // narrow layouts are never stretched beyond 17 px per unit.
            float k = 17f / maxX;
            int[] missileRank = new int[MissileType.values().length];
            for (int i = 0; i < t.stations.size(); i++) {
                AircraftType.Station st = t.stations.get(i);
                MissileType type = jet.stationStore(i);
                // missileRank counts stations of each store type seen so far. A station is drawn
                // loaded while its rank is below the count, so with four BASIC stations and two
                // missiles the first two listed are filled.
                boolean loaded = missileRank[type.ordinal()]++ < jet.getMissileCount(type);
                boolean sel = selected.missile == type;
                int px = sx - Math.round(st.x() * k) - 1;
                int py = sy + 36 + Math.round(st.z() * 0.3f);
                station(g, px, py, type == MissileType.ADVANCED ? 3 : 2,
                    type == MissileType.ADVANCED ? 8 : 6, loaded, sel, color, dim);
            }
        }

        // Per-weapon inventory
        int ix = x + 58;
        int iy = y + 14;
        for (WeaponType wt : WeaponType.values()) {
            // The cannon row uses ammo and cannon capacity. Missile rows with zero capacity are
            // skipped, so only stores this aircraft carries are listed.
            int have = wt.missile == null ? jet.getCannonAmmo() : jet.getMissileCount(wt.missile);
            int cap = wt.missile == null ? t.cannonCapacity() : jet.getMissileCapacity(wt.missile);
            if (wt.missile != null && cap == 0) continue;   // not carried on this jet
            boolean sel = wt == selected;
            // An empty row is red only when selected; other rows are dim unless selected.
            int rowColor = have == 0 ? (sel ? RED : dim) : (sel ? color : dim);
            g.text(font, (sel ? "> " : "  ") + wt.hudName, ix, iy, rowColor, false);
            g.text(font, have + "/" + cap, ix + 38, iy, rowColor, false);
            bar(g, ix + 4, iy + 10, 88, 3, cap > 0 ? (float) have / cap : 0f, rowColor, dim);
            iy += 18;
        }
        // y just below the last inventory row, where renderSeeker places its status text.
        return iy;
    }

    /** Seeker cues: a lock box on the target, or the seeker cone while searching; gun status for the cannon. */
    private void renderSeeker(GuiGraphicsExtractor g, Font font, Camera camera, AircraftEntity jet,
                              WeaponType selected, int cx, int cy, int w, int h, double focal,
                              int rightColumnY, long time, boolean blink, int dim) {
        int infoX = w - 106;
        if (selected.missile == null) {
            // With the gun selected, the MFD seeker target is cleared and no lock search runs from
            // here.
            MfdDisplay.seekerTarget = -1;
            boolean hasAmmo = jet.getCannonAmmo() > 0;
            g.text(font, hasAmmo ? "GUN  RDY" : "GUN  EMPTY", infoX, rightColumnY,
                hasAmmo ? GREEN : RED, false);
            return;
        }

        // The search is throttled to every 5 ticks, but the box follows the live target position
        // every frame.
        Entity target = updateLock(jet, selected.missile, time);
        if (target != null) {
            int[] scr = project(camera, target.getBoundingBox().getCenter(), w, h, focal);
            if (scr != null) {
                int s = 10;
                box(g, scr[0] - s, scr[1] - s, scr[0] + s, scr[1] + s, blink ? RED : AMBER);
                box(g, scr[0] - s - 2, scr[1] - s - 2, scr[0] + s + 2, scr[1] + s + 2, blink ? RED : AMBER);
            }
            g.text(font, String.format(Locale.ROOT, "LOCK %dm", Math.round(target.distanceTo(jet))),
                infoX, rightColumnY, blink ? RED : AMBER, false);
        } else {
            g.text(font, "SRCH", infoX, rightColumnY, dim, false);
            // Unlocked missiles show their seeker cone
            int r = (int) (focal * Math.tan(Math.toRadians(selected.missile.seekerConeDegrees)));
            if (r < h / 2) circle(g, cx, cy, r, dim);
        }
    }

    /**
     * One stacked HUD caution: its text, colour and text scale.
     */
    private record Caution(String text, int color, float scale) { }

    private void renderWarnings(GuiGraphicsExtractor g, Font font, AircraftEntity jet, FlightParams params,
                                int cx, int cy, double iasMs, double agl, double vsMs, double pitch,
                                boolean blink, int color) {
        List<Caution> warns = new ArrayList<>();
        float fuel = jet.getFuelFraction();
        // Terrain warning: low, sinking fast and nose down
        if (!jet.onGround() && agl < 30 && vsMs < -15 && pitch < -5 && iasMs > 1) {
            warns.add(new Caution("PULL UP", blink ? RED : 0xFFFFFFFF, 1.6f));
        }
        // Stall warning (not while hovering or for helicopters)
        if (!jet.onGround() && !jet.isHoverMode() && !jet.aircraft().isHelicopter()
                && iasMs < params.stallSpeed() * 1.1 && agl > 3) {
            warns.add(new Caution("STALL", blink ? RED : AMBER, 1.4f));
        }
        if (fuel <= 0) {
            warns.add(new Caution("FUEL EMPTY - GLIDE AND LAND", RED, 1.0f));
        } else if (fuel < F22Config.LOW_FUEL_WARNING.get()) {
            warns.add(new Caution("LOW FUEL", blink ? AMBER : color, 1.0f));
        }
        if (jet.getEngineHealth() <= 0) {
            warns.add(new Caution("ENGINE FAILURE", RED, 1.0f));
        } else if (jet.getEngineHealth() < 0.3f) {
            warns.add(new Caution("ENGINE DAMAGED", AMBER, 1.0f));
        } else if (jet.getEngineHealth() < 0.7f) {
            warns.add(new Caution("ENGINE HIT - THRUST LOW", AMBER, 1.0f));
        }
        // Flight-surface failures
        if (jet.damagedAileron() != 0) {
            warns.add(new Caution(jet.damagedAileron() == 1 ? "L AILERON JAMMED - ROLLS LEFT"
                : "R AILERON JAMMED - ROLLS RIGHT", AMBER, 1.0f));
        }
        if (jet.getIntegrityFraction() < 0.2f) {
            warns.add(new Caution(jet.hasEjectionSeat() ? "AIRFRAME CRITICAL - EJECT"
                : "AIRFRAME CRITICAL - NO SEAT", blink ? RED : AMBER, 1.0f));
        }
        if (!jet.isEngineRunning() && fuel > 0 && jet.getEngineHealth() > 0) {
            warns.add(new Caution("ENGINE OFF - THROTTLE UP TO START", AMBER, 1.0f));
        }
        // GEAR fires when airborne below 20 m, gear not locked down, descending, and under 160% of
        // stall speed.
        if (!jet.onGround() && agl < 20 && !jet.gear().isLockedDown()
                && iasMs < params.stallSpeed() * 1.6 && vsMs < 0) {
            warns.add(new Caution("GEAR", blink ? RED : AMBER, 1.0f));
        }

        // Stack the cautions upwards from above the boresight, first one on top
        int warnY = cy - 30;
        for (int i = warns.size() - 1; i >= 0; i--) {
            Caution warn = warns.get(i);
            warnY -= (int) (9 * warn.scale) + 5;
            centered(g, font, warn.text, cx, warnY, warn.color, warn.scale);
        }
    }

    /** Agile-fighter symbology: acceleration trend caret, G bar with peak G,
     *  and the gun snake with target range and closure. */
    private void renderAgileSymbology(GuiGraphicsExtractor g, Font font, Camera camera, AircraftEntity jet,
                                      WeaponType selected, int tapeX, int cx, int cy, int w, int h,
                                      int tapeHalf, double focal, double kmh,
                                      long time, int color, int dim) {
        double factor = F22Config.SPEED_DISPLAY_FACTOR.get();
        int top = cy - tapeHalf;
        int bot = cy + tapeHalf;

        // Acceleration trend: the caret shows the speed 5 s ahead at the current trend
        double predictedKmh = kmh + speedTrend * 100.0 * factor;
        int caretY = Mth.clamp(cy + (int) Math.round((kmh - predictedKmh) * 0.4), top + 3, bot - 3);
        int accColor = speedTrend >= 0 ? color : AMBER;
        for (int i = 0; i < 4; i++) {
            vLine(g, tapeX - 8 + i, caretY - 3 + i, caretY + 4 - i, accColor);
        }
        // Per-second change of displayed speed: the per-tick trend times 20 ticks, times the
        // display factor. It turns amber below −5.
        double accMs2 = speedTrend * 20.0 * factor;
        g.text(font, String.format(Locale.ROOT, "ACC%+4d", Math.round(accMs2)),
            tapeX + 14, cy - tapeHalf - 22, accMs2 < -5 ? AMBER : dim, false);

        // G bar against the airframe limit, with the peak G beside it
        float limit = jet.aircraft().gLimit;
        double gDisp = jet.getCrewGLoad();
        // The bar fills from the bottom as a fraction of the G limit. At 6 G against a 9 G limit,
        // two thirds of the bar is lit, amber above 80%.
        float frac = (float) Mth.clamp(gDisp / limit, 0, 1);
        int barTop = top + 8;
        int barBot = bot;
        box(g, tapeX + 6, barTop, tapeX + 10, barBot, dim);
        int fillH = Math.round((barBot - barTop - 1) * frac);
        g.fill(tapeX + 7, barBot - fillH, tapeX + 10, barBot,
            gDisp > limit * 0.8 ? AMBER : color);
        g.text(font, String.format(Locale.ROOT, "PK %.1f", maxG),
            tapeX + 14, cy - tapeHalf - 12, maxG > limit ? RED : dim, false);

        // Gun impact pipper + range/closure below the boresight
        Entity target = updateLock(jet, selected.missile != null ? selected.missile : MissileType.BASIC, time);
        updateClosure(target, jet);
        if (selected == WeaponType.CANNON && jet.getCannonAmmo() > 0) {
            // Without a target the pipper is placed at a 350-block default range.
            double range = target != null ? target.distanceTo(jet) : 350;
            renderGunSnake(g, camera, jet, w, h, focal, range, target != null, color, dim);
        }
        if (target != null) {
            int[] scr = project(camera, target.getBoundingBox().getCenter(), w, h, focal);
            if (scr != null && selected == WeaponType.CANNON) {
                // Brackets around the gun target
                for (int i = 0; i <= 7; i++) {
                    g.fill(scr[0] - 7 + i, scr[1] - i, scr[0] - 6 + i, scr[1] - i + 1, AMBER);
                    g.fill(scr[0] + 7 - i, scr[1] - i, scr[0] + 8 - i, scr[1] - i + 1, AMBER);
                    g.fill(scr[0] - 7 + i, scr[1] + i, scr[0] - 6 + i, scr[1] + i + 1, AMBER);
                    g.fill(scr[0] + 7 - i, scr[1] + i, scr[0] + 8 - i, scr[1] + i + 1, AMBER);
                }
            }
            // Closure is range lost per tick. Times 20 and the display factor gives display speed
            // units, positive when closing, and an opening target reads dim.
            double closureKmh = closure * 20.0 * factor;
            String info = String.format(Locale.ROOT, "RNG %.2f  VC %+d",
                target.distanceTo(jet) / 1000.0, Math.round(closureKmh));
            g.text(font, info, cx - font.width(info) / 2, cy + 104,
                closureKmh < 0 ? dim : AMBER, false);
        }
    }

    /** The gun "snake": the simulated bullet path drawn as dashed segments,
     *  with the pipper where the path reaches the target range. */
    private void renderGunSnake(GuiGraphicsExtractor g, Camera camera, AircraftEntity jet,
                                int w, int h, double focal, double targetRange, boolean lock,
                                int color, int dim) {
        AircraftType t = jet.aircraft();
        Quaternionf ori = jet.flight().orientation;
        Vec3 muzzle = jet.position().add(0, jet.cgHeight(), 0)
            .add(AircraftMath.localToWorld(ori, t.gunPort.x, t.gunPort.y, t.gunPort.z));
        // Rounds start at the muzzle offset in world space with the aircraft's measured velocity
        // plus the forward muzzle velocity.
        Vec3 vel = jet.measuredVelocity().add(AircraftMath.toVec3(AircraftMath.forward(ori))
            .scale(F22Config.CANNON_MUZZLE_VELOCITY.get()));
        Vec3 pos = muzzle;
        int[] prev = null;
        int[] pipper = null;
        for (int tick = 1; tick <= 60; tick++) {
            pos = pos.add(vel);
            // Each simulated tick keeps 99.5% of velocity and subtracts 0.012 from the vertical
            // component, for up to 60 ticks.
            vel = new Vec3(vel.x * 0.995, vel.y * 0.995 - 0.012, vel.z * 0.995);
            int[] scr = project(camera, pos, w, h, focal);
            // A point behind the camera breaks the path: prev is cleared, so no segment is drawn
            // across the gap.
            if (scr == null) { prev = null; continue; }
            // Segments are drawn only on even ticks, which gives the dashed look.
            if (prev != null && tick % 2 == 0) line(g, prev[0], prev[1], scr[0], scr[1], dim);
            prev = scr;
            // The pipper is the first simulated point whose straight-line distance from the muzzle
            // reaches the target range. If no point reaches it within 60 ticks, no pipper is
            // drawn.
            if (pipper == null && pos.distanceTo(muzzle) >= targetRange) pipper = scr;
        }
        if (pipper != null) {
            circle(g, pipper[0], pipper[1], 9, lock ? AMBER : color);
            g.fill(pipper[0], pipper[1], pipper[0] + 1, pipper[1] + 1, lock ? AMBER : color);
        }
    }

    /** Smoothed closure rate (range shrink per tick) to the current target. */
    private void updateClosure(@Nullable Entity target, AircraftEntity jet) {
        // Losing the target resets all closure state, so a new target starts smoothing from
        // scratch.
        if (target == null) {
            targetRangeId = -1;
            lastTargetRange = -1;
            closure = 0;
            return;
        }
        double range = target.distanceTo(jet);
        long now = jet.level().getGameTime();
        // Range only changes once per game tick, so further frames in the same tick are skipped.
        if (targetRangeId == target.getId() && now == lastClosureTick) return;
        if (targetRangeId == target.getId() && lastTargetRange >= 0 && now > lastClosureTick) {
            // Exponential smoothing at 0.2 of the per-tick range drop. From closure 0, with range
            // going 100 → 98 over one tick, closure becomes 0.4.
            closure += ((lastTargetRange - range) / (now - lastClosureTick) - closure) * 0.2;
        }
        targetRangeId = target.getId();
        lastTargetRange = range;
        lastClosureTick = now;
    }

    /** Crew cues: inbound missile clock position with the flare key,
     *  greyout warning, and catapult status. */
    private void renderCarrierDeckCues(GuiGraphicsExtractor g, Font font, AircraftEntity jet,
                                       int cx, int cy, int warnY, boolean blink, int color) {
        int y = warnY;
        // The threat id from the last scan is re-resolved. A missile that no longer exists
        // client-side gives no cue.
        if (threatId >= 0) {
            Entity m = jet.level().getEntity(threatId);
            if (m != null) {
                // Clock position of the missile from the nose
                Quaternionf ori = jet.flight().orientation;
                Vec3 rel = m.position().subtract(jet.position());
                double ahead = rel.dot(AircraftMath.toVec3(AircraftMath.forward(ori)));
                double right = -rel.dot(AircraftMath.toVec3(AircraftMath.left(ori)));
                // Clock position is the bearing in the aircraft's frame divided into 30° sectors.
                // Straight right gives atan2(1, 0) = 90° → 3, straight left gives −3 → 9, and 0 is
                // shown as 12.
                int oClock = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(right, ahead)) / 30.0), 12);
                String warn = String.format(Locale.ROOT, "MISSILE %d O'CLOCK %dm - FLARES [%s]",
                    oClock == 0 ? 12 : oClock, Math.round(rel.length()),
                    F22KeyMappings.FLARES.getTranslatedKeyMessage().getString());
                centered(g, font, warn, cx, y, blink ? RED : AMBER, 1.2f);
                y += 14;
            }
        }
        float physG = ClientCrewPhysiology.stress(1f);
        // The greyout cue shows from stress 1 while conscious. It names the first missing item,
        // suit then mask, or advises easing the pull.
        if (physG >= 1f && !ClientCrewPhysiology.isUnconscious()) {
            boolean suit = AntiGSuitItem.isWorn(Minecraft.getInstance().player);
            boolean mask = FlightHelmetItem.isWorn(Minecraft.getInstance().player);
            String cause = !suit ? "NO G-SUIT" : !mask ? "NO MASK" : "EASE THE PULL";
            centered(g, font, "GREYOUT - " + cause, cx, y, blink ? RED : AMBER, 1f);
            y += 11;
        }
        // A launch in progress takes priority over the hooked state, which also shows the run-up
        // progress bar.
        if (jet.isCatapultLaunching()) {
            centered(g, font, "CATAPULT LAUNCH", cx, y, GREEN, 1.4f);
        } else if (jet.isOnCatapult()) {
            centered(g, font, "CAT HOOKED - MIL POWER TO LAUNCH", cx, y,
                blink ? GREEN : color, 1f);
            bar(g, cx - 40, y + 13, 80, 5, jet.catapultRunUpProgress(),
                GREEN, color & 0x00FFFFFF | 0x90000000);
        }
    }

    /** Fresnel-style mirror-landing aid panel for airborne carrier approaches. */
    private void renderLandingAid(GuiGraphicsExtractor g, Font font, AircraftEntity jet,
                                  int cx, int cy, boolean blink, int dim) {
        // The landing aid shows only while airborne with an approach from LandingLensTracker.
        LandingLensTracker.Approach a = jet.onGround() ? null : LandingLensTracker.approach(jet);
        if (a == null) return;
        int x = cx - 118;
        int y = cy - 44;
        int cell = 8;
        int n = 5;
        int bot = y + n * cell;
        g.fill(x - 2, y - 2, x + 12, bot + 2, 0xB0000000);
        box(g, x - 2, y - 2, x + 12, bot + 2, dim);
        int meatball = y + n * cell / 2;
        // Datum lights
        g.fill(x - 14, meatball - 1, x - 4, meatball + 2, GREEN);
        g.fill(x + 14, meatball - 1, x + 24, meatball + 2, GREEN);
        // Ball: above centre = high
        double dev = Mth.clamp(a.ball(), -2.6, 2.6);
        int ballY = meatball - (int) Math.round(dev * cell);
        boolean bolter = a.ball() < -1.8;
        g.fill(x, ballY - 3, x + 10, ballY + 4, bolter ? (blink ? RED : 0xFF901010) : AMBER);
        g.text(font, "BALL", x - 4, y - 12, dim, false);
        // Lineup line
        String lineup = Math.abs(a.lineup()) < 1.0 ? "LINEUP" : a.lineup() > 0 ? "< LEFT" : "RIGHT >";
        g.text(font, lineup, x - 8, bot + 5,
            Math.abs(a.lineup()) < 1.0 ? GREEN : AMBER, false);
        g.text(font, String.format(Locale.ROOT, "%dm", Math.round(a.distance())), x - 6, bot + 15, dim, false);
    }

    private void updateTrends(AircraftEntity jet, long time, double iasMs) {
        if (time != lastTrendTick) {
            // Smoothing only uses samples from consecutive ticks. After a gap of skipped ticks the
            // speed is re-seeded without a delta.
            if (lastSpeed >= 0 && time - lastTrendTick == 1) {
                // Smoothed per-tick speed change
                speedTrend += ((iasMs - lastSpeed) - speedTrend) * 0.15;
            }
            lastSpeed = iasMs;
            lastTrendTick = time;
            if (jet.onGround()) maxG = 1; else maxG = Math.max(maxG, jet.flight().gLoad);
        }
    }

    // ================= Carrier-ops symbology =================

    private void renderCarrierSymbology(GuiGraphicsExtractor g, Font font, AircraftEntity jet,
                                        int cx, int cy, float partial, boolean blink, int color, int dim) {
        // The indexer and hook cue show only on final, with gear locked down and airborne.
        boolean onFinal = jet.gear().isLockedDown() && !jet.onGround();
        if (onFinal) {
            double aoa = jet.flight().angleOfAttackDegrees;
            // AOA indexer left of the boresight: slow chevron, on-speed donut, fast chevron
            int ix = cx - 60;
            int iy = cy - 22;
            // With the 6.9–9.3 band, an AOA of 10 lights the slow chevron, 8 the on-speed donut
            // and 5 the fast chevron. Unlit parts stay faint.
            boolean tooHigh = aoa > AOA_ON_SPEED_HIGH;    // slow
            boolean tooLow = aoa < AOA_ON_SPEED_LOW;      // fast
            int slowCol = tooHigh ? GREEN : 0x50FFFFFF;
            int onCol = !tooHigh && !tooLow ? AMBER : 0x50FFFFFF;
            int fastCol = tooLow ? RED : 0x50FFFFFF;
            for (int i = 0; i < 7; i++) {   // slow chevron
                g.fill(ix - 7 + i, iy + i, ix - 5 + i, iy + i + 2, slowCol);
                g.fill(ix + 6 - i, iy + i, ix + 8 - i, iy + i + 2, slowCol);
            }
            circle(g, ix, iy + 22, 6, onCol);
            circle(g, ix, iy + 22, 5, onCol);
            for (int i = 0; i < 7; i++) {   // fast chevron
                g.fill(ix - 7 + i, iy + 44 - i, ix - 5 + i, iy + 46 - i, fastCol);
                g.fill(ix + 6 - i, iy + 44 - i, ix + 8 - i, iy + 46 - i, fastCol);
            }
            g.text(font, String.format(Locale.ROOT, "%.1f", aoa), ix - 9, iy + 52, dim, false);

            float hook = jet.getHookProgress(partial);
            if (hook >= 1f) {
                g.text(font, "HOOK", ix - 11, iy - 12, GREEN, false);
            } else {
                g.text(font, "HOOK", ix - 11, iy - 12, blink ? AMBER : dim, false);
            }
        }
        // The arrested callout shows whenever the flight state reports arrested, and names a wire
        // trap when one was caught.
        if (jet.flight().arrested) {
            centered(g, font, jet.flight().wireCaught ? "TRAP - ARRESTED" : "ARRESTED", cx, cy - 28, GREEN, 1.4f);
        }
    }

    // ================= Rear-seat (RIO) station =================

    /** The RIO's station: heading tape, air data, a tactical scope with tracks and bandits,
     *  lock status and the mirrored systems and stores panels. */
    private void renderCrewStation(GuiGraphicsExtractor g, Minecraft mc, AircraftEntity jet, float partial) {
        int color = parseColor(F22ClientConfig.HUD_COLOR.get());
        int dim = (color & 0x00FFFFFF) | 0x90000000;
        Font font = mc.font;
        // Same canvas scaling as draw, so shared helpers such as scissor and the panel renderers
        // work in the same coordinates.
        canvasScale = Math.min(1f, g.guiHeight() / MIN_CANVAS_HEIGHT);
        Gui2D.push(g);
        Gui2D.scale(g, canvasScale, canvasScale);
        int w = (int) (g.guiWidth() / canvasScale);
        int h = (int) (g.guiHeight() / canvasScale);
        int cx = w / 2;
        int cy = h / 2;
        long time = jet.level().getGameTime();
        boolean blink = (time / 6) % 2 == 0;
        // Missile warnings also run from the crew station, so the second seat gets the tone and
        // the threat cue.
        updateCrewAlerts(mc, jet, time);
        Quaternionf ori = jet.getRenderOrientation(partial);
        double yawDeg = Mth.positiveModulo(AircraftMath.yawDegrees(ori) + 180, 360);
        double vFovDeg = mc.options.fov().get() + F22CameraController.fovBoost(partial);
        double focal = (h / 2.0) / Math.tan(Math.toRadians(vFovDeg / 2.0));
        Camera camera = mc.gameRenderer.mainCamera();

        // Heading tape across the top
        renderHeadingTape(g, font, cx, yawDeg, color, dim);
        String label = "RIO  " + jet.aircraft().designation + "  TID";
        g.text(font, label, cx - font.width(label) / 2, 46, dim, false);
        // Nose marker, or a centre dot when the nose is off screen
        int[] noseScr = project(camera, camera.position().add(
            AircraftMath.toVec3(AircraftMath.forward(ori)).scale(200)), w, h, focal);
        if (noseScr != null) {
            hLine(g, noseScr[0] - 14, noseScr[0] - 6, noseScr[1], color);
            hLine(g, noseScr[0] + 6, noseScr[0] + 14, noseScr[1], color);
            line(g, noseScr[0] - 6, noseScr[1], noseScr[0] - 3, noseScr[1] + 4, color);
            line(g, noseScr[0] - 3, noseScr[1] + 4, noseScr[0], noseScr[1], color);
            line(g, noseScr[0], noseScr[1], noseScr[0] + 3, noseScr[1] + 4, color);
            line(g, noseScr[0] + 3, noseScr[1] + 4, noseScr[0] + 6, noseScr[1], color);
        } else {
            g.fill(cx - 2, cy - 2, cx + 2, cy + 2, dim);
        }

        // Air data block
        FlightParams params = jet.flightParams();
        double iasMs = jet.getAirspeed();
        int rx = 12;
        int ry = 64;
        g.fill(rx - 4, ry - 4, rx + 96, ry + 58, PANEL);
        g.text(font, String.format(Locale.ROOT, "%-4s %5d", SpeedUnit.current().label,
            Math.round(SpeedUnit.current().convert(iasMs))), rx, ry, color, false);
        g.text(font, String.format(Locale.ROOT, "MACH  %.2f",
            iasMs / params.supersonicSpeed()), rx, ry + 10,
            iasMs >= params.supersonicSpeed() ? AMBER : color, false);
        g.text(font, String.format(Locale.ROOT, "ALT  %5d",
            Math.round(jet.getY() - F22Config.SEA_LEVEL.get())), rx, ry + 20, color, false);
        double gSeat = jet.getCrewGLoad();
        g.text(font, String.format(Locale.ROOT, "G     %.1f", gSeat), rx, ry + 30,
            gSeat > jet.aircraft().gLimit * 0.8 ? AMBER : color, false);
        if (jet.aircraft().hasVariableSweep()) {
            g.text(font, String.format(Locale.ROOT, "WING  %2.0f\u00B0",
                jet.getWingSweep(partial)), rx, ry + 40, color, false);
        }

        // Tactical scope: range rings, sweep arm, radar tracks and bandits
        int sr = 52;
        int scx = cx;
        int scy = h - sr - 14;
        g.fill(scx - sr - 4, scy - sr - 4, scx + sr + 5, scy + sr + 5, PANEL);
        circle(g, scx, scy, sr, dim);
        circle(g, scx, scy, sr / 2, dim & 0x00FFFFFF | 0x50000000);
        vLine(g, scx, scy - sr, scy + sr, dim & 0x00FFFFFF | 0x40000000);
        hLine(g, scx - sr, scx + sr, scy, dim & 0x00FFFFFF | 0x40000000);
        String scale = "256";
        g.text(font, scale, scx + sr - 14, scy - sr - 2, dim, false);
        // Sweep arm
        double sweep = (time + partial) * 0.12;
        line(g, scx, scy, scx + (int) Math.round(Math.sin(sweep) * sr),
            scy - (int) Math.round(Math.cos(sweep) * sr), (color & 0x00FFFFFF) | 0x60000000);
        g.fill(scx - 1, scy - 2, scx + 2, scy + 3, color);

        // Lock search for the selected weapon (radar missile seeker when the gun is selected)
        WeaponType selected = jet.getSelectedWeapon();
        // With the gun selected, the crew station searches with the ADVANCED seeker.
        MissileType seeker = selected.missile != null ? selected.missile : MissileType.ADVANCED;
        Entity lock = updateLock(jet, seeker, time);
        updateRadar(jet, time);

        // Radar tracks on the scope, from the throttled sweep
        float yawRad = (float) Math.toRadians(AircraftMath.yawDegrees(ori));
        // Forward unit vector on the ground plane from the airframe yaw. ahead and right below are
        // dot products with it and its perpendicular, so ahead plots upward on the scope.
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        for (int id : radarContacts) {
            Entity e = jet.level().getEntity(id);
            if (e == null || !e.isAlive()) continue;
            double dx = e.getX() - jet.getX();
            double dz = e.getZ() - jet.getZ();
            double ahead = dx * fx + dz * fz;
            double right = -dx * fz + dz * fx;
            double range = Math.sqrt(dx * dx + dz * dz);
            // Tracks beyond TID_RANGE are dropped. The vertical extent of the radar query is ±96,
            // independent of this horizontal check.
            if (range > TID_RANGE) continue;
            int px = scx + (int) Math.round(right / 256.0 * sr);
            int py = scy - (int) Math.round(ahead / 256.0 * sr);
            boolean hostile = e instanceof Enemy
                || e instanceof AircraftEntity ja && ja.isHostile();
            // The locked track flashes. Other hostiles are amber, and boxes mark aircraft while
            // dots mark other entities.
            int c = e.getId() == lockTargetId
                ? (blink ? RED : AMBER) : (hostile ? AMBER : dim);
            if (e instanceof AircraftEntity) box(g, px - 2, py - 2, px + 2, py + 2, c);
            else g.fill(px - 1, py - 1, px + 1, py + 1, c);
        }
        // Tracked bandits on the same scope, pinned to the rim when out of range
        for (HostileContactTracker.Bandit bandit : HostileContactTracker.bandits(partial)) {
            double dxB = bandit.position().x - jet.getX();
            double dzB = bandit.position().z - jet.getZ();
            double rangeB = Math.max(1.0, Math.sqrt(dxB * dxB + dzB * dzB));
            // Inside range, bandits use the scope's 1/256 scale. Beyond it, scaling by 1/range
            // makes the offset exactly one radius, pinning a bandit at 512 blocks to the rim in
            // its true direction. Range is floored at 1 to avoid dividing by zero.
            double clampedK = rangeB <= TID_RANGE ? 1.0 / 256.0 : 1.0 / rangeB;
            double aheadB = dxB * fx + dzB * fz;
            double rightB = -dxB * fz + dzB * fx;
            int bxp = scx + (int) Math.round(rightB * clampedK * sr);
            int byp = scy - (int) Math.round(aheadB * clampedK * sr);
            line(g, bxp, byp - 3, bxp + 3, byp, RED);
            line(g, bxp + 3, byp, bxp, byp + 3, RED);
            line(g, bxp, byp + 3, bxp - 3, byp, RED);
            line(g, bxp - 3, byp, bxp, byp - 3, RED);
        }

        // Seeker panel to the right of the scope
        int spx = cx + sr + 12;
        int spy = h - 20;
        if (selected.missile == null) {
            g.text(font, "GUN - PILOT", spx, spy, dim, false);
        } else if (lock != null) {
            int[] s = project(camera, lock.getBoundingBox().getCenter(), w, h, focal);
            if (s != null) box(g, s[0] - 10, s[1] - 10, s[0] + 10, s[1] + 10, blink ? RED : AMBER);
            g.text(font, String.format(Locale.ROOT, "LOCK %dm", Math.round(lock.distanceTo(jet))),
                spx, spy, blink ? RED : AMBER, false);
        } else {
            g.text(font, "SRCH", spx, spy, dim, false);
        }

        // Mirror the pilot's critical panels
        renderSystemsPanel(g, font, mc, jet, h, partial, color, dim);
        renderStoresPanel(g, font, jet, w, h, selected, color, dim);
        renderWarnings(g, font, jet, params, cx, cy, iasMs, jet.getAltitudeAboveGround(),
            jet.flight().velocity.y * 20, Math.toDegrees(AircraftMath.pitchRadians(ori)),
            blink, color);
        // Missile, greyout and catapult cues
        renderCarrierDeckCues(g, font, jet, cx, cy, 72, blink, color);
        String help = F22KeyMappings.FIRE.getTranslatedKeyMessage().getString() + ": LAUNCH   "
            + F22KeyMappings.CYCLE_WEAPON.getTranslatedKeyMessage().getString() + ": WPN   "
            + F22KeyMappings.FLARES.getTranslatedKeyMessage().getString() + ": FLARES   "
            + F22KeyMappings.EJECT.getTranslatedKeyMessage().getString() + ": EJECT   "
            + F22KeyMappings.CAMERA.getTranslatedKeyMessage().getString() + ": CAM";
        g.text(font, help, cx - font.width(help) / 2, 58, dim, false);
        renderGreyout(g, w, h, partial);
        Gui2D.pop(g);
    }

    private long lastRadarSweep;
    /**
     * Entity ids rather than references, re-resolved each frame so removed or dead entities are
     * skipped.
     */
    private final List<Integer> radarContacts = new java.util.ArrayList<>();

    private void updateRadar(AircraftEntity jet, long time) {
        // Resweeps every 10 ticks. If game time moves backwards the second condition fails and a
        // sweep runs at once, so the throttle cannot stall.
        if (time - lastRadarSweep < 10 && time >= lastRadarSweep) return;
        lastRadarSweep = time;
        radarContacts.clear();
        // The query box extends TID_RANGE horizontally and 96 vertically. It excludes the aircraft
        // itself and its passengers, keeps living entities and aircraft, and drops dead ones and
        // spectators.
        AABB box = jet.getBoundingBox().inflate(TID_RANGE, 96, TID_RANGE);
        for (Entity e : jet.level().getEntities(jet, box, e ->
            (e instanceof LivingEntity || e instanceof AircraftEntity) && e.isAlive() && !e.isSpectator()
                && !jet.hasPassenger(e))) {
            radarContacts.add(e.getId());
            // At most 48 contacts are kept per sweep, in the order the level returns them.
            if (radarContacts.size() >= 48) break;
        }
    }

    // ================= Helpers =================

    private static String endurance(AircraftEntity jet) {
        if (!jet.isEngineRunning()) return "--:--";
        // The burn rate combines idle and throttle-scaled use, multiplied for afterburner and by
        // the airframe factor.
        double burn = F22Config.FUEL_IDLE_CONSUMPTION.get()
            + F22Config.FUEL_THROTTLE_CONSUMPTION.get() * jet.getThrottle();
        if (jet.isAfterburnerLit()) burn *= F22Config.AFTERBURNER_FUEL_MULTIPLIER.get();
        burn *= jet.aircraft().fuelConsumptionFactor();
        if (burn <= 0) return "--:--";
        // Fuel over burn gives ticks, and dividing by 20 gives seconds. Example: capacity 1000 at
        // half fuel with burn 0.25 gives 2000 ticks = 100 s, shown as 01:40. Minutes are capped at
        // 99.
        long seconds = Math.round(jet.getFuelFraction() * jet.aircraft().fuelCapacity() / burn / 20.0);
        return String.format(Locale.ROOT, "%02d:%02d", Math.min(99, seconds / 60), seconds % 60);
    }

    /** Re-runs the lock search at most every 5 ticks and returns the locked target if it is still alive. */
    @Nullable
    private Entity updateLock(AircraftEntity jet, MissileType seeker, long time) {
        // The search runs at most every 5 ticks, from the centre-of-gravity point along the nose
        // direction as cued by JhmcsHelmetItem for this seeker.
        if (time - lastLockSearch >= 5) {
            lastLockSearch = time;
            Vec3 origin = jet.position().add(0, jet.cgHeight(), 0);
            Vec3 forward = AircraftMath.toVec3(AircraftMath.forward(jet.flight().orientation));
            Entity target = MissileGuidance.findTarget(jet.level(), origin,
                JhmcsHelmetItem.cue(Minecraft.getInstance().player, forward, seeker), seeker, jet);
            lockTargetId = target != null ? target.getId() : -1;
            // The new lock is published to the MFD, including −1 when nothing was found.
            MfdDisplay.seekerTarget = lockTargetId;
        }
        Entity target = lockTargetId >= 0 ? jet.level().getEntity(lockTargetId) : null;
        // Between searches the cached id is re-resolved each call, and a dead or missing target
        // returns null without clearing the id.
        return target != null && target.isAlive() ? target : null;
    }

    /** Projects a world point to screen space, or null when it is behind the camera. */
    @Nullable
    private static int[] project(Camera camera, Vec3 world, int w, int h, double focalPx) {
        Vec3 camPos = camera.position();
        Vector3f rel = new Vector3f((float) (world.x - camPos.x), (float) (world.y - camPos.y),
            (float) (world.z - camPos.z));
        // Rotating by the conjugate of the camera rotation puts the point in camera space, where
        // forward is −Z.
        rel.rotate(new Quaternionf(camera.rotation()).conjugate());
        // Points behind the camera or within 0.05 of its plane give null. This avoids dividing by
        // a near-zero depth.
        if (rel.z > -0.05f) return null;
        int sx = (int) Math.round(w / 2.0 + (rel.x / -rel.z) * focalPx);
        // Perspective divide by depth, scaled by focal length. Screen y grows downward, so the
        // camera-space y is subtracted. The result is in canvas units, since the callers' focal
        // length comes from the canvas height.
        int sy = (int) Math.round(h / 2.0 - (rel.y / -rel.z) * focalPx);
        return new int[] { sx, sy };
    }

    private static String engineStatus(AircraftEntity jet) {
        if (jet.getEngineHealth() <= 0) return "FAIL";
        if (!jet.isEngineRunning()) {
            return jet.getFuelFraction() <= 0 ? "FLAMEOUT" : "OFF";
        }
        // Power is compared with 95% of the expected ceiling: 1.0 when healthy, 0.45 below 0.3
        // health. At health 0.2 and power 0.40 the ceiling is 0.4275, so it shows "SPOOL 40%".
        if (jet.getEnginePower() < 0.95f * (jet.getEngineHealth() >= 0.3f ? 1f : 0.45f)) {
            return "SPOOL " + Math.round(jet.getEnginePower() * 100) + "%";
        }
        return jet.getEngineHealth() < 0.3f ? "DAMAGED" : "RUN";
    }

    private static String headingLabel(int degrees) {
        return switch (degrees) {
            case 0 -> "N";
            case 90 -> "E";
            case 180 -> "S";
            case 270 -> "W";
            // Cardinals get letters, other labels are degrees divided by 10: 30 → "3", 120 → "12".
            default -> Integer.toString(degrees / 10);
        };
    }

    /** Boxed value with a pointer notch, the tape's "current value" marker. */
    private static void pointerBox(GuiGraphicsExtractor g, Font font, int x, int cy, int width,
                                   String text, boolean pointRight, int color) {
        g.fill(x, cy - 7, x + width, cy + 7, 0xC0000000);
        box(g, x, cy - 7, x + width, cy + 7, color);
        // The notch is five one-pixel columns, each 2 px shorter than the last, making a small
        // triangle on the pointing side.
        for (int i = 0; i < 5; i++) {
            int px = pointRight ? x + width + i : x - i;
            vLine(g, px, cy - 4 + i, cy + 5 - i, color);
        }
        g.text(font, text, x + (width - font.width(text)) / 2, cy - 3, color, false);
    }

    /** SMS station cell — loaded cells fill in, the selected weapon uses the full HUD colour. */
    private static void station(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                boolean loaded, boolean selected, int color, int dim) {
        int c = selected ? color : dim;
        if (loaded) {
            g.fill(x, y, x + w, y + h, c);
        } else {
            // An empty cell is an outline at reduced alpha. The inner edges are pulled in by one
            // so it occupies the same footprint as a filled cell.
            box(g, x, y, x + w - 1, y + h - 1, (c & 0x00FFFFFF) | 0x60000000);
        }
    }

    /** Scissor given in canvas coordinates, converted to GUI pixels by the canvas scale. */
    private void scissor(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2) {
        // Scissor coordinates are scaled by canvasScale, because they are given in canvas units
        // while the pose holds the scale.
        g.enableScissor(Math.round(x1 * canvasScale), Math.round(y1 * canvasScale),
            Math.round(x2 * canvasScale), Math.round(y2 * canvasScale));
    }

    private void renderVintage(GuiGraphicsExtractor g, Font font, AircraftEntity jet, int cx, int cy,
                               int h, double iasMs, double alt, double yawDeg, double vsMs,
                               int color, int dim) {
        int needle = 0xC8FFB23C;    // warm amber reticle
        // Reflector sight: a two-ring graticule with four aiming ticks
        circle(g, cx, cy, 34, needle);
        circle(g, cx, cy, 33, needle);
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, needle);
        // Four ticks at 0°, 90°, 180° and 270° run from radius 14 to 30, inside the inner ring at
        // radius 33.
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2;
            int ox1 = cx + (int) Math.round(Math.cos(a) * 14);
            int oy1 = cy + (int) Math.round(Math.sin(a) * 14);
            int ox2 = cx + (int) Math.round(Math.cos(a) * 30);
            int oy2 = cy + (int) Math.round(Math.sin(a) * 30);
            line(g, ox1, oy1, ox2, oy2, needle);
        }

        SpeedUnit unit = SpeedUnit.current();
        int x = 12;
        int y = h / 2 - 40;
        g.fill(x - 4, y - 4, x + 96, y + 52, 0x90101418);
        g.text(font, String.format(Locale.ROOT, "%-4s %5d", unit.label, Math.round(unit.convert(iasMs))), x, y, color, false);
        g.text(font, String.format(Locale.ROOT, "ALT  %5d", Math.round(alt)), x, y + 10, color, false);
        g.text(font, String.format(Locale.ROOT, "HDG    %03d", Math.round(yawDeg) % 360), x, y + 20, color, false);
        g.text(font, String.format(Locale.ROOT, "CLB %+5.1f", vsMs), x, y + 30, dim, false);
        // RPM is a display value: 1200 plus 1800 times the throttle magnitude, so full throttle
        // shows 3000 and a stopped engine shows 0.
        g.text(font, String.format(Locale.ROOT, "RPM  %4d", Math.round(jet.isEngineRunning()
            ? 1200f + 1800f * Math.abs(jet.getThrottle()) : 0f)), x, y + 40, dim, false);
    }

    private static int niceStep(double min) {
        // Returns the first step from the list at or above the minimum, or 1000 if none is. A
        // minimum of 3.3 returns 5.
        for (int s : new int[] { 1, 2, 5, 10, 20, 50, 100, 200, 500 }) {
            if (s >= min) return s;
        }
        return 1000;
    }

    private static void hLine(GuiGraphicsExtractor g, int x1, int x2, int y, int color) {
        // Ends may come in either order. The fill's far edge is exclusive, so the line covers
        // x1..x2 − 1.
        g.fill(Math.min(x1, x2), y, Math.max(x1, x2), y + 1, color);
    }

    private static void vLine(GuiGraphicsExtractor g, int x, int y1, int y2, int color) {
        g.fill(x, Math.min(y1, y2), x + 1, Math.max(y1, y2), color);
    }

    private static void box(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color) {
        hLine(g, x1, x2, y1, color);
        // The bottom edge is extended by one pixel so the lower-right corner is filled.
        hLine(g, x1, x2 + 1, y2, color);
        vLine(g, x1, y1, y2, color);
        vLine(g, x2, y1, y2, color);
    }

    /** Thin outlined bar with fill. */
    private static void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, float fraction, int color, int frame) {
        box(g, x, y, x + w, y + h, frame);
        // The fill width is the clamped fraction of the inner w − 1 pixels, so 0.5 on an 88 px bar
        // fills 43 px.
        int fill = (int) (Mth.clamp(fraction, 0, 1) * (w - 1));
        if (fill > 0) g.fill(x + 1, y + 1, x + 1 + fill, y + h, color);
    }

    private static void line(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        // Pixel-by-pixel stepping along the longer axis. Spans over 2000 px are skipped, which
        // bounds the loop when a projected point lands far off screen.
        if (steps > 2000) return;
        for (int i = 0; i <= steps; i++) {
            int x = steps == 0 ? x1 : x1 + Math.round((float) (x2 - x1) * i / steps);
            int y = steps == 0 ? y1 : y1 + Math.round((float) (y2 - y1) * i / steps);
            g.fill(x, y, x + 1, y + 1, color);
        }
    }

    private static void circle(GuiGraphicsExtractor g, int cx, int cy, int radius, int color) {
        // Dots only, not joined. At least 24 segments, more for radii above 48, so large circles
        // stay dense.
        int segments = Math.max(24, radius / 2);
        for (int i = 0; i < segments; i++) {
            double a = Math.PI * 2 * i / segments;
            int px = cx + (int) Math.round(Math.cos(a) * radius);
            int py = cy + (int) Math.round(Math.sin(a) * radius);
            g.fill(px, py, px + 1, py + 1, color);
        }
    }

    /** With a flight helmet and night vision in the dark, tint the screen green
     *  and vignette the edges. */
    private static void renderNightVision(GuiGraphicsExtractor g, Minecraft mc) {
        if (mc.player == null || mc.gui.hud.isHidden()) return;
        if (!FlightHelmetItem.isWorn(mc.player) || !mc.player.hasEffect(MobEffects.NIGHT_VISION)) return;
        if (TargetingPod.active()) return;     // the pod owns the display outright
        // The tint needs a flight helmet, the night-vision effect, no active pod, and a light
        // level of 7 or less at the eye.
        if (mc.player.level().getMaxLocalRawBrightness(BlockPos.containing(mc.player.getEyePosition())) > 7) {
            return; // bright enough without the tint
        }
        int w = g.guiWidth();
        int h = g.guiHeight();
        g.fill(0, 0, w, h, 0x3A10FF40);
        // The vignette is six frames, each band / 6 thick, stepping inward. Alpha falls from 144
        // on the outermost to 24 on the innermost.
        int band = Math.max(w, h) / 9;
        for (int i = 0; i < 6; i++) {
            int inset = i * band / 6;
            int alpha = (6 - i) * 24;
            int color = (alpha << 24);
            g.fill(inset, inset, w - inset, inset + band / 6, color);
            g.fill(inset, h - inset - band / 6, w - inset, h - inset, color);
            g.fill(inset, inset + band / 6, inset + band / 6, h - inset - band / 6, color);
            g.fill(w - inset - band / 6, inset + band / 6, w - inset, h - inset - band / 6, color);
        }
    }

    private static void drawScaled(GuiGraphicsExtractor g, Font font, String text, int x, int y,
                                   float scale, int color) {
        Gui2D.push(g);
        // The pose is translated to the target point before scaling, so the text scales about its
        // own top-left corner rather than the canvas origin.
        Gui2D.translate(g, x, y);
        Gui2D.scale(g, scale, scale);
        g.text(font, text, 0, 0, color, false);
        Gui2D.pop(g);
    }

    private static void centered(GuiGraphicsExtractor g, Font font, String text, int cx, int y,
                                 int color, float scale) {
        int width = (int) (font.width(text) * scale);
        // The backing box matches the scaled text width plus 3 px each side and the scaled 9 px
        // line height.
        g.fill(cx - width / 2 - 3, y - 2, cx + width / 2 + 3, y + (int) (9 * scale) + 1, 0x90000000);
        drawScaled(g, font, text, cx - width / 2, y, scale, color);
    }

    private static int parseColor(String hex) {
        try {
            // A leading '#' and surrounding spaces are accepted. The parsed value is masked to 24
            // bits and given full alpha, and unparseable text falls back to a fixed colour.
            return 0xFF000000 | (Integer.parseInt(hex.trim().replace("#", ""), 16) & 0xFFFFFF);
        } catch (NumberFormatException e) {
            return 0xFF7CFFB2;
        }
    }

    /** Hide the first-person hands whenever flying. */
    public static boolean shouldHideHand() {
        // True whenever the local player occupies an aircraft, regardless of HUD settings.
        return FlightControlHandler.occupiedJet() != null;
    }

    /** Hide the vanilla hotbar/crosshair while the custom HUD is active. */
    public static boolean hidesVanillaHud() {
        // Requires both config switches and an occupied aircraft, so the vanilla hotbar only
        // disappears when this HUD is drawn in its place.
        return F22ClientConfig.HIDE_VANILLA_HOTBAR.get()
            && F22ClientConfig.HUD_ENABLED.get()
            && FlightControlHandler.occupiedJet() != null;
    }
}
