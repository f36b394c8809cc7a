package com.oblenix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblenix.HostConsole;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Flying: jets (keys, mouse aim, afterburner, gear, stall), helicopter and STOVL hover, ships and submarines. */
class FlightJobsTest {

    /** Gives the item and selects the hotbar slot it went to. */
    static String hold(String item) {
        HostConsole.run("give oblenix:" + item);
        Matcher m = Pattern.compile("\\[(\\d)] \\d+ [^\\[]*\\(oblenix:" + item + "\\)").matcher(HostConsole.run("player"));
        assertTrue(m.find(), item);
        return HostConsole.run("hold " + m.group(1));
    }

    /** Places an aircraft parked on the block at x 63 z; returns its entity id. */
    static String place(String item, int x, int z) {
        // Facing south (+z) from beside the spot: the aircraft takes the placer's heading.
        HostConsole.run("tp " + (x + 12) + " 64 " + z + " 0 0");
        hold(item);
        String out = HostConsole.run("useon " + x + " 63 " + z, "entities");
        Matcher m = Pattern.compile("#(\\d+) oblenix:" + item + " at " + x + ".50 64.00 " + String.format("%.2f", z + 0.5)).matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    /**
     * The full HUD frame. The client config (HUD layout) sits in a folder the test JVMs share, so a
     * compact or hidden layout left by another run is cycled back to full with the layout key.
     */
    static String hud(String... before) {
        String out = HostConsole.run(before) + HostConsole.run("hud");
        for (int i = 0; i < 2 && !out.contains("THR |") && !out.contains("TELEGRAPH"); i++) {
            out = HostConsole.run("key hud_layout tap", "tick", "hud");
        }
        return out;
    }

    /** x, y, z and speed of an entity from the entities list. */
    static double[] where(String id) {
        String out = HostConsole.run("entities");
        Matcher m = Pattern.compile("#" + id + " \\S+ at (\\S+) (\\S+) (\\S+) speed (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)),
                Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4))};
    }

    /** Ejects and waits out the parachute ride to the ground. */
    static void ejectAndLand() {
        String out = HostConsole.run("key eject tap", "tick 40", "player");
        assertTrue(out.contains("[chat] You ejected."), out);
        for (int i = 0; i < 10 && out.contains(" riding #"); i++) out = HostConsole.run("tick 100", "player");
        assertFalse(out.contains(" riding #"), out);
    }

    @Test
    void jetAfterburnerGearAndStall() {
        String id = place("f16_fighting_falcon", 20, -60);
        String out = hud("hold 8", "interact " + id, "key landing_gear tap", "tick 2", "key tailhook tap", "tick 2");
        // Weight on the wheels keeps the gear down; the F-16 has no hook, so the hook key does nothing.
        assertTrue(out.contains("[action bar] The gear can't come up with weight on the wheels."), out);
        assertFalse(out.contains("Hook") || out.contains("Hover"), out);
        assertTrue(out.contains("ENG OFF | A/B OFF") && out.contains("GEAR DOWN | BRK PARK"), out);

        out = hud("key throttle_up down", "tick 5", "key afterburner tap", "tick 100");
        assertTrue(out.contains("ENG RUN | A/B LIT") && out.contains("MODE A/B") && out.contains("BRK OFF"), out);
        out = hud("key climb down", "tick 30", "key climb up", "key landing_gear tap", "tick 100");
        assertTrue(out.contains("GEAR UP"), out);
        double[] jet = where(id);
        assertTrue(jet[1] > 75 && jet[3] > 15, out);

        // Throttle back to idle: the afterburner drops out and the slowing jet stalls.
        out = hud("key throttle_up up", "key throttle_down down", "tick 100", "key throttle_down up");
        assertTrue(out.contains("A/B OFF") && out.contains("STALL"), out);
        ejectAndLand();
    }

    @Test
    void mouseStickAndMouseAimInstructor() {
        String id = place("f18_super_hornet", 10, -160);
        HostConsole.run("hold 8", "interact " + id, "key throttle_up down", "tick 5", "key afterburner tap", "tick 100");
        // Stick mode: mouse forward-back pulls the nose up.
        double y0 = where(id)[1];
        HostConsole.run("mouse 0 -150", "tick 30");
        double[] jet = where(id);
        assertTrue(jet[1] > y0 + 4, y0 + " " + jet[1]);

        String out = HostConsole.run("key K tap", "click Flight Style", "click Controls", "click Controls", "click Done",
                "key escape tap");
        assertTrue(out.contains("now \"Controls: Mouse Aim\""), out);
        // Mouse aim: 400 mouse units right swing the aim 60 degrees; the instructor flies there (south to west).
        double x0 = where(id)[0];
        HostConsole.run("mouse 400 0", "tick 80");
        assertTrue(where(id)[0] < x0 - 30);

        out = HostConsole.run("key K tap", "click Flight Style", "click Controls", "click Done", "key escape tap");
        assertTrue(out.contains("now \"Controls: Style Default\""), out);
        HostConsole.run("key throttle_up up");
        ejectAndLand();
    }

    @Test
    void helicopterAndStovlHoverLiftAndLand() {
        String heli = place("ah64_apache", 10, -250);
        HostConsole.run("hold 8", "interact " + heli, "key throttle_up down", "tick 80", "key throttle_up up");
        double[] up = where(heli);
        assertTrue(up[1] > 70 && Math.abs(up[2] + 249.5) < 6, String.valueOf(up[1]));
        HostConsole.run("key throttle_down down", "tick 160", "key throttle_down up");
        assertEquals(64.0, where(heli)[1], 0.01);
        HostConsole.run("key lshift tap", "tick 2");

        String jet = place("f35b_lightning", 10, -320);
        String out = hud("hold 8", "interact " + jet, "key tailhook tap", "key throttle_up down", "tick 100",
                "key throttle_up up");
        assertTrue(out.contains("[action bar] Hover mode on.") && out.contains("HOVER ON"), out);
        up = where(jet);
        // Straight up, with only the wind's drift.
        assertTrue(up[1] > 72 && Math.abs(up[2] + 319.5) < 6 && up[0] < 25, String.valueOf(up[1]));
        HostConsole.run("key throttle_down down", "tick 160", "key throttle_down up");
        assertEquals(64.0, where(jet)[1], 0.01);
        HostConsole.run("key lshift tap", "tick 2");
        assertFalse(HostConsole.run("player").contains(" riding #"));
    }

    /** Rain and thunder stir the air: the pilot's wind line tags the turbulence, and thunder adds 0.55 blocks a tick (21 kt). */
    @Test
    void rainAndThunderBringTurbulence() {
        String id = place("f16_fighting_falcon", 20, -480);
        String calm = hud("hold 8", "interact " + id, "tick");
        String rain = hud("/weather rain", "tick");
        String thunder = hud("/weather thunder", "tick");
        HostConsole.run("/weather clear", "key lshift tap", "tick 2");
        assertFalse(calm.contains("TURBULENCE"), calm);
        Matcher r = Pattern.compile("Wind \\S+ at (\\d+) kt  TURBULENCE").matcher(rain);
        Matcher t = Pattern.compile("Wind \\S+ at (\\d+) kt  TURBULENCE").matcher(thunder);
        assertTrue(r.find() && t.find(), rain + thunder);
        assertEquals(21, Integer.parseInt(t.group(1)) - Integer.parseInt(r.group(1)), 1);
    }

    /** From the interior spawn, right-clicks the block at the given offset (the helm or the hatch). */
    static String station(int dx, int dy, int dz) {
        Matcher m = Pattern.compile("player #1 minecraft:player at (\\S+) (\\S+) (\\S+) .* in oblenix:interiors")
                .matcher(HostConsole.run("player"));
        assertTrue(m.find());
        return HostConsole.run("useon " + ((int) Math.floor(Double.parseDouble(m.group(1))) + dx) + " "
                + ((int) Double.parseDouble(m.group(2)) + dy) + " " + ((int) Math.floor(Double.parseDouble(m.group(3))) + dz)
                + " east", "tick 5");
    }

    /** Launches a naval item from the water at x 52 and climbs below decks; returns the vessel's id. */
    static String launchAndGoBelow(String item, int z) {
        hold(item);
        String out = HostConsole.run("tp 52 63 " + z + " -90 85", "use", "tp 52 63 " + z + " -90 0", "entities");
        Matcher m = Pattern.compile("#(\\d+) oblenix:" + item + " at 52").matcher(out);
        assertTrue(m.find(), out);
        out = HostConsole.run("hold 8", "interact " + m.group(1), "player");
        assertTrue(out.contains("in oblenix:interiors"), out);
        return m.group(1);
    }

    @Test
    void shipTelegraphAndRudderFromTheHelm() {
        hold("arleigh_burke");
        String out = HostConsole.run("tp 30 64 -300 -90 60", "use");
        assertTrue(out.contains("[action bar] Ships must be launched on water."), out);
        String id = launchAndGoBelow("arleigh_burke", -300);
        // Helm: 41 blocks forward of the spawn, one to the left.
        station(-41, 0, -1);
        out = hud();
        assertTrue(out.contains("DDG-51 | BRIDGE") && out.contains("> STOP") && out.contains("HDG 090"), out);
        out = hud("key throttle_up down", "tick 40", "key throttle_up up", "tick 60");
        assertTrue(out.contains("> HALF AHEAD"), out);
        double[] ship = where(id);
        assertTrue(ship[0] > 60 && ship[3] > 3, out);
        out = hud("key yaw_right down", "tick 60", "key yaw_right up");
        assertTrue(out.contains("HDG 1"), out);
        // Leaving the helm goes back below; the hatch climbs out onto the hull.
        HostConsole.run("key lshift tap", "tick 3");
        station(1, 4, -1);
        out = HostConsole.run("player");
        assertTrue(out.contains("in minecraft:overworld") && !out.contains(" riding #"), out);
        HostConsole.run("tp 30 64 -300");
    }

    @Test
    void submarineDivesPingsAndSurfaces() {
        String id = launchAndGoBelow("type_vii_uboat", 300);
        // Helm: six blocks forward of the spawn, one to the left.
        station(-6, 0, -1);
        String out = hud("key throttle_up down", "tick 30", "key throttle_up up", "key descend down", "tick 100",
                "key descend up", "key sonar tap", "tick 2");
        assertTrue(out.contains("U-boat VIIC | SUBMERGED") && out.contains("SONAR ACTIVE"), out);
        Matcher depth = Pattern.compile("DEPTH +(\\d+) m").matcher(out);
        assertTrue(depth.find() && Integer.parseInt(depth.group(1)) > 5, out);
        // Submerged, the crew can't get out.
        HostConsole.run("key lshift tap", "tick 3");
        assertTrue(HostConsole.run("player").contains(" riding #" + id));
        out = hud("key climb down", "tick 150", "key climb up", "key throttle_down down", "tick 30",
                "key throttle_down up", "tick 100");
        assertTrue(out.contains("SURFACED") && out.contains("DEPTH    0 m") && out.contains("> STOP"), out);
        // Surfaced and stopped, the eject key climbs down from the conn.
        out = HostConsole.run("key lshift tap", "tick 3");
        assertTrue(out.contains("[action bar] Surface and stop the boat before climbing out."), out);
        HostConsole.run("key eject tap", "tick 3");
        station(0, 4, -2);
        assertTrue(HostConsole.run("player").contains("in minecraft:overworld"));
        HostConsole.run("tp 30 64 300");
    }
}
