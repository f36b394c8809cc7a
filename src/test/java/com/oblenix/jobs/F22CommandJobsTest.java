/*
 * Runs the /f22 commands through HostConsole as console lines and checks the printed output. Each
 * command is run as the player would type it, and each test also checks the refusals. Every test
 * first switches the player to creative, then teleports to its own coordinates. Several tests read
 * an entity id from the "entities" listing and pass it to "interact". The helpers are find, which
 * asserts a regex and returns its groups, has, which asserts plain substrings, and place, which
 * gives an item and uses it on a ground block.
 */
package com.oblenix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblenix.HostConsole;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /f22 pilot commands, each run as a player would, with their refusals. */
class F22CommandJobsTest {

    /** The missions' hostiles shoot at players in survival; a creative pilot lives through every test. */
    @BeforeEach
    void creative() {
        run("gamemode creative");
    }

    private static String run(String... lines) {
        // All lines go in one call and their output comes back as one string, so a single has or
        // find can check text printed by any of the lines.
        return HostConsole.run(lines);
    }

    private static Matcher find(String regex, String out) {
        // find() searches rather than matching the whole output, so the regex may hit anywhere,
        // and the returned matcher's groups come from the first hit.
        Matcher m = Pattern.compile(regex).matcher(out);
        assertTrue(m.find(), regex + " in\n" + out);
        return m;
    }

    private static void has(String out, String... texts) {
        // Each text is checked on its own, in no particular order, and the failure message prints
        // the whole output.
        for (String text : texts) assertTrue(out.contains(text), text + " in\n" + out);
    }

    /** Gives the item, holds the slot it went to (rewards may fill others) and places it on the ground at x z. */
    private static void place(String item, int x, int z) {
        // In the player listing, [^\[]* keeps the match inside one "[slot] count name (item)"
        // entry, so group 1 is the slot of the entry naming this item.
        String slot = find("\\[(\\d+)\\] \\d+ [^\\[]*\\(" + item + "\\)", run("give " + item, "player")).group(1);
        // The click is on the block at y 63, so the placed thing stands at y 64, which is the
        // height the entity regexes expect.
        run("hold " + slot, "useon " + x + " 63 " + z);
    }

    @Test
    void cardsAndRefusalsOnFoot() {
        // Run by the console, /f22 rank has no player to act for and is refused.
        String out = run("tp 40 64 -4000", "/f22 rank", "/f22 lso", "/f22 wingman", "/f22 radio hello", "/f22 race",
                "console /f22 rank");
        find("\\[chat\\] \\w+, \\d+ XP, \\d+ XP to ", out);
        has(out, "[chat] LSO card: 0 traps, grade point average -  -", "Get airborne in an aircraft first.",
                "You need to be in a vehicle to use the radio.", "You need to be flying an aircraft to race.",
                "[console] A player is required to run this command here");
        // A block at z -4000 puts the jet at its centre, x 30.50 and z -3999.50, as matched next.
        place("oblenix:f16_fighting_falcon", 30, -4000);
        // Two ticks let the placed jet appear before the entity list is printed.
        String jet = find("#(\\d+) oblenix:f16_fighting_falcon at 30.50 64.00 -3999.50", run("tick 2", "entities"))
                .group(1);
        // A parked jet is not airborne: no wingmen; a pilot in it is not on foot: no rescue.
        out = run("interact " + jet, "tick 2", "/f22 wingman", "/f22 rescue", "key lshift tap", "tick 2", "player");
        has(out, "Get airborne in an aircraft first.", "You must be on foot to call for rescue.");
        // The lshift tap has dismounted the player from the parked jet.
        assertFalse(out.contains("riding"), out);
    }

    @Test
    void wingmenRadioAndRaceInFlight() {
        String out = run("tp 40 64 -8000", "/oblenix airborne f22_raptor", "/f22 wingman", "/f22 radio two ship",
                "sounds", "entities", "/f22 race", "tick 8", "hud");
        has(out, "Two wingmen have joined your flight.", "[chat] [Radio] Player: two ship", "oblenix:radio_static",
                "Race started: fly through all 12 rings!", "Ring 1/12");
        // The player's raptor and the two wingmen make three raptors at the same height, y 184.
        assertEquals(3, Pattern.compile("f22_raptor at \\S+ 184\\.00 ").matcher(out).results().count(), out);
        out = run("/f22 race stop", "tick 8", "hud");
        // Once the race is stopped, the ring counter is gone from the HUD.
        assertFalse(out.contains("Ring 1/12"), out);
        // Out of the cockpit, the run is abandoned.
        has(run("/f22 race again", "key eject tap", "tick 5"), "Race started", "Race abandoned.");
        run("tick 1000");
    }

    @Test
    void interceptFailsWhenTheBombersGetThrough() {
        // Moving the player away and waiting 1800 ticks lets the bombers reach their target
        // unopposed.
        String out = run("tp -3000 64 4000 90 0", "/f22 mission intercept", "entities", "tp -3000 64 2500",
                "tick 1800");
        // Two bombers at cruise 1600 blocks out along the look, their escort 20 higher; no chapter is being flown.
        has(out, "Bombers inbound! Intercept them", "oblenix:kc135_tanker at -4600.00 183.00 3975.00",
                "oblenix:kc135_tanker at -4600.00 183.00 4025.00", "oblenix:su27_flanker at -4600.00 203.00 3940.00",
                "A bomber reached its target. Mission failed.");
        // The mission here is standalone, so its failure is not reported as a chapter failure.
        assertFalse(out.contains("Chapter failed"), out);
    }

    @Test
    void campaignChapterOneIsWonWhenTheRaidIsShotDown() {
        run("tp 40 64 -5000 0 0");
        // Four Patriot launchers at the corners around x 20 z -5000, plus two CIWS guns and a
        // radar, defend the spot where chapter 1's raid comes in.
        place("oblenix:patriot_launcher", 30, -5010);
        place("oblenix:patriot_launcher", 30, -4990);
        place("oblenix:patriot_launcher", 10, -5010);
        place("oblenix:patriot_launcher", 10, -4990);
        place("oblenix:ciws", 20, -5000);
        place("oblenix:ciws", 35, -5020);
        place("oblenix:radar_antenna", 20, -5020);
        // The reset comes first, so the campaign begins at chapter 1 whatever an earlier run left.
        String out = run("/f22 campaign reset", "/f22 campaign", "tick 2000");
        has(out, "Campaign reset to chapter 1.", "[title] Chapter 1", "[subtitle] Base Defence", "[title] AIR RAID",
                "Bomber down! More remain.", "Intercept complete: all bombers down!",
                "Chapter 2 unlocked: Tanker Escort. Use /f22 campaign to fly it.");
        // The second /f22 campaign flies the unlocked chapter 2, and the closing reset returns the
        // campaign to chapter 1.
        out = run("/f22 campaign", "tick 160", "/f22 campaign reset");
        has(out, "[title] Chapter 2", "[subtitle] Tanker Escort", "Escort the tanker: protect it from enemy fighters.",
                "Enemy fighters closing on the tanker!", "Campaign reset to chapter 1.");
    }

    @Test
    void samNavalAndCarrierStrikesFindTheirSpots() {
        String out = run("tp 46 64 8000 -90 0", "/f22 mission sam", "/f22 mission naval", "/f22 mission carrier",
                "entities");
        // Groups 1 to 3 capture the SAM site's x, y and z, which are used below to reach and click
        // it.
        Matcher sam = find("SAM sites spotted near (\\d+), (\\d+), (\\d+)\\. Destroy them!", out);
        has(out, "2 enemy ships spotted near", "oblenix:type_vii_uboat", "oblenix:nimitz_carrier");
        // The (.*\n)* part spans lines, so the regex needs two destroyer entries: the two ships of
        // the naval strike.
        find("oblenix:arleigh_burke at (.*\\n)*.*oblenix:arleigh_burke at ", out);
        // The player stands one block east of the site and right-clicks it, which prints its
        // status; at x -1000 both fleet missions are refused.
        out = run("tp " + (Integer.parseInt(sam.group(1)) + 1) + " " + sam.group(2) + " " + sam.group(3),
                "useon " + sam.group(1) + " " + sam.group(2) + " " + sam.group(3),
                "tp -1000 64 8000", "/f22 mission naval", "/f22 mission carrier");
        has(out, "Enemy SAM site: 4/4 missiles, health 6/6.");
        // The message must appear twice, once for the naval strike and once for the carrier
        // strike.
        find("No open water nearby for a fleet\\.(.*\\n)*.*No open water nearby for a fleet\\.", out);
    }

    @Test
    void wavesCountKillsAndEndOnTheGround() {
        run("tp 40 64 16000");
        place("oblenix:ciws", 30, 16010);
        place("oblenix:f22_raptor", 40, 16004);
        String jet = find("#(\\d+) oblenix:f22_raptor at 40.50 64.00 16004.50", run("tick 2", "entities")).group(1);
        // The jet is boarded first, so the waves run while the player is in it; after 210 ticks
        // the HUD line shows the wave status.
        String out = run("interact " + jet, "/f22 waves", "tick 210", "hud", "tick 500", "/f22 waves stop");
        has(out, "Waves started!", "[title] Wave 1", "[subtitle] 2 bandits inbound!", "Wave 1  Bandits 2  Score 0",
                "Wave 1 cleared!", "[title] Waves ended.");
        // Either wave 1 or wave 2 is accepted in the final score line.
        find("\\[chat\\] Wave [12], 2 kills, score 200", out);
        // On foot, far from the gun, the run ends after 600 ticks with nothing shot down.
        out = run("key lshift tap", "tp 40 64 19000", "/f22 waves", "tick 610", "/f22 rank");
        has(out, "[title] Shot down! Game over.", "[chat] Wave 1, 0 kills, score 0");
        find("best wave [12]", out);
    }

    @Test
    void rescueFlightPicksThePilotUpAndFliesHome() {
        // An airbase 300 blocks off is home: the helicopter flies out from it and sets down on the ground beside the pilot.
        String out = run("tp 40 64 30000", "/oblenix airbase", "tp 40 64 30300", "/f22 rescue", "/f22 rescue", "tick 600",
                "entities");
        has(out, "Rescue flight inbound", "A rescue flight is already on its way.",
                "The rescue helicopter has landed: climb aboard!");
        // The helicopter's entry with y 64.00 is the landed one, and its id is taken for boarding.
        String heli = find("#(\\d+) oblenix:uh60_black_hawk at \\S+ 64\\.00 ", out).group(1);
        out = run("interact " + heli, "tick 1000", "player");
        has(out, "You're aboard. Heading home.", "Home safe. Welcome back, pilot.");
        // The final z in 300xx means the player was set down near the airbase at z 30000.
        find("player #1 \\S+ at \\S+ 64\\.00 300\\d\\d\\.\\d\\d ", out);
        assertFalse(out.contains("riding"), out);
    }

    @Test
    void teamsShowTheScoreboardWhileAMatchRuns() {
        // A limit of 0 is out of the accepted 1 to 100 range, and joining red moves the player out
        // of blue.
        String out = run("tp 40 64 -12000", "/f22 teams join blue", "/f22 teams start 3", "tick 20", "hud",
                "/f22 teams join red", "/f22 teams start 0", "tick 20", "hud");
        has(out, "Player joined the Blue team.", "[title] FIGHT!", "[subtitle] First to 3 kills wins",
                "Red 0  Blue 0  Limit 3  You: Blue", "Player joined the Red team.",
                "Integer must be between 1 and 100", "You: Red");
        // After stop the scoreboard line is gone, and after leave, start finds no team members.
        out = run("/f22 teams stop", "tick 20", "hud", "/f22 teams leave", "/f22 teams start");
        assertFalse(out.contains("Limit 3"), out);
        has(out, "Nobody has joined a team.");
    }
}
