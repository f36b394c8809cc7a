/*
 * Plays the client's screens and HUD through the host console. Each test boards or places what it
 * needs at its own spot, presses keys, clicks buttons by label and reads the printed screen, HUD
 * and frame text. A one-time check first confirms both config files exist with default content,
 * and the quick-settings test later reads the client file again after saving. The helpers board an
 * aircraft, hold a given item, read the last frame's draw count and click a cycle button until it
 * shows a label.
 */
package com.oblenix.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblenix.HostConsole;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start (config, mixins) and the client's HUD and screens, driven as a player would. */
class ClientScreenJobsTest {
    /** The host starts with no config files: both are written whole from the defaults. */
    @BeforeAll
    static void freshClientConfig() throws Exception {
        // Only two keys are checked: the client HUD layout default and the server file's flight
        // section.
        Path config = HostConsole.configDir();
        assertTrue(Files.readString(config.resolve("oblenix-client.toml")).contains("layout = \"FULL\""));
        assertTrue(Files.readString(config.resolve("oblenix-server.toml")).contains("[flight]"));
    }

    /** Places an aircraft item on the block at x 63 z and boards it; returns its entity id. */
    private static String board(String item, int x, int z) {
        HostConsole.run("tp " + (x + 4) + " 64 " + z + " 0 0");
        // The output of give goes into out, so a failed match prints it too.
        String out = give(item) + HostConsole.run("useon " + x + " 63 " + z, "entities");
        // Builds the expected position text: for x 40 and z -40 it is "40.50 64.00 -39.50", since
        // z + 0.5 prints as -39.5 and gets a trailing 0.
        Matcher m = Pattern.compile("#(\\d+) oblenix:" + item + " at " + x + ".50 64.00 " + (z + 0.5) + "0").matcher(out);
        assertTrue(m.find(), out);
        HostConsole.run("interact " + m.group(1));
        return m.group(1);
    }

    /** Gives one item and holds the hotbar slot it went to. */
    private static String give(String item) {
        String out = HostConsole.run("give oblenix:" + item, "player");
        // Only a stack of exactly one in a single-digit slot matches, and the first such slot is
        // held.
        Matcher slot = Pattern.compile("\\[(\\d)] 1 [^\\[]*\\(oblenix:" + item + "\\)").matcher(out);
        assertTrue(slot.find(), out);
        return out + HostConsole.run("hold " + slot.group(1));
    }

    /** The count of non-text draws in the last printed frame. */
    private static String draws(String out) {
        Matcher m = Pattern.compile("text rows, (\\d+) other draws").matcher(out);
        String last = null;
        while (m.find()) last = m.group(1);
        assertTrue(last != null, out);
        return last;
    }

    private static void getOut() {
        // A shift tap and two ticks climb the player out of the aircraft.
        HostConsole.run("key lshift tap", "tick 2");
    }

    /** Clicks the open screen's cycle button {@code name} until it reads {@code label} (at most 5 clicks). */
    private static String cycle(String name, String label) {
        String out = HostConsole.run("screen");
        // Stops at the label or after five clicks and returns the last screen print; nothing fails
        // here if the label never appears.
        for (int i = 0; i < 5 && !out.contains("\"" + name + ": " + label + "\""); i++) out = HostConsole.run("click " + name, "screen");
        return out;
    }

    @Test
    void quickSettingsSaveClientConfig() throws Exception {
        board("f16_fighting_falcon", 40, -40);
        String out = HostConsole.run("key K tap", "tick", "screen");
        assertTrue(out.contains("screen \"Quick Settings\"") && out.contains("\"Invert Pitch: OFF\""), out);
        // Done closes the screen, the HUD speed reads MPH, and the choice is written to the client
        // file.
        out = cycle("Speed Unit", "MPH") + HostConsole.run("click Done", "screen", "hud");
        assertTrue(out.contains("no screen open") && out.contains(": MPH | ALT M"), out);
        assertTrue(Files.readString(HostConsole.configDir().resolve("oblenix-client.toml")).contains("speedUnit = \"MPH\""));
        out = HostConsole.run("key K tap", "tick") + cycle("Speed Unit", "KM/H") + HostConsole.run("click Done", "hud");
        assertTrue(out.contains(": KM/H | ALT M"), out);
        // The file stores the value as KMH while the button shows KM/H.
        assertTrue(Files.readString(HostConsole.configDir().resolve("oblenix-client.toml")).contains("speedUnit = \"KMH\""));
        // Flight style: the custom model's sliders work only with the CUSTOM style.
        out = HostConsole.run("key K tap", "tick", "click Flight Style", "screen");
        assertTrue(out.contains("screen \"Flight Style\"") && out.contains("\"Rotation Rate: 1.00\" at 11,108 inactive"), out);
        out = cycle("Style", "Custom");
        // The line ending right after the position means the slider is no longer inactive.
        assertTrue(out.contains("\"Rotation Rate: 1.00\" at 11,108\n"), out);
        out = cycle("Style", "Classic") + HostConsole.run("click Done", "click Loadout", "click #1 Left", "screen");
        // Back on Classic the slider is inactive again, and one click on the loadout slot changes
        // #1 Left to a radar missile.
        assertTrue(out.contains("\"Rotation Rate: 1.00\" at 11,108 inactive") && out.contains("now \"#1 Left 56: Radar Missile\""), out);
        HostConsole.run("click #1 Left", "key escape tap", "key escape tap");
        getOut();
    }

    @Test
    void hudLayoutKeyCyclesAndVanillaHotbarHides() {
        board("f22_raptor", 40, -50);
        String out = HostConsole.run("hud");
        // With the full flight HUD, the vanilla bar's HP 20 is not drawn.
        assertTrue(out.contains("THR |") && !out.contains("HP 20"), out);
        // The layout key steps from full to compact, then off, then back to full.
        out = HostConsole.run("key hud_layout tap", "tick", "hud");
        assertTrue(out.contains("[action bar] HUD: compact") && !out.contains("THR |") && !out.contains("HP 20"), out);
        // Off: the flight HUD is gone and the vanilla hotbar comes back.
        out = HostConsole.run("key hud_layout tap", "tick", "hud");
        assertTrue(out.contains("[action bar] HUD: off") && !out.contains("GUN") && out.contains("HP 20"), out);
        out = HostConsole.run("key hud_layout tap", "tick", "hud");
        assertTrue(out.contains("[action bar] HUD: full") && out.contains("THR |"), out);
        getOut();
    }

    @Test
    void noClimbingOutWhileRolling() {
        String jet = board("f16_fighting_falcon", 40, 100);
        String out = HostConsole.run("key throttle_up down", "tick 70", "key throttle_up up", "key lshift down", "tick 2",
                "key lshift up", "entities");
        // Seventy ticks of throttle have the jet rolling, so shift is refused and the player still
        // rides it.
        assertTrue(out.contains("You can't climb out in flight") && out.contains("riding #" + jet), out);
        // Nor is the loadout changed on the move.
        out = HostConsole.run("key K tap", "tick", "click Loadout", "click #1 Left", "tick", "key escape tap", "click Loadout",
                "screen", "key escape tap", "key escape tap");
        // The slot still shows the IR missile, so the click made while moving changed nothing.
        assertTrue(out.contains("Change the loadout on the ground.") && out.contains("[Button] \"#1 Left 56: IR Missile\""), out);
        // Sixty ticks of throttle down bring the jet to a stop, after which shift gets the player
        // out.
        out = HostConsole.run("key throttle_down down", "tick 60", "key throttle_down up", "key lshift tap", "tick 2", "entities");
        assertFalse(out.contains("riding #" + jet), out);
    }

    @Test
    void screensOpenFromItemsBlocksAndKeys() {
        String out = HostConsole.run("tp 30 64 -80") + give("pilot_manual") + HostConsole.run("use", "screen", "click >", "screen");
        // The manual opens on page 1 of 48, and > turns it to page 2.
        assertTrue(out.contains("screen \"Pilot's Manual\"") && out.contains("Welcome, Pilot | 1/48") && out.contains("| 2/48"), out);
        HostConsole.run("key escape tap");
        // The table is placed at 30 63 -84 and opened from its top; Craft is clicked with nothing
        // to craft from.
        out = give("armament_table") + HostConsole.run("useon 30 63 -84", "useon 30 64 -84", "screen", "click Craft");
        // No materials: the craft button stays inactive.
        assertTrue(out.contains("screen \"Armament Table\"") && out.contains("Inventory") && out.contains("not taken: inactive"), out);
        HostConsole.run("key escape tap");
        out = give("command_console") + HostConsole.run("useon 26 63 -80", "entities");
        Matcher console = Pattern.compile("#(\\d+) oblenix:command_console at 26.50").matcher(out);
        assertTrue(console.find(), out);
        out = HostConsole.run("interact " + console.group(1), "screen", "key escape tap");
        // Interacting with the placed console opens its radar scope, which shows no signal here.
        assertTrue(out.contains("screen \"Radar Scope\"") && out.contains("NO SIGNAL"), out);
        // The gear menu needs a suit: without one the key does nothing.
        out = HostConsole.run("key pilot_gear tap", "tick", "screen");
        assertTrue(out.contains("no screen open"), out);
        // After the suit is used, the gear key opens the Pilot Gear screen.
        out = give("survival_suit") + HostConsole.run("use", "key pilot_gear tap", "tick", "screen", "key escape tap");
        assertTrue(out.contains("screen \"Pilot Gear\"") && out.contains("Pockets"), out);
    }

    @Test
    void vintageProfileAndTargetingPod() {
        board("p51_mustang", 40, -120);
        String out = HostConsole.run("hud");
        // A propeller aircraft gets the vintage gauges: RPM and heading, and no M 0.00 field.
        assertTrue(out.contains("RPM") && out.contains("HDG") && !out.contains("M 0.00"), out);
        getOut();
        board("f22_raptor", 40, -140);
        out = HostConsole.run("key sonar tap", "tick", "hud");
        // Each sonar key tap steps the pod: on at 3x, then 8x, then off, when THR returns.
        assertTrue(out.contains("Targeting pod on, 3x zoom.") && out.contains("Pod key: zoom / off") && !out.contains("THR |"), out);
        out = HostConsole.run("key sonar tap", "tick", "key sonar tap", "tick", "hud");
        assertTrue(out.contains("8x zoom") && out.contains("Targeting pod off.") && out.contains("THR |"), out);
        getOut();
    }

    @Test
    void navalHelmDisplay() {
        String out = HostConsole.run("tp 60 63 40 -90 80") + give("arleigh_burke") + HostConsole.run("use", "entities");
        Matcher ship = Pattern.compile("#(\\d+) oblenix:arleigh_burke").matcher(out);
        assertTrue(ship.find(), out);
        out = HostConsole.run("interact " + ship.group(1), "player");
        // The player arrives below decks at a whole-block height, which is matched as an integer
        // before .00.
        Matcher below = Pattern.compile("at (\\S+) (\\d+)\\.00 (\\S+) .* in oblenix:interiors").matcher(out);
        assertTrue(below.find(), out);
        int x = (int) Math.floor(Double.parseDouble(below.group(1))), y = Integer.parseInt(below.group(2));
        int z = (int) Math.floor(Double.parseDouble(below.group(3)));
        // Below decks there is no sky: the worn helmet's goggles tint the screen until raised (key O).
        String dark = draws(HostConsole.run("hud"));
        out = give("flight_helmet") + HostConsole.run("use", "tick 5", "hud");
        // The draw count with the helmet on must exceed the bare count taken before.
        assertTrue(Integer.parseInt(draws(out)) > Integer.parseInt(dark), out);
        out = HostConsole.run("key night_vision tap", "tick", "hud");
        // Raising the goggles brings the count back to exactly the bare value.
        assertTrue(out.contains("Night vision off.") && draws(out).equals(dark), out);
        // The helm stands 41 blocks forward of the ladder the player arrives at.
        out = HostConsole.run("useon " + (x - 41) + " " + y + " " + (z - 1), "tick 5", "hud");
        // The bridge display shows the ship class, the telegraph and a STOP setting.
        assertTrue(out.contains("DDG-51 | BRIDGE") && out.contains("> STOP") && out.contains("TELEGRAPH"), out);
        // Leaving the helm goes back below decks; the hatch above the ladder climbs out onto the ship.
        out = HostConsole.run("key lshift tap", "tick 2", "useon " + (x + 1) + " " + (y + 4) + " " + (z - 1), "tick", "tp 44 64 40",
                "player");
        assertTrue(out.contains("in minecraft:overworld"), out);
    }

    @Test
    void arcadeLines() {
        String out = HostConsole.run("tp 44 64 -160 0 0", "/f22 race");
        // Racing needs a ridden aircraft, so the first /f22 race is refused.
        assertTrue(out.contains("You need to be flying an aircraft to race."), out);
        board("f22_raptor", 40, -160);
        // Each arcade mode is started, read on the HUD after a few ticks and stopped before the
        // next one.
        out = HostConsole.run("/f22 race", "tick 5", "hud", "/f22 race stop");
        assertTrue(out.contains("Ring 1/12  Time --:--.-  Best -"), out);
        out = HostConsole.run("/f22 waves", "tick 30", "hud", "/f22 waves stop");
        assertTrue(out.contains("Wave 1 in 9s  Score 0"), out);
        out = HostConsole.run("/f22 teams join red", "/f22 teams start", "tick 20", "hud", "/f22 teams stop", "/f22 teams leave");
        assertTrue(out.contains("Red 0  Blue 0  Limit 10  You: Red"), out);
        getOut();
    }

    @Test
    void rearSeatStationOnTheRescueFlight() {
        // The 750 ticks give the rescue helicopter time to land before its id is read.
        String out = HostConsole.run("tp 44 64 -200 0 0", "/f22 rescue", "tick 750", "entities");
        Matcher helo = Pattern.compile("#(\\d+) oblenix:uh60_black_hawk").matcher(out);
        assertTrue(out.contains("The rescue helicopter has landed") && helo.find(), out);
        out = HostConsole.run("interact " + helo.group(1), "tick 5", "hud");
        // Boarding the landed helicopter puts the player at the rear station, whose display shows
        // launch controls and no zero-throttle readout.
        assertTrue(out.contains("RIO  UH-60L  TID") && out.contains("Mouse 1: LAUNCH") && !out.contains("THR |   0%"), out);
        HostConsole.run("tp 44 64 -200");
    }
}
