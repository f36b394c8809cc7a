/*
 * Drives the host console through one session and checks its printed text: rank, placing a jet
 * from its item, take-off, HUD and quick settings. The world persists between run calls, so the id
 * captured after placing is reused later.
 */
package com.oblenix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The README's example: the mod starts, a parked F-22 is placed, boarded and flown off; HUD and quick settings show. */
class StartTest {

    @Test
    void placeBoardAndTakeOff() {
        String out = HostConsole.run("/f22 rank", "give oblenix:f22_raptor", "useon 40 63 4", "entities");
        assertTrue(out.contains("[chat] Cadet, 0 XP"), out);
        Matcher jet = Pattern.compile("#(\\d+) oblenix:f22_raptor at 40.50 64.00 4.50").matcher(out);
        assertTrue(jet.find(), out);
        String id = jet.group(1);

        HostConsole.run("interact " + id, "key throttle_up down", "tick 150", "key climb down", "tick 40",
                "key climb up", "tick 60");
        out = HostConsole.run("entities");
        Matcher flying = Pattern.compile("#" + id + " oblenix:f22_raptor at \\S+ ([\\d.]+) \\S+ speed ([\\d.]+) m/s passengers")
                .matcher(out);
        assertTrue(flying.find(), out);
        // Altitude above 66 is over two blocks up from the 64.00 parking height, and speed above
        // 15 m/s shows the jet is still moving.
        assertTrue(Double.parseDouble(flying.group(1)) > 66 && Double.parseDouble(flying.group(2)) > 15, out);

        out = HostConsole.run("hud", "key K tap", "screen");
        assertTrue(out.contains("THR | 100%"), out);
        assertTrue(out.contains("screen \"Quick Settings\""), out);
    }
}
