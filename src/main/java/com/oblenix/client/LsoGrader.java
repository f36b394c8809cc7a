package com.oblenix.client;

import com.oblenix.Compat;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.mission.LsoGrade;
import com.oblenix.network.AircraftActionPacket;
import com.oblenix.platform.Platform;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The LSO's brain. While the jet is on a hook-down, gear-down approach it records
 * the flight path; at the wire it compares the recent descent against the
 * reference glide path and grades the pass, reporting the grade to the player
 * and the server. Climbing away from short final is graded as a waveoff.
 */
public final class LsoGrader {

    private LsoGrader() {}

    /**
     * Ring buffer of up to 160 per-tick samples; at least 40 are needed before final can start or
     * a trap is graded.
     */
    private static final int WINDOW = 160;
    private static final int MIN_SAMPLES = 40;
    private static final float[] PATH = new float[WINDOW];
    private static final float[] HEADING = new float[WINDOW];
    private static int count;
    private static int head;
    /**
     * -1 matches no jet, so the first tick always resets and adopts the jet.
     */
    private static int jetId = -1;
    private static boolean onFinal;
    private static double lowest = Double.MAX_VALUE;
    private static double lastSink;

    /** Called from the client tick for the jet the player is flying. */
    public static void tick(AircraftEntity jet) {
        if (jet.getId() != jetId) {
            reset();
            jetId = jet.getId();
        }
        boolean approach = jet.isHookDownTarget() && jet.gear().isLockedDown()
                && !jet.onGround() && jet.aircraft().hasTailhook();
        double agl = jet.getAltitudeAboveGround();

        // Leaving the approach configuration discards samples, but onFinal and lowest survive
        // while airborne.
        if (!approach) {
            // Not configured for an approach: drop the recorded samples, and
            // leave final once the jet is on the ground.
            if (jet.onGround()) {
                onFinal = false;
            }
            count = 0;
            head = 0;
            return;
        }
        // Positive while descending, in blocks per tick; onTrap grades with the value from the
        // last approach tick.
        lastSink = -jet.flight().velocity.y;
        // Record the flight-path angle and heading once per tick.
        double horizontal = jet.flight().velocity.horizontalDistance();
        // Flight-path angle is positive when descending; the floor on horizontal keeps the angle
        // between -90 and 90 degrees.
        float path = (float) Math.toDegrees(Math.atan2(-jet.flight().velocity.y, Math.max(0.001, horizontal)));
        PATH[head] = path;
        HEADING[head] = AircraftMath.yawDegrees(jet.flight().orientation);
        head = (head + 1) % WINDOW;
        count = Math.min(count + 1, WINDOW);

        // Final starts below 40 blocks above ground once 40 samples exist; lowest records the
        // lowest point reached.
        if (agl < 40 && count >= MIN_SAMPLES) {
            onFinal = true;
            lowest = Math.min(lowest, agl);
        }
        // Climbing away after getting low on final is graded as a waveoff.
        if (onFinal && agl > 70 && lowest < 25 && jet.flight().velocity.y > 0.05) {
            report(LsoGrade.WAVE_OFF, Component.translatable("oblenix.lso.why.waveoff"));
            reset();
        }
    }

    /** Called when the jet is caught by an arresting wire. */
    public static void onTrap(AircraftEntity jet) {
        double sinkRate = lastSink;
        if (count < MIN_SAMPLES) {
            reset();
            return; // arrested without enough approach samples - nothing to grade
        }
        // After a reset head restarts at 0, so slots 0 to n-1 are exactly the filled ones.
        int n = Math.min(count, WINDOW);
        double mean = 0;
        for (int i = 0; i < n; i++) mean += PATH[i];
        mean /= n;
        double var = 0;
        // Lineup is the mean absolute heading deviation from the most recent sample.
        double headingMean = HEADING[(head - 1 + WINDOW) % WINDOW];
        double lineupSum = 0;
        for (int i = 0; i < n; i++) {
            var += (PATH[i] - mean) * (PATH[i] - mean);
            lineupSum += Math.abs(Mth.wrapDegrees(HEADING[i] - headingMean));
        }
        double sigma = Math.sqrt(var / n);
        // Example: mean 3.9, sigma 0.4 and lineup 1.2 give 0.4 + 0.6 + 0.3 = 1.3, an OK.
        double score = Math.abs(mean - 3.5) + sigma * 1.5;
        double lineup = lineupSum / n;
        score += lineup * 0.25;

        Component why = Component.translatable("oblenix.lso.why",
                String.format(Locale.ROOT, "%.1f", mean), String.format(Locale.ROOT, "%.1f", lineup), String.format(Locale.ROOT, "%.1f", sinkRate * 20));
        LsoGrade grade;
        // Sink above 0.45 blocks per tick (9 per second) is a CUT whatever the score; PERFECT also
        // needs some descent.
        if (sinkRate > 0.45) grade = LsoGrade.CUT;
        else if (score < 1.2 && sinkRate > 0.05) grade = LsoGrade.PERFECT;
        else if (score < 2.5) grade = LsoGrade.OK;
        else if (score < 4.5) grade = LsoGrade.FAIR;
        else grade = LsoGrade.NO_GRADE;
        report(grade, why);
        reset();
    }

    private static void report(LsoGrade grade, Component why) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        ChatFormatting colour = switch (grade) {
            case PERFECT, OK -> ChatFormatting.GREEN;
            case FAIR -> ChatFormatting.YELLOW;
            default -> ChatFormatting.RED;
        };
        Compat.message(mc.player, Component.translatable("oblenix.lso.grade", grade.symbol,
                Component.translatable(grade.key()))
                        .withStyle(colour, ChatFormatting.BOLD),
                true); // action bar
        Compat.message(mc.player, Component.translatable("oblenix.lso.grade", grade.symbol,
                        Component.translatable(grade.key()))
                .append(" ").append(why).withStyle(colour), false);
        // The server is told the grade as action 900 plus the grade ordinal.
        Platform.sendToServer(new AircraftActionPacket(900 + grade.ordinal()));
    }

    private static void reset() {
        count = 0;
        head = 0;
        onFinal = false;
        lowest = Double.MAX_VALUE;
    }
}
