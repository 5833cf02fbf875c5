/*
 * Checks how chat lines are built: which formats.yml group a player's group node selects, when
 * MiniMessage tags in the player's text render, and where PlaceholderAPI fills in values.
 */
package dev.elementa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatFormatterTest {

    @TempDir
    Path root;

    @Test
    void groupPermissionPicksTheFormat() throws Exception {
        Console console = new Console(root);
        console.run("join Ann group.admin", "join Ben");

        assertTrue(console.run("chat Ann hi").contains("[console] <red>[Admin]</red> <white>Ann</white>"));
        // Ben holds no group node, so he gets the default format.
        assertTrue(console.run("chat Ben hi").contains("[console] <gray>Ben <dark_gray>»</dark_gray> <white>hi"));
    }

    @Test
    void tagsRenderOnlyWithColourPermissionAndPlayerLegacyCodesNever() throws Exception {
        Console console = new Console(root);
        console.run("join Ann", "join Cat elementa.chat.color");

        // Without the colour node the tags are removed and only hi remains, while &c stays literal
        // text.
        assertTrue(console.run("chat Ann <red>hi</red> &cyo").contains("</dark_gray> <white>hi &cyo"));
        assertTrue(console.run("chat Cat <red>hi</red> &cyo").contains("<white><red>hi</red> &cyo"));
    }

    @Test
    void placeholdersFillTheFormatAndTheTextOnlyWithPermission() throws Exception {
        // The default format then names the player through %player_name%, which PlaceholderAPI
        // fills with the sender's name.
        Console.write(root, "formats.yml", "<gray>{player}", "<gray>%player_name%");
        Console console = new Console(root);
        console.run("join Ann", "join Pat elementa.chat.papi");

        assertTrue(console.run("chat Ann I am %player_name%").contains("[console] <gray>Ann <dark_gray>»</dark_gray> <white>I am %player_name%"));
        assertTrue(console.run("chat Pat I am %player_name%").contains("[console] <gray>Pat <dark_gray>»</dark_gray> <white>I am Pat"));
    }
}
