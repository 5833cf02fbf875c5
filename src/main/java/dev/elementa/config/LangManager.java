package dev.elementa.config;

import dev.elementa.Elementa;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages all user-facing plugin messages through dedicated language files.
 *
 * <p>Language files are stored in the {@code lang/} subdirectory of the
 * plugin's data folder and resolved by their full filename token, with
 * the {@code -lang.yml} suffix as the discriminator.</p>
 *
 * <ul>
 *   <li>{@code "en"} → {@code lang/en-lang.yml}</li>
 *   <li>{@code "tr"} → {@code lang/tr-lang.yml}</li>
 * </ul>
 */
public final class LangManager {

    private static final String LANG_DIR    = "lang";
    private static final String[] DEFAULT_LANGS = { "en-lang.yml", "tr-lang.yml" };

    private final Elementa plugin;
    private final YamlConfiguration langConfig;
    private final MiniMessage miniMessage;

    /**
     * Creates a new {@code LangManager} for the given language token.
     *
     * @param plugin   The owning plugin instance.
     * @param language The language code used in {@code config.yml} (e.g. {@code "en"}).
     */
    public LangManager(Elementa plugin, String language) {
        this.plugin      = plugin;
        this.miniMessage = Elementa.getMiniMessage();

        // Ensure the lang/ directory exists.
        File langDir = new File(plugin.getDataFolder(), LANG_DIR);
        // A failure here is only logged. The file writes below then fail and are logged as well.
        if (!langDir.exists() && !langDir.mkdirs()) {
            plugin.getLogger().warning("Could not create " + LANG_DIR + "/ directory.");
        }

        // Extract bundled lang files that don't yet exist on disk.
        for (String langFile : DEFAULT_LANGS) {
            File target = new File(langDir, langFile);
            // Existing files are never overwritten. Keys added to the bundled files therefore do
            // not reach copies already on disk; those keys render as the missing-key placeholder.
            if (!target.exists()) {
                saveResourceSafely(LANG_DIR + "/" + langFile, target);
            }
        }

        // Match the configured language token to its -lang.yml file.
        String fileName = language.toLowerCase() + "-lang.yml";
        File file = new File(langDir, fileName);

        // If en-lang.yml is missing too, loadConfiguration gives an empty config and every key
        // renders as [Missing: key].
        if (!file.exists()) {
            plugin.getLogger().warning("Language file '" + fileName
                    + "' not found. Falling back to en-lang.yml.");
            file = new File(langDir, "en-lang.yml");
        }

        this.langConfig = YamlConfiguration.loadConfiguration(file);
        plugin.getLogger().info("Loaded language: " + file.getName());
    }

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Returns the raw MiniMessage string for the given key.
     * Returns a highlighted placeholder if the key is absent — no silent failures.
     *
     * @param key Dot-notation key (e.g. {@code "command.no-permission"})
     * @return Raw MiniMessage string, never {@code null}.
     */
    public String get(String key) {
        // For example, an absent "command.version" yields "<red>[Missing: command.version]</red>".
        return langConfig.getString(key, "<red>[Missing: " + key + "]</red>");
    }

    /**
     * Retrieves the message, deserialises it with MiniMessage, and returns a {@link Component}.
     *
     * @param key Dot-notation key.
     * @return rendered Adventure {@link Component}, never {@code null}.
     */
    public Component getComponent(String key) {
        return miniMessage.deserialize(get(key));
    }

    /**
     * Retrieves the message after replacing pairs of {@code (placeholder, value)} strings,
     * then deserialises it.
     *
     * <p>Example:</p>
     * <pre>{@code
     * Component msg = langManager.getComponent(
     *     "command.reload-success",
     *     "{time}", "42"
     * );
     * }</pre>
     *
     * @param key    Dot-notation key.
     * @param pairs  Alternating placeholder/value strings.
     * @return rendered Adventure {@link Component}.
     */
    public Component getComponent(String key, String... pairs) {
        String raw = get(key);
        // The bound ignores a trailing placeholder that has no value. For example, ("{a}", "1",
        // "{b}") replaces only {a}. Replacements run in order, so a later placeholder can match
        // text that an earlier value inserted.
        for (int i = 0; i < pairs.length - 1; i += 2) {
            raw = raw.replace(pairs[i], pairs[i + 1]);
        }
        // The values are substituted before parsing, so any MiniMessage tags they contain are
        // parsed as markup.
        return miniMessage.deserialize(raw);
    }

    // ── Internal ─────────────────────────────────────────────────────────────

    private void saveResourceSafely(String resourcePath, File target) {
        // Errors are logged and swallowed, so one bad resource does not stop the other language
        // files from being extracted.
        try (InputStream in = plugin.getResource(resourcePath)) {
            if (in == null) {
                plugin.getLogger().warning("Resource not found in JAR: " + resourcePath);
                return;
            }
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
            defaults.save(target);
            plugin.getLogger().info("Created default lang file: " + target.getName());
        } catch (Exception ex) {
            plugin.getLogger().log(Level.WARNING, "Failed to save default lang file: " + resourcePath, ex);
        }
    }
}
