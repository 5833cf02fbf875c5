/*
 * Checks the [item] and [i] chat tokens. With elementa.item.share a token becomes the held item's
 * name in brackets, with a hover of name, amount and lore. Without it the token is hidden and the
 * sender warned, and sharing still works when chat fires on the server thread.
 */
package dev.elementa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemShareTest {

    @TempDir
    Path root;

    @Test
    void tokensBecomeTheHeldItemWithTooltip() throws Exception {
        // A zero cooldown lets the loop send two token messages in a row.
        Console.write(root, "config.yml", "cooldown-ms: 1500", "cooldown-ms: 0");
        Console console = new Console(root);
        // Ann holds three swords named Blade with two lore lines, Sharp in gray and Old as plain
        // text.
        console.run("join Ann elementa.item.share", "hold Ann DIAMOND_SWORD 3 <aqua>Blade",
                "lore Ann <gray>Sharp", "lore Ann Old");

        for (String token : List.of("[item]", "[i]")) {
            assertTrue(console.run("chat Ann look " + token).contains("<white>look <!italic><gold><hover:show_text:'"
                    + "<bold><aqua>Blade</aqua></bold><br><gray>Amount: <white>3</white></gray><br><br>"
                    + "<dark_purple>Lore:</dark_purple><br><gray>Sharp</gray><br><gray>Old'>[<aqua>Blade</aqua>]"));
        }
        console.run("hold Ann AIR");
        assertTrue(console.run("chat Ann [item]").contains("<gold>[<gray>Empty Hand</gray>]"));
    }

    @Test
    void withoutPermissionTheTokenIsHiddenAndTheSenderToldOnce() throws Exception {
        Console console = new Console(root);
        console.run("join Ann", "join Bob elementa.item.share", "join Cat elementa.item.share");
        String out = console.run("chat Ann look [item]");

        // Three viewers each receive the line, yet the warning must reach Ann exactly once.
        assertEquals(1, out.lines().filter(line -> line.equals("[Ann] <red>You do not have permission to share items.")).count());
        assertTrue(out.contains("[Bob] <gray>Ann <dark_gray>»</dark_gray> <white>look <gray>[?]"));
    }

    @Test
    void chatFiredOnTheServerThreadStillSharesTheItem() {
        // force fires the event on the server thread itself; the preemptive timeout fails the test
        // instead of hanging if delivery never finishes.
        String out = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            Console console = new Console(root);
            console.run("join Ann elementa.item.share", "hold Ann APPLE");
            return console.run("force Ann look [i]");
        });
        assertTrue(out.contains("[Ann] <gray>Ann <dark_gray>»</dark_gray> <white>look <!italic><gold>"));
    }
}
