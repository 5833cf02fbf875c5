package dev.elementa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.StandInServer;

/**
 * Starts the stand-in server on a folder of its own and types lines into its console, as an
 * admin would, collecting what it prints.
 */
final class Console {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final StandInServer server;
    private int read;

    Console(Path root) throws Exception {
        server = new StandInServer(root.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /**
     * Writes a bundled file into the data folder before the server starts, with each
     * (text, replacement) pair of edits applied, as an admin edits the file.
     */
    static void write(Path root, String file, String... edits) throws IOException {
        String text;
        // The file must be bundled on the test classpath; a missing one gives a null stream, and
        // readAllBytes then throws.
        try (InputStream in = Console.class.getResourceAsStream("/" + file)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Edits come in pairs, so an odd count throws; each replace changes every occurrence of
        // the text.
        for (int i = 0; i < edits.length; i += 2) {
            text = text.replace(edits[i], edits[i + 1]);
        }
        Path target = root.resolve("plugins/Elementa/" + file);
        Files.createDirectories(target.getParent());
        Files.writeString(target, text);
    }

    /** Runs the lines and returns what was printed since the last call, or since the start. */
    String run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        String all = printed.toString(StandardCharsets.UTF_8);
        // read counts the characters already returned, so each call yields only the new output.
        String out = all.substring(read);
        read = all.length();
        return out;
    }
}
