/*
 * Uses the mod's items as a player would, through HostConsole command lines, and checks the action
 * bar and chat text, entity listings, screens and rendering output. Most tests give an item and
 * hold it (take), place something at a block centre, read its entity id with id, then feed or
 * right-click it with "interact". Helpers parse the printed listings: hold finds an item's hotbar
 * slot, emptyHand finds a free one, slot turns a screen's slot row into click coordinates, and
 * drawn reads a vertex count from "render". The tests share one player and inventory, so some runs
 * end by teleporting back or dismounting.
 */
package com.oblenix.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.oblenix.HostConsole;

/** The mod's items as a player uses them: aircraft, carrier, hangar, ground-crew tools and supplies, pilot gear. */
class ItemJobsTest {

    private static String run(String... lines) {
        return HostConsole.run(lines);
    }

    /** Selects the hotbar slot holding the item. */
    private static void hold(String item) {
        // \d matches one digit, so only slots 0 to 9 are found; the item string goes into the
        // regex as given.
        Matcher m = Pattern.compile("\\[(\\d)] \\d+ [^\\[]*\\(" + item + "\\)").matcher(run("player"));
        assertTrue(m.find(), "no " + item + " in the hotbar");
        run("hold " + m.group(1));
    }

    /** Selects an empty hotbar slot. */
    private static void emptyHand() {
        String out = run("player");
        // The listing prints only occupied slots as "[n] ", so the first number missing is an
        // empty slot; if 0 and 1 are listed, slot ends at 2.
        int slot = 0;
        while (out.contains("[" + slot + "] ")) slot++;
        run("hold " + slot);
    }

    /** Gives one item and selects it. */
    private static void take(String item) {
        run("give " + item);
        hold(item);
    }

    /** "x y" of a slot the printed screen lists: {@code slot} holds a group for its x, e.g. "#0 x (\\d+)". */
    static String slot(String screen, String slot) {
        // [^\n]* keeps the match on one "slots at y" row. The caller's pattern supplies group 2,
        // the x, and the result is "x y". A row "slots at y 84: #0 x 8 ..." with "#0 x (\\d+)"
        // gives "8 84".
        Matcher m = Pattern.compile("slots at y (\\d+): [^\n]*" + slot).matcher(screen);
        assertTrue(m.find(), screen);
        return m.group(2) + " " + m.group(1);
    }

    /** The id of the entity of that type standing at that position. */
    private static String id(String type, String at) {
        String out = run("entities");
        Matcher m = Pattern.compile("#(\\d+) oblenix:" + type + " at " + at).matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    /** The vertices {@code render} printed for an item drawn in a display context. */
    private static int drawn(String out, String item, String context) {
        // The count comes from "render" output lines of the form "item <id> (<context>): N
        // vertices".
        Matcher m = Pattern.compile("item " + item + " \\(" + context + "\\): (\\d+) vertices").matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void heldAircraftAndMissileDrawThroughTheItemRenderer() {
        run("tp 40 64 270 0 0");
        take("oblenix:f22_raptor");
        String out = run("render");
        // A positive vertex count in the hand and in the GUI shows the held jet is drawn by the
        // item renderer.
        int jet = drawn(out, "oblenix:f22_raptor", "first_person_right_hand");
        assertTrue(jet > 0 && drawn(out, "oblenix:f22_raptor", "gui") > 0, out);
        // The held raptor is placed on the block at x 30, z 270, so the jet parks at 30.50 64.00
        // 270.50.
        run("useon 30 63 270", "tick 3");
        take("oblenix:radar_missile");
        // Drawn, then loaded into the parked jet: the hotbar is left as it was.
        out = run("render", "interact " + id("f22_raptor", "30.50 64.00 270.50"));
        int missile = drawn(out, "oblenix:radar_missile", "first_person_right_hand");
        // A count different from the jet's shows the missile has its own model, and the chat text
        // shows the interact fed it to the jet.
        assertTrue(missile > 0 && missile != jet && out.contains("Radar Missile loaded"), out);
    }

    @Test
    void aircraftParksOnABlockAndShipsLaunchOnWater() {
        run("tp 40 64 100 0 0");
        take("oblenix:f22_raptor");
        run("useon 30 63 100");
        id("f22_raptor", "30.50 64.00 100.50");
        take("oblenix:f16_fighting_falcon");
        // Two clicks aim at the same block: one parks the F-16 and the other is refused for lack
        // of room.
        String out = run("useon 30 63 110 west", "useon 30 63 110");
        assertTrue(out.contains("[action bar] Not enough room to place it here."), out);
        id("f16_fighting_falcon", "30.50 64.00 110.50");

        take("oblenix:arleigh_burke");
        // On land the ship use passes on the server and names water; near x 47.9 looking down it
        // reports too little open water.
        out = run("useon 30 63 120", "use", "tp 47.9 64 100 -90 50", "tick", "use");
        assertTrue(out.contains("server PASS\n[action bar] Ships must be launched on water."), out);
        assertTrue(out.contains("[action bar] Not enough open water here."), out);
        out = run("tp 80 64 200 -90 60", "tick", "use", "entities", "tp 40 64 100");
        assertTrue(out.contains("Destroyer (oblenix:arleigh_burke): client SUCCESS, server SUCCESS"), out);
        // The destroyer's x is accepted anywhere in 81.xx and its y anywhere in the 50s, with z
        // exactly 200.
        assertTrue(Pattern.compile("oblenix:arleigh_burke at 81\\.\\d+ 5\\d\\.\\d+ 200\\.00").matcher(out).find(), out);
    }

    @Test
    void suppliesAreFedToAParkedAircraft() {
        run("tp 40 64 130 0 0");
        take("oblenix:f22_raptor");
        run("useon 30 63 130", "tick 3");
        String jet = id("f22_raptor", "30.50 64.00 130.50");
        // The order matters: two IR missiles fill the jet's pair, so the third is refused; "50%"
        // later comes from the single jet fuel.
        String[][] feeds = {
                {"jet_fuel", "Refuelled"}, {"cannon_ammo", "Gun loaded: 120 rounds."},
                {"ir_missile", "IR Missile loaded: 1/2."}, {"ir_missile", "IR Missile loaded: 2/2."},
                {"ir_missile", "No room for that store."}, {"flare_cartridge", "Flares loaded: 12/24."},
                {"ejection_seat", "An ejection seat is already fitted."}, {"paint_kit", "Painted: Desert."},
                {"tow_bar", "Tow bar hooked up."}};
        for (String[] feed : feeds) {
            take("oblenix:" + feed[0]);
            // take has just given one of the item and held it, so this interact feeds exactly that
            // item to the jet.
            String out = run("interact " + jet);
            assertTrue(out.contains("[action bar] " + feed[1]), out);
        }
        Matcher towed = Pattern.compile("#" + jet + " oblenix:f22_raptor at \\S+ 64.00 ([\\d.]+) ")
                .matcher(run("tp 40 64 140", "tick 20", "entities"));
        // Placed at z 130.5, the jet is past z 132 after the player walks to z 140, so the tow bar
        // dragged it.
        assertTrue(towed.find() && Double.parseDouble(towed.group(1)) > 132, "not towed");
        assertTrue(run("interact " + jet).contains("[action bar] Tow released."));
        take("oblenix:maintenance_kit");
        // The first kit use finds nothing to fix; the attack damages the jet, so the second use
        // repairs it and uses up the kit.
        String out = run("interact " + jet, "attack " + jet, "tick", "interact " + jet, "player");
        assertTrue(out.contains("[action bar] No repairs needed.\n")
                && out.contains("[action bar] Repaired: airframe at 100%."), out);
        // No kit is left in the player listing.
        assertFalse(out.contains("(oblenix:maintenance_kit)"), out);
        // lshift is held across a tick so the next interact happens while sneaking, which prints
        // the jet's status instead of feeding it.
        run("key lshift down", "tick");
        out = run("interact " + jet);
        run("key lshift up", "tick");
        assertTrue(out.contains("[action bar] Fuel 50%, airframe 100%, gun 120, SRM 2, MRM 0, ejection seat: yes"), out);
    }

    @Test
    void wrenchRepairsOnlyADamagedParkedAircraft() {
        run("tp 40 64 150 0 0");
        take("oblenix:f16_fighting_falcon");
        run("useon 30 63 150");
        String jet = id("f16_fighting_falcon", "30.50 64.00 150.50");
        take("oblenix:repair_wrench");
        // The first wrench use comes before any tick and is refused; after 3 ticks the jet is
        // undamaged; after the attack it is repaired.
        String out = run("interact " + jet, "tick 3", "interact " + jet, "attack " + jet, "interact " + jet, "sounds");
        assertTrue(out.contains("[action bar] Park the aircraft and shut it down first."), out);
        assertTrue(out.contains("[action bar] Nothing to repair.\n"), out);
        assertTrue(out.contains("[action bar] Repaired: airframe at 100%."), out);
        // The sounds listing shows one wrench sound played at server level.
        assertTrue(out.contains("1 x server level: oblenix:repair_wrench"), out);
    }

    @Test
    void hangarPacksAnAircraftAndDeploysItWithItsState() {
        run("tp 40 64 170 0 0");
        take("oblenix:f22_raptor");
        run("useon 30 63 170", "tick 3");
        String jet = id("f22_raptor", "30.50 64.00 170.50");
        take("oblenix:f16_fighting_falcon");
        run("useon 20 63 170", "tick 3");
        String other = id("f16_fighting_falcon", "20.50 64.00 170.50");
        take("oblenix:jet_fuel");
        run("interact " + jet);
        take("oblenix:portable_hangar");
        // The empty hangar is used on the ground first, then it packs the raptor, then it refuses
        // the F-16 because it is full.
        String out = run("useon 30 63 180", "interact " + jet, "interact " + other);
        // Hovered in a workbench's inventory, the hangar's tooltip names what it holds.
        take("oblenix:armament_table");
        // The armament table is placed on the block at y 63, and the click at y 64 opens its
        // screen.
        String screen = run("useon 44 63 170", "useon 44 64 170", "screen");
        assertTrue(run("hover " + slot(screen, "x (\\d+): 1 Portable Hangar"), "screen", "key escape tap")
                .contains("| Holds: F-22A Raptor |"));
        hold("oblenix:portable_hangar");
        // += keeps the earlier messages, so the asserts below check both runs together.
        out += run("useon 30 63 180", "tick 3");
        assertTrue(out.contains("[action bar] The hangar is empty."), out);
        assertTrue(out.contains("[action bar] Aircraft packed into the hangar."), out);
        assertTrue(out.contains("[action bar] The hangar already holds an aircraft."), out);
        assertTrue(out.contains("[action bar] Aircraft deployed."), out);
        String deployed = id("f22_raptor", "30.50 64.00 180.50");
        // The packed jet's old id is gone; the deployed raptor is a new entity.
        assertFalse(run("entities").contains("#" + jet + " "));
        emptyHand();
        run("key lshift down", "tick");
        out = run("interact " + deployed);
        run("key lshift up", "tick");
        // Fuel 50% is the jet fuel given before packing, so the hangar carried the aircraft's
        // state.
        assertTrue(out.contains("[action bar] Fuel 50%"), out);
    }

    @Test
    void fuelNozzleFromAPumpRefuelsAnAircraft() {
        run("tp 23 64 194 0 0");
        take("oblenix:fuel_pump");
        run("useon 20 63 190");
        run("give oblenix:jet_fuel 2");
        hold("oblenix:jet_fuel");
        // The two loads fed to the pump show as 2.0 of 20.
        String out = run("useon 20 64 190", "useon 20 64 190");
        assertTrue(out.contains("[action bar] Fuel pump: 2.0 of 20 loads of fuel."), out);
        take("oblenix:f22_raptor");
        run("useon 26 63 190", "tick 3");
        String jet = id("f22_raptor", "26.50 64.00 190.50");
        emptyHand();
        // An empty hand takes the nozzle from the pump, plugs it into the jet, and refuels it for
        // 100 ticks before the sneaking status read.
        out = run("useon 20 64 190", "interact " + jet, "tick 100", "key lshift down", "tick", "interact " + jet);
        run("key lshift up", "tick");
        assertTrue(out.contains("[action bar] Nozzle in hand: use it on a parked aircraft."), out);
        assertTrue(out.contains("[action bar] Nozzle plugged in: refuelling."), out);
        assertTrue(out.contains("[action bar] Fuel 58%"), out);
    }

    @Test
    void deployableCarrierBuildsAtSeaOnly() {
        run("tp 40 64 220 0 0");
        take("oblenix:deployable_carrier");
        String out = run("use");
        assertTrue(out.contains("client FAIL, server FAIL\n[action bar] The carrier needs open water."), out);
        // Looking north and down from x 120, the carrier has water to build on, so the item is
        // consumed.
        out = run("tp 120 64 100.5 180 60", "tick", "use");
        assertTrue(out.contains("server CONSUME\n[action bar] Deploying the carrier..."), out);
        take("oblenix:deployable_carrier");
        // A second carrier is refused while the first is still building; after 100 ticks the first
        // is ready.
        out = run("use", "tick 100");
        assertTrue(out.contains("[action bar] A carrier is already being built."), out);
        assertTrue(out.contains("[action bar] The carrier is ready."), out);
        // Once the first carrier is ready, another is accepted at x 200.
        out = run("tp 200 64 100.5 180 60", "tick", "use", "tick 100", "tp 40 64 220");
        assertTrue(out.contains("server CONSUME"), out);
    }

    @Test
    void equipmentItemsPlaceGroundEquipment() {
        run("tp 40 64 240 0 0");
        take("oblenix:patriot_launcher");
        run("useon 30 63 240");
        take("oblenix:ciws");
        run("useon 20 63 240");
        id("patriot_launcher", "30.50 64.00 240.50");
        id("ciws", "20.50 64.00 240.50");
    }

    @Test
    void creativeTabListsTheModsItems() {
        String out = run("tab oblenix:main");
        assertTrue(out.contains("tab \"Oblenix Aviation\" (") && out.contains("items):\n  1 Aircraft Assembly Table (")
                && out.contains("  1 Naval Landing Gear (oblenix:naval_landing_gear)\n"), out);
    }

    @Test
    void pilotManualOpensItsScreen() {
        run("tp 40 64 250 0 0");
        take("oblenix:pilot_manual");
        // The ">" click turns to page 2 of 48; the last "screen" line after escape shows nothing
        // open.
        String out = run("use", "screen", "click >", "screen", "key escape tap", "screen");
        assertTrue(out.contains("screen \"Pilot's Manual\" (PilotManualScreen)"), out);
        assertTrue(out.contains("Welcome, Pilot | 1/48") && out.contains("| 2/48"), out);
        assertTrue(out.endsWith("no screen open\n"), out);
    }

    @Test
    void signalFlareCallsOneRescueFlight() {
        run("tp 40 64 260 0 0");
        run("give oblenix:signal_flare 2");
        hold("oblenix:signal_flare");
        // The second flare use is refused while the first flight is inbound.
        String out = run("use", "tick", "use", "entities");
        assertTrue(out.contains("[chat] Rescue flight inbound"), out);
        assertTrue(out.contains("[chat] A rescue flight is already on its way."), out);
        assertTrue(out.contains("oblenix:uh60_black_hawk"), out);
        take("oblenix:f16_fighting_falcon");
        run("useon 30 63 260", "tick");
        String jet = id("f16_fighting_falcon", "30.50 64.00 260.50");
        emptyHand();
        run("interact " + jet);
        // Riding aborts the inbound flight.
        run("tick 3", "key lshift tap", "tick");
    }

    @Test
    void pilotGearWorksWhenWorn() {
        run("tp 0 64 -60 0 0", "tick");
        // With no survival suit worn, the pilot gear key opens no screen.
        String out = run("key pilot_gear tap", "tick", "screen");
        assertTrue(out.contains("no screen open"), out);
        take("oblenix:flight_helmet");
        // use wears the helmet; the two night vision taps switch it off and on again.
        out = run("use", "tick 6", "player", "key night_vision tap", "tick 6", "player", "key night_vision tap", "tick 6");
        assertTrue(out.contains("effects: [night_vision x 1"), out);
        assertTrue(out.contains("[action bar] Night vision off."), out);
        assertTrue(out.contains("[action bar] Night vision on."), out);

        take("oblenix:anti_g_suit");
        run("use");
        take("oblenix:f16_fighting_falcon");
        run("useon 30 63 -60", "tick 2");
        String jet = id("f16_fighting_falcon", "30.50 64.00 -59.50");
        emptyHand();
        out = run("interact " + jet, "tick 2", "hud", "key lshift tap", "tick");
        assertTrue(out.contains("GSUIT | MASK"), out);

        take("oblenix:survival_suit");
        // With the survival suit on, the pilot gear key opens its screen, and the screen text
        // gives the slot coordinates used next.
        out = run("use", "give oblenix:pilot_radio", "give oblenix:nav_kit", "key pilot_gear tap", "tick", "screen");
        assertTrue(out.contains("screen \"Pilot Gear\" (PilotGearScreen)"), out);
        // The radio picked up and put in the first gear slot, the nav kit shift-clicked in: the suit keeps both when closed.
        out = run("click " + slot(out, "x (\\d+): 1 Survival Radio"), "click " + slot(out, "#0 x (\\d+)"), "key lshift down",
                "click " + slot(out, "x (\\d+): 1 Navigation Kit"), "key lshift up", "key escape tap", "tick", "hud");
        assertTrue(out.contains("HDG ") && out.contains("RADIO  -  NO BANDITS"), out);
        // From y 90 the fall triggers slow falling and the parachute opening sound.
        out = run("tp 0 90 -60", "tick 20", "player", "sounds");
        assertTrue(out.contains("slow_falling x 1"), out);
        assertTrue(out.contains("oblenix:parachute_open"), out);
        out = run("tp 70 50 -100", "tick 40", "player", "tp 0 64 -60", "tick");
        // The player started at y 50 here and is above 52 after 40 ticks, so they have risen.
        Matcher y = Pattern.compile("player #\\d+ minecraft:player at 70.00 ([\\d.]+) -100.00").matcher(out);
        assertTrue(y.find() && Double.parseDouble(y.group(1)) > 52, out);
    }
}
