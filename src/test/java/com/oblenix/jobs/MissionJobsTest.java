package com.oblenix.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.oblenix.HostConsole;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Launcher;

/** Missions and AI: what wingmen, raids and mission modes do once started, read from what the host prints. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MissionJobsTest {

    /** Wingmen join only an airborne leader, then leave formation to engage the inbound raid. */
    @Test
    void wingmenEngageTheRaid() {
        String out = HostConsole.run("gamemode creative", "tp 1500 70 -1500 0 0", "/f22 wingman",
                "/oblenix airborne f22_raptor", "/f22 wingman", "/f22 mission intercept", "tick 450", "entities");
        assertTrue(out.contains("[chat] Get airborne in an aircraft first."), out);
        assertTrue(out.contains("[chat] Two wingmen have joined your flight."), out);
        // The raid comes from ahead; a wingman left in formation keeps within 250 blocks of the leader.
        Matcher m = Pattern.compile("oblenix:f22_raptor at (\\S+) \\S+ (\\S+) speed \\S+ m/s( passengers #1)?\n").matcher(out);
        double[] leader = null;
        double apart = 0;
        while (m.find()) {
            double[] at = {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
            if (m.group(3) != null) leader = at;
            else if (leader != null) apart = Math.max(apart, Math.hypot(at[0] - leader[0], at[1] - leader[1]));
        }
        assertTrue(apart > 250, out);
        FlightJobsTest.ejectAndLand();
        HostConsole.run("gamemode survival");
    }

    /** The intercept's bombers are hostile on the server too: the HUD counts them with the escorts. */
    @Test
    void interceptBombersShowAsBandits() {
        HostConsole.run("tp -1500 64 1500");
        String out = HostConsole.run("interact " + placeJet(-1500, 1504), "/f22 mission intercept", "tick 40", "hud");
        assertTrue(out.contains("[chat] Bombers inbound!"), out);
        assertTrue(out.contains("BANDITS 4 "), out);
        HostConsole.run("key lshift tap", "tick 2");
    }

    /** Places a parked F-22 from the hotbar on the stone at x 63 z and returns its entity id. */
    private static String placeJet(int x, int z) {
        Matcher slot = Pattern.compile("\\[(\\d)\\] 1 F-22A Raptor").matcher(HostConsole.run("give oblenix:f22_raptor", "player"));
        assertTrue(slot.find());
        String out = HostConsole.run("hold " + slot.group(1), "useon " + x + " 63 " + z, "entities");
        Matcher jet = Pattern.compile(String.format("#(\\d+) oblenix:f22_raptor at %.2f 64.00 %.2f", x + .5, z + .5)).matcher(out);
        assertTrue(jet.find(), out);
        return jet.group(1);
    }

    /** Runs 100-tick steps until the text shows up (at most {@code steps} of them); returns what they printed. */
    private static String tickUntil(String text, int steps) {
        String out = "";
        for (int i = 0; i < steps && !out.contains(text); i++) out += HostConsole.run("tick 100");
        return out;
    }

    /** A rescue helicopter comes to a pilot on foot, lands, takes them aboard and flies them home; one call at a time. */
    @Test
    void rescueFlightBringsThePilotHome() {
        String out = HostConsole.run("tp -600 64 -600", "/f22 rescue", "/f22 rescue");
        assertTrue(out.contains("[chat] Rescue flight inbound, about "), out);
        assertTrue(out.contains("[chat] A rescue flight is already on its way."), out);
        out = tickUntil("climb aboard!", 30) + HostConsole.run("entities");
        Matcher heli = Pattern.compile("#(\\d+) oblenix:uh60_black_hawk at (\\S+) (\\S+) (\\S+) speed 0.0").matcher(out);
        assertTrue(heli.find() && Math.hypot(Double.parseDouble(heli.group(2)) + 600,
                Double.parseDouble(heli.group(4)) + 600) < 30, out);
        out = HostConsole.run("interact " + heli.group(1), "/f22 rescue", "tick 5");
        assertTrue(out.contains("[chat] You must be on foot to call for rescue."), out);
        assertTrue(out.contains("[chat] You're aboard. Heading home."), out);
        out = tickUntil("Home safe.", 40) + HostConsole.run("player");
        assertTrue(out.contains("[chat] Home safe. Welcome back, pilot."), out);
        assertTrue(out.contains("+15 XP"), out);
        assertTrue(!out.contains(" riding #"), out);
        // A helicopter that is gone before it lands, here removed by a game master, frees the call.
        out = HostConsole.run("/f22 rescue", "tick 5", "entities");
        String last = null;
        for (heli = Pattern.compile("#(\\d+) oblenix:uh60_black_hawk ").matcher(out); heli.find(); ) last = heli.group(1);
        out = HostConsole.run("gamemode creative", "key lshift down", "tick", "attack " + last, "tick", "key lshift up",
                "gamemode survival", "/f22 rescue");
        assertTrue(out.contains("[chat] Rescue flight inbound, about "), out);
    }

    /** Naval battle and carrier strike put an enemy fleet on open water; inland there is none. */
    @Test
    void fleetsNeedOpenWater() {
        String out = HostConsole.run("tp -3000 64 0", "/f22 mission naval", "/f22 mission carrier");
        assertTrue(out.contains("[chat] No open water nearby for a fleet."), out);
        out = HostConsole.run("tp 2500 64 0 0 0", "/f22 mission naval", "tick 20", "entities");
        assertTrue(out.contains("[chat] 2 enemy ships spotted near "), out);
        assertTrue(out.contains("oblenix:arleigh_burke") && out.contains("oblenix:type_vii_uboat"), out);
        out = HostConsole.run("/f22 mission carrier", "tick 20", "entities");
        assertTrue(out.contains("oblenix:nimitz_carrier"), out);
        HostConsole.run("tp -3000 64 0", "tick 2");
    }

    /** Race and team modes: the refusals, then the race rings and the match banner. */
    @Test
    void raceAndTeamDogfight() {
        String out = HostConsole.run("tp -2000 64 -2000", "/f22 race", "/f22 teams start");
        assertTrue(out.contains("[chat] You need to be flying an aircraft to race."), out);
        assertTrue(out.contains("[chat] Nobody has joined a team."), out);
        out = HostConsole.run("interact " + placeJet(-2000, -1992), "/f22 race", "tick 5", "hud");
        assertTrue(out.contains("[chat] Race started: fly through all 12 rings!"), out);
        assertTrue(out.contains("Ring 1/12  Time --:--.-  Best -"), out);
        out = HostConsole.run("/f22 race stop", "/f22 teams join red", "/f22 teams start 3", "tick 25", "hud");
        assertTrue(!out.contains("Ring 1/12"), out);
        assertTrue(out.contains("[chat] Player joined the Red team."), out);
        assertTrue(out.contains("[subtitle] First to 3 kills wins"), out);
        HostConsole.run("/f22 teams stop", "/f22 teams leave", "key lshift tap", "tick 2");
    }

    /** A paint kit gives the next scheme the pilot's rank allows; a cadet skips the Captain's navy scheme. */
    @Test
    void paintKitFollowsRank() {
        HostConsole.run("tp -2500 64 -2500");
        String jet = "interact " + placeJet(-2500, -2492);
        Matcher kit = Pattern.compile("\\[(\\d)\\] 1 Paint Kit").matcher(HostConsole.run("give oblenix:paint_kit", "player"));
        assertTrue(kit.find());
        String out = HostConsole.run("hold " + kit.group(1), "/f22 rank", jet, jet, jet, jet);
        assertTrue(out.contains("[chat] Cadet, "), out);
        int desert = out.indexOf("Painted: Desert."), grey = out.indexOf("Painted: Ghost Grey.");
        assertTrue(desert > 0 && desert < out.indexOf("Painted: Arctic.") && out.indexOf("Painted: Jungle.") < grey, out);
    }

    /** A deployed carrier builds itself over the ticks; one build at a time, and a second hull may not overlap it. */
    @Test
    void carrierBuildsItself() {
        String out = HostConsole.run("tp 2000 64 2000 0 0", "tick 5", "/oblenix carrier 2000 62 2000 north",
                "/oblenix carrier 2000 62 2040 north");
        assertTrue(out.contains("[chat] Deploying the carrier..."), out);
        assertTrue(out.contains("[chat] A carrier is already being built."), out);
        out = tickUntil("The carrier is ready.", 20) + HostConsole.run("/oblenix carrier 2000 62 2100 north", "entities");
        assertTrue(out.contains("[action bar] The carrier is ready."), out);
        assertTrue(out.contains("[chat] Something is in the way at "), out);
        assertTrue(out.contains("oblenix:ship_radar at 2021.50 94.00 1902.50"), out);
    }

    /** The campaign's first chapter is a raid on the pilot; a reset sends them back to chapter 1. */
    @Test
    void campaignStartsAndResets() {
        String out = HostConsole.run("tp -3000 64 -3000 0 0", "/f22 campaign", "tick 5", "entities", "/f22 campaign reset");
        assertTrue(out.contains("[title] Chapter 1") && out.contains("[subtitle] Base Defence"), out);
        assertTrue(out.contains("[chat] Air raid! Enemy bombers are heading for the base."), out);
        assertTrue(Pattern.compile("oblenix:kc135_tanker at \\S+ 183.00 -1").matcher(out).find(), out);
        assertTrue(out.contains("[chat] Campaign reset to chapter 1."), out);
    }

    /** Runs last: the pilot's record (best wave 1 here) is his again when the world starts anew, unsaved. */
    @Test
    @Order(Integer.MAX_VALUE)
    void pilotRecordsSurviveARestart() throws Exception {
        String out = HostConsole.run("tp -3500 64 -3500", "/f22 waves", "tick 210", "/f22 waves stop", "/f22 rank", "quit");
        Matcher rank = Pattern.compile("\\[chat] \\S+, \\d+ XP.*best wave 1,.*\n").matcher(out);
        assertTrue(rank.find(), out);
        Path world = HostConsole.configDir().resolveSibling("world");
        out = Launcher.console(world.toString()).apply("/f22 rank");
        assertTrue(out.contains(rank.group()), out);
        // Read anew from a copy of the records, a line that no longer reads (as a hand edit may leave) costs only itself.
        Path copy = Files.createDirectories(world.resolveSibling("copy").resolve("data"));
        Files.writeString(copy.resolve("oblenix_pilots.txt"),
                "not a pilot=1\n" + Files.readString(world.resolve("data").resolve("oblenix_pilots.txt")));
        out = Launcher.console(copy.getParent().toString()).apply("/f22 rank");
        assertTrue(out.contains(rank.group()), out);
    }
}
