/*
 * Loads chat format templates keyed by group from formats.yml in the data folder, first writing
 * the bundled copy when the file is absent. Keys are lower-cased into an insertion-ordered map,
 * and getFormat looks up a group case-insensitively, falling back to the "default" entry and then
 * to a built-in template.
 */
package dev.elementa.config;

import dev.elementa.Elementa;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads and provides access to group-based chat format templates
 * from {@code formats.yml}.
 */
public final class FormatManager {

    private static final String FILE_NAME = "formats.yml";
    /**
     * Last-resort template with {player} and {message} placeholders, used when formats.yml has no
     * "default" key.
     */
    private static final String DEFAULT_FORMAT = "<gray>{player} <dark_gray>\u00bb <white>{message}";

    private final Elementa plugin;
    private final Map<String, String> formats;

    public FormatManager(Elementa plugin) {
        this.plugin = plugin;
        // Insertion order keeps the file's key order visible through getFormats.
        this.formats = new LinkedHashMap<>();

        File file = new File(plugin.getDataFolder(), FILE_NAME);
        if (!file.exists()) {
            // If writing the default fails, the load below finds no formats section and the
            // warning path runs.
            saveDefaultSafely(file);
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = config.getConfigurationSection("formats");

        if (section != null) {
            for (String key : section.getKeys(false)) {
                String format = section.getString(key);
                if (format != null) {
                    // Lower-cased so lookups ignore case; keys "VIP" and "vip" collide here and
                    // the later one wins.
                    formats.put(key.toLowerCase(), format);
                }
            }
        } else {
            plugin.getLogger().warning("No 'formats' section found in " + FILE_NAME + "!");
        }

        plugin.getLogger().info("Loaded " + formats.size() + " group formats.");
    }

    public String getFormat(String group) {
        // A null group gets the fallback instead of throwing on toLowerCase.
        if (group == null) return getFallbackFormat();
        String format = formats.get(group.toLowerCase());
        if (format != null) return format;
        return getFallbackFormat();
    }

    private String getFallbackFormat() {
        // Prefers the configured "default" entry over the built-in constant.
        return formats.getOrDefault("default", DEFAULT_FORMAT);
    }

    public Map<String, String> getFormats() {
        // A read-only view that still reflects the live map.
        return Collections.unmodifiableMap(formats);
    }

    private void saveDefaultSafely(File target) {
        // getResource returns null when the file is not bundled in the plugin jar.
        try (InputStream in = plugin.getResource(FILE_NAME)) {
            if (in == null) {
                plugin.getLogger().warning("Resource not found in JAR: " + FILE_NAME);
                return;
            }
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
            defaults.save(target);
            plugin.getLogger().info("Created default config file: " + target.getName());
        } catch (Exception ex) {
            // Failures are logged only; the constructor carries on and ends up with the fallback
            // formats.
            plugin.getLogger().log(Level.WARNING, "Failed to save default config file: " + FILE_NAME, ex);
        }
    }
}
