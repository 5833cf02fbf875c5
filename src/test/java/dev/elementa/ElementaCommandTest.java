/*
 * Covers the /elementa command: reloading an edited config, listing settings with debug, and the
 * elementa.admin check on both running and tab-completing it.
 */
package dev.elementa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElementaCommandTest {

    @TempDir
    Path root;

    @Test
    void reloadRereadsTheLanguageAndAnswersWithTheTime() throws Exception {
        Console console = new Console(root);
        Path config = root.resolve("plugins/Elementa/config.yml");
        // The edit happens after enable, so only the reload can make the Turkish messages appear.
        Files.writeString(config, Files.readString(config).replace("language: en", "language: tr"));

        assertTrue(console.run("/elementa reload").matches("(?s).*<white>\\d+ms</white> içinde yeniden yüklendi.*"));
    }

    @Test
    void debugPrintsEverySetting() throws Exception {
        // The upper-case subcommand is expected to work too.
        String debug = new Console(root).run("/elementa DEBUG");
        assertTrue(debug.contains("Elementa debug:"));
        // Exactly eight gray console lines are expected, one per setting.
        assertEquals(8, debug.lines().filter(line -> line.startsWith("[console] <gray>")).count());
        assertTrue(debug.contains("Blacklist Patterns: <white>2"));
    }

    @Test
    void adminPermissionGuardsCommandsAndCompletion() throws Exception {
        Console console = new Console(root);
        console.run("join Guest", "join Admin elementa.admin");

        assertTrue(console.run("cmd Guest /elementa reload").contains("[Guest] <red>You do not have permission"));
        // An empty list after the name means no suggestions for a sender without elementa.admin.
        assertTrue(console.run("tab Guest /elementa re").contains("Guest: []"));
        assertTrue(console.run("cmd Admin /elementa nope").contains("[Admin] <red>Unknown subcommand."));
        assertTrue(console.run("cmd Admin /elementa").contains("[Admin] <red>Unknown subcommand."));
        assertTrue(console.run("tab Admin /elementa re").contains("Admin: [reload]"));
        // With no argument typed, the server passes one empty argument, so all three subcommands
        // match.
        assertTrue(console.run("tab Admin /elementa").contains("Admin: [reload, version, debug]"));
    }
}
