/*
 * Checks the plugin's life cycle on a fresh server (enabling, /elementa version and disabling on
 * stop) and that an unknown language falls back to English.
 */
package dev.elementa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElementaTest {

    @TempDir
    Path root;

    @Test
    void enableWritesConfigRegistersCommandAndStopDisables() throws Exception {
        Console console = new Console(root);

        // The server enables the plugin in its constructor, so config.yml must exist at once.
        assertTrue(Files.exists(root.resolve("plugins/Elementa/config.yml")));
        assertTrue(console.run("/elementa version").matches("(?s).*\\[console] <gold>Elementa <white>v\\d+\\.\\d+\\.\\d+.*"));
        assertTrue(console.run("stop").contains("Elementa disabled. Goodbye!"));
    }

    @Test
    void unknownLanguageFallsBackToEnglish() throws Exception {
        Console.write(root, "config.yml", "language: en", "language: xx");
        String out = new Console(root).run("/elementa bogus");

        // A warning names the missing file, and the English reply still arrives.
        assertTrue(out.contains("Language file 'xx-lang.yml' not found"));
        assertTrue(out.contains("Unknown subcommand."));
    }
}
