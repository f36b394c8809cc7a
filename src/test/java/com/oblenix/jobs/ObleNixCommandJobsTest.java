package com.oblenix.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblenix.HostConsole;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The /oblenix operator commands, each run as a player or admin would, with their refusals. */
class ObleNixCommandJobsTest {

    private static String run(String... lines) {
        return HostConsole.run(lines);
    }

    private static Matcher find(String regex, String out) {
        Matcher m = Pattern.compile(regex).matcher(out);
        assertTrue(m.find(), regex + " in\n" + out);
        return m;
    }

    /** Gives one item and takes it in hand (an earlier test may have left something in slot 0). */
    private static String hold(String item) {
        String out = run("give " + item, "player");
        return out + run("hold " + find("\\[(\\d)\\] 1 [^\\[]*\\(" + item + "\\)", out).group(1));
    }

    /** Ejects from the jet the player flies and waits for the seat's parachute to set him down. */
    private static String ejectAndLand() {
        return run("key eject tap", "tick 1000", "player");
    }

    @Test
    void carrierIsBuiltOnOpenWaterOneAtATime() {
        String out = run("tp 46.5 64 0.5", "tick 1", "/oblenix carrier 30 62 0 north", "tp 220 63 -300", "tick 1",
                "/oblenix carrier 220 62 -180 north", "/oblenix carrier 220 62 -180 north", "tick 40", "entities",
                "tp 46.5 64 0.5");
        find("Something is in the way at .*\\n(.*\\n)*.*Deploying the carrier\\.\\.\\.\\n"
                + ".*A carrier is already being built\\.", out);
        find("oblenix:ship_radar at 2\\d\\d\\.\\d\\d 94\\.00 -2\\d\\d", out);
    }

    @Test
    void interiorTakesThePlayerBelowDecksAndTheHatchBringsHimBack() {
        String out = run("tp -300 64 -300", "/oblenix interior") + hold("oblenix:c130_hercules")
                + run("useon -290 63 -300", "/oblenix interior");
        assertTrue(out.contains("There is no vehicle to go into.") && out.contains("The hatch is closed."), out);

        out = run("tp 70 63 60 -90 90") + hold("oblenix:arleigh_burke") + run("use", "/oblenix interior", "player");
        assertTrue(out.contains("You climb below decks."), out);
        Matcher at = find("player #1 \\S+ at (\\S+) (\\S+) (\\S+) .* in oblenix:interiors", out);
        // The destroyer's hatch is one block east, four up and one north of where the player arrives.
        int x = (int) Double.parseDouble(at.group(1)) + 1;
        int y = (int) Double.parseDouble(at.group(2)) + 4;
        int z = (int) Double.parseDouble(at.group(3)) - 1;
        out = run("useon " + x + " " + y + " " + z + " south", "tick 2", "player");
        find("player #1 \\S+ at \\S+ 7\\d\\.\\d\\d \\S+ .* in minecraft:overworld", out);
        run("tp 46.5 64 0.5");
    }

    @Test
    void refuelCountsTheAircraftAroundAndTheTankerTakesStationAheadAndAbove() {
        String out = run("tp -600 64 -600 90 0") + hold("oblenix:f16_fighting_falcon") + run("useon -610 63 -600")
                + hold("oblenix:f18_super_hornet") + run("useon -600 63 -615") + hold("oblenix:f22_raptor")
                + run("useon -560 63 -600", "/oblenix refuel", "/oblenix tanker", "entities");
        // The F-22 40 blocks off is outside the 64-block cube centred on the player.
        assertTrue(out.contains("[chat] Refuelled: 2"), out);
        assertTrue(out.contains("[chat] Tanker on station."), out);
        // Facing west (yaw 90): 60 blocks along -x and 80 up.
        find("oblenix:kc135_tanker at -660\\.00 144\\.00 -600\\.00", out);
        run("tp 46.5 64 0.5");
    }

    @Test
    void airborneSpawnsAFlyingJetAndSeatsThePilot() {
        String out = run("tp -600 64 300 0 0", "/oblenix airborne f22_raptor", "entities",
                "/oblenix airborne arleigh_burke", "/oblenix airborne mig99");
        String jet = find("#(\\d+) oblenix:f22_raptor at -600\\.00 184\\.00 300\\.00 speed \\S+ m/s passengers #1", out).group(1);
        // Naval types are not offered, like names of no type.
        assertTrue(out.contains("Unknown aircraft: arleigh_burke") && out.contains("Unknown aircraft: mig99"), out);

        // The pilot flies on at the spawn's throttle and cruise speed, holding the height for 100 ticks.
        out = run("tick 40", "hud");
        find("THR \\|  70%", out);
        find("#" + jet + " \\S+ at \\S+ 18[0-8]\\.\\d\\d \\S+ speed [3-4]\\d\\.\\d", run("tick 60", "entities"));

        // The engine burns fuel in flight; /oblenix refuel fills the jet up again.
        int burnt = Integer.parseInt(find("FUEL \\| +\\d+% +(\\d+) KG", out).group(1));
        out = run("/oblenix refuel", "tick 1", "hud");
        assertTrue(out.contains("Refuelled: 1"), out);
        assertTrue(Integer.parseInt(find("FUEL \\| 100% +(\\d+) KG", out).group(1)) > burnt, out);
        out = ejectAndLand();
        find("player #1 \\S+ at [^a-z]+ speed 0\\.0 m/s health 20\\.0 in minecraft:overworld", out);
        run("tp 46.5 64 0.5");
    }

    @Test
    void wingmenJoinOnlyAnAirbornePilot() {
        String out = run("tp -900 64 600 90 0", "/oblenix wingman") + hold("oblenix:f16_fighting_falcon")
                + run("useon -910 63 600", "tick 5", "entities");
        String parked = find("#(\\d+) oblenix:f16_fighting_falcon at -909\\.50 64\\.00 600\\.50", out).group(1);
        out += run("interact " + parked, "entities", "/oblenix wingman", "key lshift tap", "tick 2");
        // On foot and in a parked jet alike the pilot is told to get airborne first.
        find("Get airborne in an aircraft first\\.(.*\\n)*.*riding #" + parked
                + "(.*\\n)*.*Get airborne in an aircraft first\\.", out);

        out = run("tp -900 64 600 90 0", "/oblenix airborne f18_super_hornet", "/oblenix wingman", "entities");
        assertTrue(out.contains("[chat] Two wingmen have joined your flight."), out);
        // Both wingmen fly the lead's type, aft of it in formation (lead heads west, so aft is +x).
        find("oblenix:f18_super_hornet at -886\\.00 18\\d\\.\\d\\d 586\\.00", out);
        find("oblenix:f18_super_hornet at -880\\.00 18\\d\\.\\d\\d 614\\.00", out);
        ejectAndLand();
        run("tp 46.5 64 0.5");
    }

    @Test
    void airbaseIsBuiltAndARaidIsCalledOnIt() {
        String out = run("tp -1500 64 1500 0 0", "tick 1", "/oblenix airbase",
                "/oblenix carrier -1500 62 1500 north", "tick 60", "entities", "tp -1500 64 1000", "tick 1",
                "/oblenix raid", "entities", "tp 46.5 64 0.5");
        assertTrue(out.contains("Building an airbase nearby...")
                && out.contains("A carrier is already being built."), out);
        find("oblenix:patriot_launcher at -1\\d\\d\\d\\.50 64\\.00 1\\d\\d\\d\\.50", out);
        assertTrue(out.contains("[title] AIR RAID")
                && out.contains("Air raid! Enemy bombers are heading for the base."), out);
        // With the base 500 blocks off, the raid is aimed at it: bombers 1600 out, 25 aside of the base centre.
        Matcher bomber = Pattern.compile("kc135_tanker at (\\S+) 183\\.00 (\\S+) speed 0\\.0").matcher(out);
        boolean aimed = false;
        while (bomber.find()) {
            double x = Double.parseDouble(bomber.group(1)) + 1499.5;
            aimed |= Math.abs(Math.hypot(x, Double.parseDouble(bomber.group(2)) - 1500.5) - Math.hypot(1600, 25)) < 0.1;
        }
        assertTrue(aimed, out);
    }

    @Test
    void selftestPassesOnLand() {
        String out = run("tp 20 64 -80", "/oblenix selftest", "player", "tp 46.5 64 0.5");
        assertTrue(out.contains("[chat] F22 selftest: 3/3 passed"), out);
        assertFalse(out.contains("riding"), out);
    }

    @Test
    void missionsSpawnTheRaidFarAheadAndTheTankerCloseAhead() {
        String out = run("tp -3000 64 -3000 0 0", "/oblenix mission intercept", "/oblenix mission escort", "entities",
                "tp 46.5 64 0.5");
        assertTrue(out.contains("Bombers inbound!") && out.contains("Escort the tanker"), out);
        // Facing south (yaw 0): bombers 1600 out either side of the line, the escortee 40 ahead and 80 up.
        find("oblenix:kc135_tanker at -2975\\.00 183\\.00 -1400\\.00", out);
        find("oblenix:kc135_tanker at -3025\\.00 183\\.00 -1400\\.00", out);
        find("oblenix:su27_flanker at -2940\\.00 203\\.00 -1400\\.00", out);
        find("oblenix:kc135_tanker at -3000\\.00 144\\.00 -2960\\.00", out);
    }

    @Test
    void onlyGamemastersOrCreativePlayersAndNotTheConsoleWherePlayersAreNeeded() {
        String out = run("op 0", "/oblenix refuel", "gamemode creative", "/oblenix refuel", "gamemode survival", "op 4",
                "console /oblenix refuel", "console /oblenix wingman", "console /oblenix airborne f22_raptor");
        find("Unknown command(.*\\n)*.*\\[chat\\] Refuelled: \\d+", out);
        find("\\[console\\] Refuelled: \\d+", out);
        assertTrue(out.split("\\[console\\] A player is required").length == 3, out);
    }
}
