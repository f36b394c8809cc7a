/*
 * Exercises the mod's blocks through the host console as a player would. Each test teleports to
 * its own coordinates, places blocks from the hotbar, uses them and asserts on the printed chat,
 * screen, sound, particle and entity text. The helpers find hotbar slots and entity ids by
 * matching the player and entity printouts, and count how often a text occurs. The world persists
 * across run calls, so ids and block positions carry from one step to the next.
 */
package com.oblenix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.oblenix.HostConsole;

/** The mod's blocks as a player places and uses them: each test on its own spot of the map. */
class BlockJobsTest {

    private static String run(String... lines) {
        return HostConsole.run(lines);
    }

    /** The last id of an entity of this type in the host's entity list. */
    private static String id(String type) {
        // Scans the whole entity list and keeps the last match, so with several entities of a type
        // the one listed last wins; returns null when none is listed.
        Matcher m = Pattern.compile("#(\\d+) oblenix:" + type + " ").matcher(run("entities"));
        String id = null;
        while (m.find()) id = m.group(1);
        return id;
    }

    /** Gives the items and selects the hotbar slot they went to. */
    private static String hold(String item, int n) {
        run("give " + item + " " + n);
        // Matches an inventory line of the form [slot] count name (id); the single \d limits it to
        // slots 0 to 9, and the first such slot is held.
        Matcher m = Pattern.compile("\\[(\\d)\\] \\d+ [^\\[]*\\(" + item + "\\)").matcher(run("player"));
        assertTrue(m.find(), item);
        return run("hold " + m.group(1));
    }

    /** Selects an empty hotbar slot. */
    private static void emptyHand() {
        String inventory = run("player");
        int slot = 0;
        while (inventory.contains("[" + slot + "] ")) slot++;
        run("hold " + slot);
    }

    private static int count(String out, String text) {
        // A limit of -1 keeps trailing empty parts, so a text at the very end still counts:
        // splitting "a,b," on "," gives three parts, so the count is 2.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void workbenchStationsCraftOneAndAll() {
        run("tp 0.5 64 -95.5");
        hold("oblenix:armament_table", 1);
        run("useon 0 63 -100");
        hold("oblenix:fuel_refinery", 1);
        run("useon 2 63 -100");
        hold("oblenix:aircraft_assembly_table", 1);
        run("useon 4 63 -100");
        String out = run("useon 4 64 -100", "screen", "key escape tap");
        assertTrue(out.contains("screen \"Aircraft Assembly Table\"") && out.contains("A-10C Thunderbolt"), out);
        out = run("give minecraft:iron_ingot 13", "give oblenix:pyrotechnic_compound 9", "useon 0 64 -100", "screen");
        assertTrue(out.contains("screen \"Armament Table\""), out);
        assertTrue(out.contains("items: Bomb at ") && out.contains("Torpedo at "), out);
        assertTrue(out.contains("13/4 | 9/3"), out);
        out = run("click Craft", "tick", "key lshift down", "click Craft", "key lshift up", "tick", "player", "screen");
        // 13 iron and 9 compound at 4 and 3 per bomb: one click makes one bomb (leaving 9 iron and
        // 6 compound), and the shift-click makes the two more the compound allows, leaving 1 iron
        // and no compound.
        assertTrue(out.contains(" 1 Iron Ingot (minecraft:iron_ingot)") && out.contains("3 Bomb (oblenix:bomb)"), out);
        assertFalse(out.contains("Pyrotechnic Compound ("), out);
        assertTrue(out.contains("1/4 | 0/3") && out.contains("[Button] \"Craft\" at 281,30 inactive"), out);

        // The refinery: water buckets turn into jet fuel and leave their buckets.
        out = run("key escape tap", "give minecraft:iron_ingot 1", "give minecraft:water_bucket 2", "give minecraft:coal 6",
                "useon 2 64 -100", "screen");
        Matcher jetFuel = Pattern.compile("Jet Fuel at (\\d+),(\\d+)").matcher(out);
        assertTrue(out.contains("screen \"Fuel Refinery\"") && jetFuel.find(), out);
        // Clicks 8 pixels right and down from the printed position of the Jet Fuel entry to select
        // that recipe.
        out = run("click " + (Integer.parseInt(jetFuel.group(1)) + 8) + " " + (Integer.parseInt(jetFuel.group(2)) + 8),
                "tick", "screen", "key lshift down", "click Craft", "key lshift up", "tick", "player", "key escape tap");
        // After selection the screen shows two water buckets against one needed and six coal
        // against three; the shift-craft then uses up the water, coal and iron and hands back the
        // empty buckets.
        assertTrue(out.contains("y 31: Jet Fuel") && out.contains("2/1 | 6/3"), out);
        assertTrue(out.contains("Jet Fuel (oblenix:jet_fuel)") && out.contains("Bucket (minecraft:bucket)")
                && !out.contains("iron_ingot (") && !out.contains("water_bucket (") && !out.contains("coal ("), out);

        // Only the refinery smokes and flickers.
        out = run("tick 60", "particles");
        assertTrue(out.contains("client level: minecraft:smoke") && out.contains("client level: minecraft:small_flame"), out);
    }

    @Test
    void catapultHoldsAndLaunchesWithTheDeflectorBehind() {
        run("tp 30.5 64 12.5 180 0");
        hold("oblenix:catapult_track", 8);
        for (int z = 3; z <= 10; z++) run("useon 30 63 " + z);
        hold("oblenix:jet_blast_deflector", 2);
        // The deflectors are placed from yaw 180 and from yaw 0, which the later state print shows
        // as facing north and facing south.
        run("useon 30 63 18", "tp 30.5 64 12.5 0 0", "useon 31 63 19", "tp 40.5 64 30.5 180 0");
        hold("oblenix:f18_super_hornet", 1);
        run("useon 30 64 10", "sounds");
        emptyHand();
        String jet = id("f18_super_hornet");
        String out = run("useon 30 64 10", "useon 30 64 18", "useon 31 64 19", "interact " + jet, "tick 25", "hud", "sounds");
        assertTrue(out.contains("catapult_track}[facing=north]") && out.contains("jet_blast_deflector}[facing=north,open=false]")
                && out.contains("jet_blast_deflector}[facing=south,open=false]"), out);
        assertTrue(out.contains("CAT HOOKED - MIL POWER TO LAUNCH"), out);
        assertEquals(1, count(out, "minecraft:block.piston.extend"), out);
        out = run("key throttle_up down", "tick 120", "key throttle_up up", "sounds", "entities");
        assertTrue(out.contains("oblenix:catapult_launch"), out);
        Matcher at = Pattern.compile("#" + jet + " oblenix:f18_super_hornet at \\S+ \\S+ (\\S+) speed ([\\d.]+)").matcher(out);
        // A z below -20 means the jet moved more than 30 blocks north of its z 10 spot, and speed
        // above 15 m/s that it is still under way.
        assertTrue(at.find() && Double.parseDouble(at.group(1)) < -20 && Double.parseDouble(at.group(2)) > 15, out);
        // Appending keeps the launch output in the text checked below; no "vehicle #" in the
        // player print means the pilot is no longer riding.
        out += run("key eject tap", "tick 20", "tp 30.5 64 25.5", "tick 40", "sounds", "useon 30 64 18", "player");
        assertTrue(out.contains("minecraft:block.piston.contract") && out.contains("[facing=north,open=false]")
                && !out.contains("vehicle #"), out);
    }

    @Test
    void wiresAndDeckLinesFollowThePlacersFacing() {
        run("tp -20.5 64 -20.5 180 0");
        hold("oblenix:arresting_wire", 2);
        run("useon -20 63 -22", "tp -20.5 64 -20.5 -90 0", "useon -20 63 -24");
        hold("oblenix:deck_line_yellow", 2);
        run("useon -22 63 -24", "tp -20.5 64 -20.5 180 0", "useon -22 63 -22");
        emptyHand();
        // Yaw 180 gives the wire axis x but the deck line axis z, and yaw -90 gives the reverse,
        // so for one facing the two blocks run crosswise.
        String out = run("useon -20 64 -22", "useon -22 64 -22", "useon -20 64 -24", "useon -22 64 -24");
        assertTrue(out.contains("-20 64 -22 up (Block{oblenix:arresting_wire}[axis=x])")
                && out.contains("-22 64 -22 up (Block{oblenix:deck_line_yellow}[axis=z])")
                && out.contains("-20 64 -24 up (Block{oblenix:arresting_wire}[axis=z])")
                && out.contains("-22 64 -24 up (Block{oblenix:deck_line_yellow}[axis=x])"), out);
    }

    @Test
    void elevatorLinksAndMovesItsPlatform() {
        run("tp 44.5 64 21.5");
        hold("oblenix:elevator_platform", 9);
        // Builds a 3 × 3 platform at y 63, covering x 48 to 50 and z 20 to 22.
        for (int z = 20; z <= 22; z++) for (int x = 48; x <= 50; x++) run("useon " + x + " 63 " + z + " east");
        hold("oblenix:elevator_control", 3);
        // The control at 20 63 40 is away from the platform and is refused. The one at 47 63 21
        // borders it and links. The one at 40 63 21, used after, links as its remote, and its
        // second use 10 ticks later finds the car already moving.
        String out = run("useon 20 63 40", "useon 20 64 40", "useon 47 63 21", "useon 40 63 21",
                "useon 47 64 21", "useon 40 64 21", "tick 10", "useon 40 64 21");
        assertTrue(out.contains("This elevator is not linked to a platform."), out);
        // The 23 blocks of travel run from the platform's y 63 down to y 40, where the platform is
        // found after 70 ticks.
        assertTrue(out.contains("Elevator linked: 3 × 3 platform, 23 blocks of travel.") && out.contains("Elevator going down."), out);
        assertTrue(out.contains("Linked as a remote for the elevator at 47, 64, 21.")
                && out.contains("The elevator is already moving."), out);
        out = run("tick 70", "useon 50 40 21", "useon 50 62 21", "useon 40 64 21", "tick 70", "useon 50 63 21");
        // After the descent, 50 40 21 holds the platform and 50 62 21 holds water; the remote then
        // sends the platform back to y 63.
        assertTrue(out.contains("useon 50 40 21 up (Block{oblenix:elevator_platform})")
                && out.contains("useon 50 62 21 up (Block{minecraft:water})") && out.contains("Elevator going up.")
                && out.contains("useon 50 63 21 up (Block{oblenix:elevator_platform})"), out);
    }

    @Test
    void radioCallsInAFlightAndTheSamSiteEngagesIt() {
        run("tp -17.5 64 599.5");
        hold("oblenix:sam_site", 1);
        String out = run("useon -20 63 600", "useon -20 64 600");
        assertTrue(out.contains("SAM site: 4/4 missiles, health 6/6."), out);
        hold("oblenix:tactical_radio", 2);
        // With shift held, the second radio goes on top of the first, which then lacks open sky.
        // The top radio's three uses go on, off, on, hence two "on" messages.
        out = run("useon -16 63 600", "key lshift down", "tick", "useon -16 64 600", "key lshift up", "tick",
                "useon -16 64 600", "useon -16 65 600", "useon -16 65 600", "useon -16 65 600");
        assertTrue(out.contains("The radio needs open sky above it."), out);
        assertTrue(out.contains("[lit=true]): client SUCCESS") && out.contains("Tactical radio off."), out);
        assertEquals(2, count(out, "Tactical radio on: enemy flights will be called in."), out);
        out = run("tick 500");
        // Polls in 50-tick steps, at most 20 times, until a missile-launch sound shows the SAM has
        // engaged.
        for (int i = 0; i < 20 && !out.contains("missile_launch"); i++) out += run("tick 50", "sounds");
        assertTrue(out.contains("AWACS: 2 bandits, Su-27"), out);
        out = run("useon -20 64 600", "useon -16 65 600");
        // One missile fired leaves 3 of 4, and the radio's next use turns it off.
        assertTrue(out.contains("SAM site: 3/4 missiles, health ") && out.contains("Tactical radio off."), out);
    }

    @Test
    void fuelPumpFillsAndPumpsIntoAParkedJet() {
        run("tp 27.5 64 -18.5");
        hold("oblenix:fuel_pump", 1);
        run("useon 30 63 -20");
        hold("oblenix:f16_fighting_falcon", 1);
        run("useon 24 63 -24", "tick 5");
        hold("minecraft:lava_bucket", 1);
        String out = run("useon 30 64 -20");
        hold("oblenix:jet_fuel", 3);
        // The lava bucket raised the pump to 1.5 loads and kept its bucket; one jet fuel from the
        // stack of three adds 1 load, giving 2.5.
        out += run("useon 30 64 -20");
        emptyHand();
        out += run("useon 30 64 -20", "useon 30 64 -20", "player");
        assertTrue(out.contains("Fuel pump: 1.5 of 20 loads of fuel.") && out.contains("Fuel pump: 2.5 of 20 loads of fuel."), out);
        assertTrue(out.contains(" 2 Jet Fuel") && out.contains(" 1 Bucket (minecraft:bucket)"), out);
        // Taking the nozzle and using the pump with it again hangs it up.
        assertTrue(out.contains("Nozzle in hand: use it on a parked aircraft.") && !out.contains("Fuel Nozzle ("), out);
        String jet = id("f16_fighting_falcon");
        out = run("useon 30 64 -20", "interact " + jet, "player", "tick 100", "sounds");
        assertTrue(out.contains("Nozzle plugged in: refuelling.") && !out.contains("Fuel Nozzle ("), out);
        hold("minecraft:bucket", 0);
        out = run("useon 30 64 -20");
        // With 1.2 left, 1.3 loads went into the jet from the 2.5 in the pump.
        assertTrue(out.contains("Fuel pump: 1.2 of 20"), out);
        emptyHand();
        out = run("interact " + jet, "hud", "key lshift tap", "tick");
        assertTrue(out.contains("FUEL |  81%"), out);
        // A refill that would overflow the 20-load tank is refused whole.
        out = "";
        // The output of hold is kept so the last line can be checked. From 1.2, eighteen single
        // loads reach 19.2, and the nineteenth would make 20.2, so it is refused.
        for (int i = 0; i < 19; i++) out += hold("oblenix:jet_fuel", 1) + run("useon 30 64 -20");
        assertTrue(out.contains("Fuel pump: 19.2 of 20 loads of fuel.") && out.endsWith("[action bar] The pump is full.\n"), out);
    }

    @Test
    void landingLensShowsBallAndLineupOnTheHud() {
        // Spawns a carrier at 100 62 0 heading north, then a jet airborne south of it at x 151
        // with yaw 171.
        String out = run("/oblenix carrier 100 62 0 north", "tick 60", "tp 151 -24 295 171 0",
                "/oblenix airborne f18_super_hornet", "tick 2", "hud");
        assertTrue(out.contains("The carrier is ready."), out);
        // 350 m out at the spawn, and two ticks of flight closer.
        assertTrue(out.contains("BALL") && out.contains("LINEUP") && out.contains("348m"), out);
        // Forty blocks further east, at x 191, the lineup cue reads < LEFT; the pilot then ejects
        // and is teleported to land to show no longer riding.
        out = run("tp 191 -24 295 171 0", "/oblenix airborne f18_super_hornet", "tick 2", "hud", "key eject tap", "tick 20",
                "tp 40.5 64 40.5", "tick", "player");
        assertTrue(out.contains("BALL") && out.contains("< LEFT") && !out.contains("vehicle #"), out);
    }

    @Test
    void interiorStationsClimbOutTakeTheConnAndOpenTheHold() {
        run("tp -30.5 64 -45.5");
        hold("oblenix:c130_hercules", 1);
        run("useon -30 63 -60", "tick 5");
        emptyHand();
        String out = run("/oblenix interior");
        assertTrue(out.contains("closed"), out);
        // The gear key lowers the ramp, and shift then sends the player below decks.
        out = run("interact " + id("c130_hercules"), "key landing_gear tap", "key lshift tap", "tick 5", "/oblenix interior",
                "player");
        Matcher spawn = Pattern.compile("player #\\d+ minecraft:player at (\\S+) (\\S+) (\\S+) .* in oblenix:interiors")
                .matcher(out);
        assertTrue(out.contains("Ramp down.") && out.contains("You climb below decks.") && spawn.find(), out);
        // Station positions below are offsets from this arrival block: cargo at x-2 z-2, the exit
        // at x+2 one block up, and the cockpit at x-19 z-1 one block up.
        int x = (int) Math.floor(Double.parseDouble(spawn.group(1))), y = (int) Double.parseDouble(spawn.group(2));
        int z = (int) Math.floor(Double.parseDouble(spawn.group(3)));
        out = run("useon " + (x - 2) + " " + y + " " + (z - 2), "screen", "key escape tap");
        assertTrue(out.contains("station=cargo]") && out.contains("screen \"C-130H Cargo Hold\""), out);
        out = run("useon " + (x + 2) + " " + (y + 1) + " " + z, "player");
        assertTrue(out.contains("speed") && out.contains("in minecraft:overworld"), out);
        out = run("/oblenix interior", "useon " + (x - 19) + " " + (y + 1) + " " + (z - 1), "tick 5", "player");
        assertTrue(out.contains("  vehicle #"), out);
        // After taking the cockpit, shift leaves it, and the exit station again puts the player in
        // the overworld.
        out = run("key lshift tap", "tick 5", "useon " + (x + 2) + " " + (y + 1) + " " + z, "player");
        assertTrue(out.contains("in minecraft:overworld"), out);
    }

    @Test
    void samSiteIsDestroyedByCannonFire() {
        run("tp 10.5 64 -55.5 180 0");
        hold("oblenix:catapult_track", 1);
        run("useon 9 63 -68");
        hold("oblenix:sam_site", 1);
        run("useon 9 64 -68");
        hold("oblenix:f16_fighting_falcon", 1);
        run("useon 10 63 -60", "tick 5");
        String jet = id("f16_fighting_falcon");
        hold("oblenix:cannon_ammo", 16);
        run("interact " + jet);
        emptyHand();
        String out = run("interact " + jet, "tick 2", "key fire down", "tick 100", "key fire up", "key lshift tap", "tick 5",
                "sounds", "useon 9 65 -68", "player");
        // Air at 9 65 -68 and a catastrophic-explosion sound show the site destroyed; no "vehicle
        // #" shows the pilot climbed out.
        assertTrue(out.contains("oblenix:catastrophic_explosion") && out.contains("useon 9 65 -68 up (Block{minecraft:air})")
                && !out.contains("vehicle #"), out);
    }
}
