/*
 * Drives one running game host through HostConsole lines (give, hold, useon, key, tick) and
 * asserts on the text it prints back, covering aircraft stores and weapons, damage and repair,
 * towing, the cargo hold, ground equipment and a save that a second host loads. Placement, holding
 * and flight steps come from FlightJobsTest and ItemJobsTest, and status adds the sneaking status
 * read. All tests share the player and world, so each places its vehicles at its own z along x 10
 * to 20, and most end by getting the player out again. The fuel truck test runs first and the save
 * test last, because the save test quits the host.
 */
package com.oblenix.jobs;

import static com.oblenix.jobs.FlightJobsTest.ejectAndLand;
import static com.oblenix.jobs.FlightJobsTest.hold;
import static com.oblenix.jobs.FlightJobsTest.hud;
import static com.oblenix.jobs.FlightJobsTest.place;
import static com.oblenix.jobs.FlightJobsTest.where;
import static com.oblenix.jobs.ItemJobsTest.slot;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblenix.HostConsole;

import java.nio.file.Path;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Launcher;

/** Cockpit actions and stores, damage, towing and cargo, ground equipment, and an aircraft saved and loaded. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VehicleJobsTest {

    /** The status line a sneaking right-click on the aircraft shows. */
    static String status(String id) {
        // The sneak key is pressed and released around the interact, each with a tick, so the host
        // sees the player sneaking at the moment of the click. The returned text is everything
        // these lines printed, so callers search it for the status line.
        return HostConsole.run("hold 8", "key lshift down", "tick", "interact " + id, "key lshift up", "tick");
    }

    @Test
    void storesAndCockpitSwitches() {
        // Three interacts with IR missiles in hand load two and then refuse the third, which pins
        // the internal bay at two short-range stores.
        String id = place("f22_raptor", 20, -420);
        hold("ir_missile");
        HostConsole.run("give oblenix:ir_missile 2");
        String out = HostConsole.run("interact " + id, "interact " + id, "interact " + id);
        assertTrue(out.contains("IR Missile loaded: 2/2.") && out.contains("No room for that store."), out);
        hold("cannon_ammo");
        out = HostConsole.run("interact " + id);
        assertTrue(out.contains("Gun loaded: 120 rounds."), out);
        hold("flare_cartridge");
        out = HostConsole.run("interact " + id);
        assertTrue(out.contains("Flares loaded: 12/"), out);
        // The 25% fuel is what a freshly placed jet reports, since no fuel was loaded here.
        out = status(id);
        assertTrue(out.contains("Fuel 25%, airframe 100%, gun 120, SRM 2, MRM 0, ejection seat: yes"), out);

        // Hotbar slot 8 is selected before boarding, as in every test here, so the interact seats
        // the player instead of loading a store.
        out = HostConsole.run("hold 8", "interact " + id, "key flares tap", "tick", "entities");
        assertTrue(out.contains("oblenix:flare at"), out);
        out = HostConsole.run("key chaff tap", "tick", "key ecm tap", "tick", "key smoke tap", "tick");
        assertTrue(out.contains("Out of chaff!") && out.contains("ECM jammer on.") && out.contains("Smoke: white."), out);
        out = HostConsole.run("key mouse1 down", "tick 4", "entities", "key mouse1 up");
        assertTrue(out.contains("oblenix:cannon_round at"), out);
        // One flares tap has spent 6 of the 12 loaded, hence FLR 6. The gun no longer reads its
        // full 120 because four ticks of firing used some rounds.
        out = hud("key engine tap", "tick");
        assertTrue(out.contains("FLR 6") && out.contains("> GUN") && !out.contains("GUN | 120/480"), out);

        // Airborne, the short-range missile leaves the internal bay.
        out = hud("key throttle_up down", "tick 150", "key climb down", "tick 30", "key climb up", "key cycle_weapon tap",
                "tick", "key mouse1 tap", "tick 25");
        // One cycle tap moves GUN to SRM, and a single shot leaves 1 of the 2 rails full.
        assertTrue(out.contains("> SRM | 1/2") && out.contains("BAY OPEN"), out);
        assertTrue(HostConsole.run("entities").contains("oblenix:missile at"));
        HostConsole.run("key throttle_up up", "key smoke tap", "tick");
        ejectAndLand();
    }

    @Test
    void laserBombFollowsTheSlewedTargetingPod() {
        // Taking off with two GBUs and climbing; GUN -> SRM -> MRM -> BOMB -> GBU.
        String id = place("f15e_strike_eagle", 20, -1400);
        hold("laser_bomb");
        HostConsole.run("give oblenix:laser_bomb", "interact " + id, "interact " + id, "hold 8", "interact " + id,
                "key engine tap", "key throttle_up down", "tick 150", "key climb down", "tick 100", "key climb up", "tick 100");
        // Four taps step from the gun to the guided bomb, following the order in the comment
        // above.
        for (int i = 0; i < 4; i++) HostConsole.run("key cycle_weapon tap", "tick");
        // The pod slewed 60 degrees right of the nose and 45 down lases a spot some 35 blocks right of the track.
        String out = HostConsole.run("key sonar tap", "tick", "mouse 400 300", "tick 2", "player", "entities", "key mouse1 tap");
        assertTrue(out.contains("Targeting pod on, 3x zoom."), out);
        Matcher look = Pattern.compile("look yaw (\\S+) pitch 45\\.0").matcher(out);
        assertTrue(look.find(), out);
        // The reported look yaw is the pod's, 60 degrees right of the nose. Subtracting 60 gives
        // the heading, and adding 90 gives the heading pointing to the aircraft's right.
        double right = Math.toRadians(Double.parseDouble(look.group(1)) - 60 + 90);
        // Followed tick by tick until it goes off: it steers right of the track, toward the spot, where a bomb left to
        // fall keeps to the track.
        Matcher last = Pattern.compile("#(\\d+) ").matcher(out);
        // Every entity existing before release has an id at most this highest one, so the released
        // bomb is the only missile with a larger id.
        int before = 0;
        while (last.find()) before = Math.max(before, Integer.parseInt(last.group(1)));
        Pattern bomb = Pattern.compile("#(\\d+) oblenix:missile at (\\S+) \\S+ (\\S+) ");
        double[] dropped = null;
        double[] at = null;
        for (int t = 0; t < 200; t++) {
            Matcher m = bomb.matcher(HostConsole.run("tick", "entities"));
            boolean seen = false;
            while (!seen && m.find()) seen = Integer.parseInt(m.group(1)) > before;
            // While the bomb exists its latest x and z are kept. The first tick it is missing
            // after being seen ends the loop, leaving at at its last position.
            if (seen) at = new double[] {Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
            else if (at != null) break;
            // Only the first position seen is kept as the release point. While at is still null
            // this assigns null, so nothing is fixed yet.
            if (dropped == null) dropped = at;
        }
        // The displacement is projected onto the unit vector (-sin, cos) of the right-hand
        // heading, the same form the game uses for a yaw. For example, with right at 90 degrees, a
        // bomb that drifted 8 blocks toward -x gives aside 8.
        double aside = -(at[0] - dropped[0]) * Math.sin(right) + (at[1] - dropped[1]) * Math.cos(right);
        assertTrue(aside > 5, String.valueOf(aside));
        // The pod off again (3x, 8x, off), so the next jet's pilot does not start with it.
        HostConsole.run("key sonar tap", "tick", "key sonar tap", "tick", "key throttle_up up");
        ejectAndLand();
    }

    @Test
    @Order(1)
    void bombOnAFuelTruckDestroysItOnce() {
        // First in a new world, so the flight repeats: a truck 150 ahead on the runway's line; the jet takes off with
        // two bombs, climbs, levels and drops one (GUN -> SRM -> MRM -> BOMB) onto the truck's roof.
        String jet = place("f15e_strike_eagle", 20, -1600);
        hold("fuel_truck");
        // The truck lands on the runway line at z -1446.5, about 153 blocks ahead of the jet's
        // spot at -1600.
        Matcher m = Pattern.compile("#(\\d+) oblenix:fuel_truck at 20\\.50 64\\.00 -1446\\.50")
                .matcher(HostConsole.run("useon 20 63 -1447", "entities"));
        assertTrue(m.find());
        hold("bomb");
        HostConsole.run("give oblenix:bomb", "interact " + jet, "interact " + jet, "hold 8", "interact " + jet);
        // Three taps end on the free-fall BOMB, not the guided one.
        for (int i = 0; i < 3; i++) HostConsole.run("key cycle_weapon tap", "tick");
        String out = HostConsole.run("key throttle_up down", "tick 150", "key climb down", "tick 20", "key climb up", "tick 20",
                "key mouse1 tap", "tick 40", "entities");
        // The truck's id must be gone from the list, and the output must not show a
        // StackOverflowError.
        assertFalse(out.contains("#" + m.group(1) + " ") || out.contains("StackOverflowError"), out);
        HostConsole.run("key throttle_up up");
        ejectAndLand();
    }

    @Test
    void loadoutPylonsChangeOnlyWhenStopped() {
        String id = place("f16_fighting_falcon", 20, -1000);
        hold("ir_missile");
        HostConsole.run("interact " + id, "hold 8", "interact " + id);
        // The loadout screen is closed with two escapes, and the hud helper prints the HUD after
        // these lines.
        String out = hud("key K tap", "click Loadout", "click #1 Left", "tick", "key escape tap", "key escape tap");
        // Pylon 1 takes a radar missile: one IR rail is left, holding the loaded missile.
        assertTrue(out.contains("SRM | 1/1") && out.contains("MRM | 0/5"), out);
        // Sixty ticks at full throttle keeps the jet moving, which is why the second pylon change
        // is refused.
        out = HostConsole.run("key throttle_up down", "tick 60", "key K tap", "click Loadout", "click #2 Right", "tick",
                "key escape tap", "key escape tap", "key throttle_up up");
        assertTrue(out.contains("Change the loadout on the ground."), out);
        // Throttling down for 150 ticks lets the jet come to rest, so the sneak tap steps the
        // player out.
        HostConsole.run("key throttle_down down", "tick 150", "key throttle_down up", "key lshift tap", "tick 2");
        assertFalse(HostConsole.run("player").contains(" riding #"));
    }

    @Test
    void cannonDamageWrecksAParkedJetAndKitsRepair() {
        String target = place("f16_fighting_falcon", 10, -600);
        // The gun jet is parked 30 blocks north of the target, which puts its fire onto the
        // target.
        String gun = place("f22_raptor", 10, -630);
        hold("cannon_ammo");
        HostConsole.run("give oblenix:cannon_ammo 3", "interact " + gun, "interact " + gun, "interact " + gun);
        // The tp moves the player beside the target, so status reaches it. status selects slot 8,
        // so each kit is taken into hand afresh below.
        HostConsole.run("hold 8", "interact " + gun, "key mouse1 down", "tick 20", "key mouse1 up", "tick 10", "key lshift tap",
                "tick 2", "tp 22 64 -600 0 0");
        Matcher m = Pattern.compile("airframe (\\d+)%").matcher(status(target));
        // Below 90% confirms the 20 ticks of fire hit home, and it leaves room for both repairs to
        // report.
        assertTrue(m.find() && Integer.parseInt(m.group(1)) < 90);

        hold("maintenance_kit");
        String out = HostConsole.run("interact " + target);
        assertTrue(out.contains("Repaired: airframe at"), out);
        hold("repair_wrench");
        assertTrue(HostConsole.run("interact " + target).contains("Repaired: airframe at"));

        // Firing on until the airframe gives out: the jet blows up and is gone.
        HostConsole.run("hold 8", "interact " + gun, "key mouse1 down", "tick 60", "key mouse1 up", "tick 20", "key lshift tap",
                "tick 2");
        out = HostConsole.run("entities", "sounds");
        assertFalse(out.contains("#" + target + " "), out);
        assertTrue(out.contains("oblenix:catastrophic_explosion"), out);
    }

    @Test
    void towBarPullsAParkedJet() {
        String id = place("f22_raptor", 10, -700);
        hold("tow_bar");
        // The nose is half a length ahead (south) of the centre.
        String out = HostConsole.run("tick 20", "tp 14 64 -685", "interact " + id);
        assertTrue(out.contains("Tow bar hooked up."), out);
        HostConsole.run("tp 10.5 64 -684", "tick 40");
        // The third coordinate is z. A value above -697 means the jet was pulled at least about
        // 2.5 blocks south toward the player.
        double[] jet = where(id);
        assertTrue(jet[2] > -697, String.valueOf(jet[2]));
        assertTrue(HostConsole.run("interact " + id).contains("Tow released."));
        // Hooked again, the tug runs off beyond the bar's reach.
        out = HostConsole.run("interact " + id, "tp 10 64 -650", "tick 2");
        assertTrue(out.contains("Tow bar hooked up.") && out.contains("The tow came loose."), out);
    }

    @Test
    void cargoHoldAndRamp() {
        String id = place("c130_hercules", 10, -780);
        // Sneak-clicking the C-130 opens its cargo hold, and screen prints the slots with their
        // screen x positions, which slot reads back.
        String out = HostConsole.run("give oblenix:jet_fuel 16") + status(id) + HostConsole.run("screen");
        // Fuel picked up from the inventory and put down in the hold's first slot is there when the hold is opened again.
        out = HostConsole.run("click " + slot(out, "x (\\d+): 16 Jet Fuel"), "click " + slot(out, "#0 x (\\d+)"),
                "key escape tap") + status(id) + HostConsole.run("screen", "key escape tap");
        // The hold's first slot sits at x 141 on that screen.
        assertTrue(out.contains("screen \"C-130H Cargo Hold\"") && out.contains("#0 x 141: 16 Jet Fuel"), out);
        // Aboard, the landing gear key works the ramp.
        out = HostConsole.run("interact " + id, "key landing_gear tap", "tick");
        assertTrue(out.contains("Ramp down."), out);
        // With the ramp open, a sneaking right-click goes up it into the hold.
        out = HostConsole.run("key lshift tap", "tick 2") + status(id) + HostConsole.run("player");
        assertTrue(out.contains("in oblenix:interiors"), out);
        // The hatch, two blocks aft of the spawn and one up, climbs back out beside the aircraft.
        FlightJobsTest.station(2, 1, 0);
        assertTrue(HostConsole.run("player").contains("in minecraft:overworld"));
    }

    @Test
    void groundEquipmentReports() {
        String[][] kinds = {{"patriot_launcher", "Patriot: 4/4 missiles."}, {"ciws", "CIWS armed"},
                {"radar_antenna", "Radar antenna: extends"}, {"fuel_truck", "Fuel truck: 0/4000 fuel."},
                {"munitions_loader", "Munitions loader: 0/32 stores."}};
        int z = -860;
        // The kinds are placed 10 blocks apart southward from z -860, so the command console lands
        // at z -910.
        for (String[] kind : kinds) {
            String id = place(kind[0], 10, z);
            String out = HostConsole.run("hold 8", "interact " + id);
            assertTrue(out.contains(kind[1]), out);
            z -= 10;
        }
        String console = place("command_console", 10, z);
        String out = HostConsole.run("hold 8", "interact " + console, "screen", "key escape tap");
        assertTrue(out.contains("screen \"Radar Scope\""), out);
    }

    @Test
    void torpedoFromASubmarineHitsADestroyer() {
        hold("arleigh_burke");
        // Yaw -90 with pitch 85 looks east and nearly straight down, so use places the destroyer
        // on the water ahead. The match on x starting 14 picks it out near x 140.
        String out = HostConsole.run("tp 140 63 400 -90 85", "use", "entities");
        Matcher ship = Pattern.compile("#(\\d+) oblenix:arleigh_burke at 14").matcher(out);
        assertTrue(ship.find(), out);
        hold("type_vii_uboat");
        Matcher sub = Pattern.compile("#(\\d+) oblenix:type_vii_uboat at 52").matcher(HostConsole.run("tp 52 63 400 -90 85",
                "use", "entities"));
        assertTrue(sub.find());
        hold("torpedo");
        // Pitch 0 levels the view so the interact reaches the submarine.
        out = HostConsole.run("tp 52 63 400 -90 0", "interact " + sub.group(1));
        assertTrue(out.contains("Torpedo loaded: 1/14."), out);
        HostConsole.run("hold 8", "interact " + sub.group(1));
        FlightJobsTest.station(-6, 0, -1);
        out = hud("key cycle_weapon tap", "tick", "key mouse1 tap", "tick 3");
        assertTrue(out.contains("TORP"), out);
        assertTrue(HostConsole.run("entities").contains("oblenix:missile at"));
        HostConsole.run("tick 60", "key eject tap", "tick 3");
        FlightJobsTest.station(0, 4, -2);
        // The hull damage is read through the destroyer's airframe field in its status line.
        out = HostConsole.run("tp 52 63 420 0 0") + status(ship.group(1));
        Matcher hull = Pattern.compile("airframe (\\d+)%").matcher(out);
        assertTrue(hull.find() && Integer.parseInt(hull.group(1)) < 100, out);
        HostConsole.run("tp 30 64 400");
    }

    /** Runs last: the first host quits and a second one starts on the saved world. */
    @Test
    @Order(Integer.MAX_VALUE)
    void savedAircraftKeepsItsStateInANewHost() throws Exception {
        String id = place("f18_super_hornet", 10, -950);
        hold("cannon_ammo");
        HostConsole.run("interact " + id);
        hold("ir_missile");
        // The gear and tailhook are toggled before stepping out, so the second host can be checked
        // for them.
        HostConsole.run("interact " + id, "hold 8", "interact " + id, "key landing_gear tap", "tick", "key tailhook tap",
                "tick", "key lshift tap", "tick 2");
        String before = status(id);
        assertTrue(before.contains("gun 120, SRM 1"), before);
        // The directory holding level.json is the saved world that the second host opens.
        Matcher saved = Pattern.compile("saved .* to (.*)level.json").matcher(HostConsole.run("save", "quit"));
        assertTrue(saved.find());

        // status would query the first host, which has quit, so the same sneak-click lines are
        // replayed against the second one.
        UnaryOperator<String> second = Launcher.console(Path.of(saved.group(1)).toString());
        String out = second.apply("entities");
        Matcher m = Pattern.compile("#(\\d+) oblenix:f18_super_hornet at 10.50 64.00 -949.50").matcher(out);
        assertTrue(m.find(), out);
        id = m.group(1);
        for (String line : new String[] {"hold 8", "key lshift down", "tick", "interact " + id, "key lshift up", "tick"}) {
            out += second.apply(line);
        }
        // The part from Fuel up to yes covers fuel, airframe, gun and each store count, so all of
        // them must match after loading.
        assertTrue(out.contains(before.substring(before.indexOf("Fuel"), before.indexOf("yes"))), out);
        out = second.apply("interact " + id) + second.apply("tick 40") + second.apply("hud");
        assertTrue(out.contains("GEAR DOWN") && out.contains("HOOK DOWN"), out);
    }
}
