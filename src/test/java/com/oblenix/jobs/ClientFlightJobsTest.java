package com.oblenix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblenix.HostConsole;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Client jobs: mouse stick and camera modes, key polling edges, MFD pages, lock tone, renderers. */
class ClientFlightJobsTest {

    /** Places an item-borne entity (aircraft or ground equipment) parked at x z, facing +Z; its entity id. */
    private static String place(String type, int x, int z) {
        HostConsole.run("tp " + x + " 64 " + (z - 3) + " 0 0", "hold 0", "give oblenix:" + type, "useon " + x + " 63 " + z);
        String out = HostConsole.run("entities");
        Matcher m = Pattern.compile("#(\\d+) oblenix:" + type + " at " + String.format(Locale.ROOT, "%.2f 64.00 %.2f", x + 0.5, z + 0.5)).matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    private static float camera(String out, String angle) {
        Matcher m = Pattern.compile("camera .* " + angle + " (-?[\\d.]+)").matcher(out);
        assertTrue(m.find(), out);
        return Float.parseFloat(m.group(1));
    }

    private static String mfd(String side, String region) {
        return HostConsole.run("texture oblenix:dynamic/mfd_" + side + " " + region).replaceFirst(".*\n", "");
    }

    @Test
    void mouseRollsTheJetCameraCyclesAndEjectionRenders() {
        String id = place("f22_raptor", 10, -400);
        HostConsole.run("give oblenix:flare_cartridge", "interact " + id, "hold 1", "interact " + id,
                "key throttle_up down", "tick 120", "key climb down", "tick 25", "key climb up", "tick 60");
        String out = HostConsole.run("player");
        float roll = camera(out, "roll"), yaw = camera(out, "yaw");
        // Speed widens the field of view beyond the option's 70.
        assertTrue(camera(out, "fov") > 71, out);
        // The mouse moves the stick, not the pilot's head: right rolls right, left rolls back.
        out = HostConsole.run("mouse 300 0", "tick 6", "player");
        assertTrue(camera(out, "roll") > roll + 3 && Math.abs(camera(out, "yaw") - yaw) < 10, out);
        roll = camera(out, "roll");
        out = HostConsole.run("mouse -600 0", "tick 8", "player");
        assertTrue(camera(out, "roll") < roll - 3, out);

        out = HostConsole.run("key C tap", "tick", "hud", "player");
        assertTrue(out.contains("CAM CHASE") && out.contains("camera THIRD_PERSON_BACK"), out);
        out = HostConsole.run("key C tap", "tick", "hud", "key C tap", "tick", "hud");
        assertTrue(out.indexOf("CAM FAR") > 0 && out.indexOf("CAM ", out.indexOf("CAM FAR") + 1) < 0, out);
        out = HostConsole.run("key C tap", "tick", "hud", "player");
        assertTrue(out.contains("CAM COCKPIT") && out.contains("camera FIRST_PERSON"), out);

        out = HostConsole.run("key flares tap", "key eject tap", "tick 3", "player", "render");
        assertTrue(out.contains("riding") && out.contains("vehicle #") && out.contains("oblenix:ejection_seat at")
                && out.contains("camera THIRD_PERSON_BACK"), out);
        assertTrue(out.matches("(?s).*oblenix:ejection_seat: [1-9]\\d* vertices.*oblenix:flare: [1-9]\\d* vertices.*"), out);
        HostConsole.run("key throttle_up up", "tp 20 64 -420");
    }

    @Test
    void aircraftKeysCountOnePressPerPolledRisingEdge() {
        String id = place("f22_raptor", 10, -200);
        // Held for ten ticks: one press. Boarding starts in the cockpit view.
        String out = HostConsole.run("interact " + id, "tick", "key C down", "tick 10", "key C up", "tick", "hud");
        assertTrue(out.contains("CAM CHASE"), out);
        // Released and pressed again with no tick between: the poll never saw it up, so no new edge.
        out = HostConsole.run("key C tap", "key C tap", "tick", "hud");
        assertTrue(out.contains("CAM FAR"), out);
        // With a screen open every aircraft key reads as up.
        out = HostConsole.run("key K tap", "key C tap", "tick", "key escape tap", "tick", "hud");
        assertTrue(out.contains("CAM FAR"), out);
        HostConsole.run("key C tap", "tick", "key C tap", "tick", "tp 20 64 -210");
    }

    @Test
    void mfdKeysPageTheDisplaysOfModernJetsOnly() {
        String jet = place("f22_raptor", 10, -100);
        String prop = place("p51_mustang", 30, -100);
        HostConsole.run("interact " + jet, "tick 2");
        String left = mfd("left", "2 2 16 5"), right = mfd("right", "2 2 16 5"), range = mfd("left", "70 2 28 5");
        assertTrue(left.contains("#") && !left.equals(right), left + right);
        // , pages the left display and leaves the right; five pages wrap round.
        String out = HostConsole.run("key mfd_left tap", "tick");
        assertNotEquals(left, mfd("left", "2 2 16 5"), out);
        assertEquals(right, mfd("right", "2 2 16 5"));
        for (int i = 0; i < 4; i++) HostConsole.run("key mfd_left tap", "tick");
        assertEquals(left, mfd("left", "2 2 16 5"));
        // . pages the right one; ; steps the radar range through its four rings.
        HostConsole.run("key mfd_right tap", "tick");
        assertNotEquals(right, mfd("right", "2 2 16 5"));
        HostConsole.run("key mfd_option tap", "tick");
        assertNotEquals(range, mfd("left", "70 2 28 5"));
        for (int i = 0; i < 3; i++) HostConsole.run("key mfd_option tap", "tick");
        assertEquals(range, mfd("left", "70 2 28 5"));
        for (int i = 0; i < 4; i++) HostConsole.run("key mfd_right tap", "tick");
        // A propeller fighter has no MFDs: its pilot's keys page nothing.
        HostConsole.run("tp 30 64 -110", "interact " + prop, "key mfd_left tap", "tick", "tp 10 64 -110", "interact " + jet, "tick 2");
        assertEquals(left, mfd("left", "2 2 16 5"));
        assertEquals(right, mfd("right", "2 2 16 5"));
        HostConsole.run("tp 20 64 -110");
    }

    @Test
    void seekerToneBeepsWhileLockingThenEveryOtherTickWhenLocked() {
        String jet = place("f22_raptor", 10, 100);
        place("f14_tomcat", 10, 140);
        HostConsole.run("tp 10 64 97", "hold 0", "give oblenix:ir_missile 2", "interact " + jet, "interact " + jet,
                "interact " + jet, "sounds");
        // The gun selected: no seeker, no tone.
        String out = HostConsole.run("tick 40", "sounds");
        assertFalse(out.contains("weapon_select (UI)"), out);
        out = HostConsole.run("key cycle_weapon tap", "tick 40", "hud", "sounds");
        assertTrue(out.contains("> SRM | 2/2") && out.contains("LOCK 4"), out);
        Matcher beeps = Pattern.compile("(\\d+) x client: oblenix:weapon_select \\(UI\\)").matcher(out);
        assertTrue(beeps.find() && Integer.parseInt(beeps.group(1)) < 20, out);
        out = HostConsole.run("tick 40", "sounds");
        assertTrue(out.contains("20 x client: oblenix:weapon_select (UI)"), out);
        HostConsole.run("tp 20 64 90");
    }

    @Test
    void everyAircraftShipAndGroundEquipmentTypeRenders() {
        String[] air = {"f22_raptor", "f14_tomcat", "f16_fighting_falcon", "f18_super_hornet", "su27_flanker", "f35_lightning",
                "f35b_lightning", "av8b_harrier", "eurofighter_typhoon", "f2_viper_zero", "c130_hercules", "ah64_apache",
                "ch47_chinook", "kc135_tanker", "uh60_black_hawk", "p51_mustang", "spitfire", "bf109", "a6m_zero", "yak3",
                "b2_spirit", "a10_warthog", "sr71_blackbird", "mig29_fulcrum", "f15e_strike_eagle", "rafale",
                "command_console", "radar_antenna", "patriot_launcher", "ciws", "munitions_loader", "fuel_truck", "ship_radar"};
        String[] naval = {"arleigh_burke", "nimitz_carrier", "type_vii_uboat", "gato_submarine", "t_class_submarine", "i201_submarine"};
        for (int i = 0; i < air.length; i++) place(air[i], -(i % 6) * 80, 1000 + i / 6 * 80);
        for (int i = 0; i < naval.length; i++) HostConsole.run("tp " + (150 + i * 150) + " 63 -1500 0 90", "hold 0",
                "give oblenix:" + naval[i], "use");
        String out = HostConsole.run("tp 20 64 900 0 0", "tick", "render");
        for (String type : air) assertTrue(out.matches("(?s).*oblenix:" + type + ": [1-9]\\d* vertices.*"), type + "\n" + out);
        for (String type : naval) assertTrue(out.matches("(?s).*oblenix:" + type + ": [1-9]\\d* vertices.*"), type + "\n" + out);
    }

    @Test
    void crashedJetLeavesItsWreckFireAndDebrisOnTheClient() {
        // Stick forward from an airborne spawn over land: the jet dives into the ground and blows up.
        String out = HostConsole.run("gamemode creative", "tp -300 64 -2000 0 0", "/oblenix airborne f22_raptor", "tick 5",
                "particles", "mouse 0 300", "tick 200", "particles");
        assertTrue(out.contains("client level: minecraft:flash") && out.contains("client level: oblenix:wreck_debris"), out);
        out = HostConsole.run("tick 100", "particles", "gamemode survival");
        assertTrue(out.contains("client level: oblenix:wreck_smoke"), out);
    }

    @Test
    void aPlayerOnAMovingCarrierDeckIsCarriedWithIt() {
        double[] ship = carrier("gamemode creative", "tp 2000 63 2000 0 0", "/f22 mission carrier", "tick 5", "entities");
        // Set down on the deck, 15.5 above the hull, ahead of the middle; then the carrier sails on for 100 ticks.
        HostConsole.run("tp " + ship[0] + " " + (ship[1] + 16) + " " + (ship[2] + 5), "tick 5");
        double[] player = FlightJobsTest.where("1");
        ship = carrier("entities");
        HostConsole.run("tick 100");
        double[] moved = FlightJobsTest.where("1");
        double[] sailed = carrier("entities", "gamemode survival");
        assertTrue(Math.hypot(sailed[0] - ship[0], sailed[2] - ship[2]) > 5, ship[2] + " " + sailed[2]);
        assertEquals(sailed[0] - ship[0], moved[0] - player[0], 1.0);
        assertEquals(sailed[2] - ship[2], moved[2] - player[2], 1.0);
    }

    /** Runs the lines and reads the carrier's position from what they printed. */
    private static double[] carrier(String... lines) {
        String out = HostConsole.run(lines);
        // The mission's carrier, not the one parked in the render test.
        Matcher m = Pattern.compile("oblenix:nimitz_carrier at (\\d{4}\\S+) (\\S+) (\\S+) ").matcher(out);
        assertTrue(m.find(), out);
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
    }
}
