/*
 * Exercises the chat checks (spam cooldown, word blacklist, capital letters and event timing) by
 * joining players with chosen permission nodes on a fresh server in a temporary folder and reading
 * back what it printed. Settings change by editing the bundled config.yml through Console.write
 * before the server starts. A line opening with a player's bracketed name is what that player was
 * sent, and a missing [console] copy of a chat line shows the message was cancelled.
 */
package dev.elementa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatFilterTest {

    @TempDir
    Path root;

    @Test
    void antiSpamCancelsTheSecondMessageInsideTheCooldown() throws Exception {
        Console console = new Console(root);
        // Vip's bypass node lets both of its messages through, while Ann's second message comes
        // straight after her first.
        console.run("join Ann", "join Vip elementa.bypass.spam");
        String out = console.run("chat Ann one", "chat Ann two", "chat Vip one", "chat Vip two");

        // (?s) lets .* span the several printed lines, and the wait shown may be any number of
        // milliseconds.
        assertTrue(out.matches("(?s).*\\[Ann] <red>Slow down! Wait <white>\\d+ms.*"));
        assertFalse(out.contains("Ann <dark_gray>»</dark_gray> <white>two"));
        assertTrue(out.contains("Vip <dark_gray>»</dark_gray> <white>two"));
    }

    @Test
    void blacklistBlocksLogsAndCensorsSkippingInvalidPatterns() throws Exception {
        // The list gets an unclosed bracket, which does not compile as a regex, ahead of the valid
        // pattern, so the bad entry is expected to be passed over.
        Console.write(root, "config.yml", "    - \"badword\"", "    - \"[unclosed\"\n    - \"badword\"");
        Console console = new Console(root);
        console.run("join Ann", "join Vip elementa.bypass.blacklist");
        String out = console.run("chat Ann a BadWord here");

        assertTrue(out.contains("[Ann] <red>Your message contains a blocked word."));
        assertTrue(out.contains("matched pattern: badword"));
        assertFalse(out.contains("[console] <gray>Ann"));
        assertTrue(console.run("chat Vip a badword here").contains("[console] <gray>Vip"));
        // Mixed case still matches, and each of the seven letters of BadWord becomes one asterisk.
        assertEquals("a ******* b", Elementa.getInstance().getBlacklistFilter().censor("a BadWord b"));
    }

    @Test
    void antiCapsNormalizesOrCancels() throws Exception {
        Console console = new Console(root);
        console.run("join Ann", "join Bob", "join Cid", "join Vip elementa.bypass.caps");
        String out = console.run("chat Ann HELLO THERE");

        assertTrue(out.contains("[Ann] <yellow>Please do not use so many capital letters."));
        // The console copy shows the lowered text, so NORMALIZE delivers the message rather than
        // cancelling it.
        assertTrue(out.contains("[console] <gray>Ann <dark_gray>»</dark_gray> <white>hello there"));
        assertTrue(console.run("chat Bob HEY").contains("<white>HEY"));
        assertTrue(console.run("chat Cid Hello There Friend").contains("<white>Hello There Friend"));
        assertTrue(console.run("chat Vip HELLO THERE").contains("<white>HELLO THERE"));
        console.run("stop");

        Path other = root.resolve("cancel");
        Console.write(other, "config.yml", "action: NORMALIZE", "action: CANCEL");
        String cancelled = new Console(other).run("join Ann", "chat Ann HELLO THERE");
        assertTrue(cancelled.contains("[Ann] <red>Your message was blocked for too many capital letters."));
        assertFalse(cancelled.contains("[console] <gray>Ann"));
    }

    @Test
    void performanceWarnsOverThresholdAndReportsOnStop() throws Exception {
        // A threshold of 0 ms makes every chat event count as slow.
        Console.write(root, "config.yml", "warn-threshold-ms: 5", "warn-threshold-ms: 0");
        Console console = new Console(root);
        console.run("join Ann", "join Bob");

        assertTrue(console.run("chat Ann hi").contains("[Performance] Chat event took"));
        console.run("chat Bob hi");
        assertTrue(console.run("stop").contains("[Performance] Chat events: 2 |"));
    }
}
