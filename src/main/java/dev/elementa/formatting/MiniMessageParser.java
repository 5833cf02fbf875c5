package dev.elementa.formatting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * A high-level wrapper for parsing and manipulating MiniMessage strings,
 * as well as supporting legacy Bukkit color codes (e.g. &c, &a, &6, &#XXXXXX).
 */
public final class MiniMessageParser {

    /**
     * Shared instances built once and reused by every call in this class.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    /**
     * Matches exactly six hex digits after "&#"; shorter or longer runs are left for the
     * single-character rules below.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([a-fA-F0-9]{6})");

    private MiniMessageParser() {
        // Prevent instantiation
    }

    /**
     * Parses a MiniMessage string into an Adventure {@link Component}.
     * Automatically converts legacy color codes (like &a, &#44ff00) to MiniMessage tags
     * before deserializing.
     *
     * @param miniMessageString the string containing MiniMessage tags
     * @return the parsed Component
     */
    public static Component parse(String miniMessageString) {
        // Null and empty input both yield an empty component rather than reaching the
        // deserializer.
        if (miniMessageString == null || miniMessageString.isEmpty()) {
            return Component.empty();
        }
        String translated = translateLegacy(miniMessageString);
        return MINI.deserialize(translated);
    }

    /**
     * Parses a MiniMessage string with custom tag resolvers into an Adventure {@link Component}.
     * Automatically converts legacy color codes to MiniMessage tags.
     *
     * @param miniMessageString the string containing MiniMessage tags
     * @param resolvers the tag resolvers to use
     * @return the parsed Component
     */
    public static Component parse(String miniMessageString, TagResolver... resolvers) {
        // Same null and empty guard as the single-argument overload, so the resolvers are never
        // consulted for blank input.
        if (miniMessageString == null || miniMessageString.isEmpty()) {
            return Component.empty();
        }
        String translated = translateLegacy(miniMessageString);
        return MINI.deserialize(translated, resolvers);
    }

    /**
     * Strips all MiniMessage tags from the input string.
     * <p>
     * Uses {@link MiniMessage#stripTags(String)}; legacy color codes are not touched.
     *
     * @param input the raw string containing MiniMessage tags and formatting
     * @return the stripped string, or an empty string for {@code null} input
     */
    public static String stripTags(String input) {
        // Null becomes an empty string, so callers can chain string operations without their own
        // null check.
        if (input == null) {
            return "";
        }
        // Strip MiniMessage tags (like <red>, <bold>, etc.)
        return MINI.stripTags(input);
    }

    /**
     * Renders an Adventure {@link Component} as a plain text string (no formatting/colors).
     *
     * @param component the component to serialize
     * @return the plain text representation
     */
    public static String toPlainText(Component component) {
        if (component == null) {
            return "";
        }
        return PLAIN.serialize(component);
    }

    /**
     * Serializes an Adventure {@link Component} into a MiniMessage-formatted string.
     *
     * @param component the component to serialize
     * @return the serialized MiniMessage string
     */
    public static String serialize(Component component) {
        if (component == null) {
            return "";
        }
        return MINI.serialize(component);
    }

    /**
     * Translates any legacy Paper/Spigot color codes (&c, &a, &6, &#XXXXXX, etc.) into
     * their MiniMessage equivalents.
     *
     * @param input the input legacy or mixed string
     * @return the string with legacy codes replaced by MiniMessage tags
     */
    public static String translateLegacy(String input) {
        // Returns the argument unchanged, so null input gives null here, unlike the other helpers,
        // which return "".
        if (input == null || input.isEmpty()) {
            return input;
        }

        // 1. Handle &#XXXXXX hex color codes
        Matcher matcher = HEX_PATTERN.matcher(input);
        // Hex codes are converted first, so each six-digit code becomes a single color tag. The
        // inserted tag contains no '&', so the replacements below cannot match inside it.
        String res = matcher.replaceAll("<color:#$1>");

        // 2. Handle standard legacy color codes &0-&F and formatting &k-&r
        // Colors
        res = res.replace("&0", "<black>");
        res = res.replace("&1", "<dark_blue>");
        res = res.replace("&2", "<dark_green>");
        res = res.replace("&3", "<dark_aqua>");
        res = res.replace("&4", "<dark_red>");
        res = res.replace("&5", "<dark_purple>");
        res = res.replace("&6", "<gold>");
        res = res.replace("&7", "<gray>");
        res = res.replace("&8", "<dark_gray>");
        res = res.replace("&9", "<blue>");
        // Letter codes accept both cases. Digit codes above need only one form.
        res = res.replace("&a", "<green>").replace("&A", "<green>");
        res = res.replace("&b", "<aqua>").replace("&B", "<aqua>");
        res = res.replace("&c", "<red>").replace("&C", "<red>");
        res = res.replace("&d", "<light_purple>").replace("&D", "<light_purple>");
        res = res.replace("&e", "<yellow>").replace("&E", "<yellow>");
        res = res.replace("&f", "<white>").replace("&F", "<white>");

        // Formatting / Decorations
        res = res.replace("&k", "<obfuscated>").replace("&K", "<obfuscated>");
        res = res.replace("&l", "<bold>").replace("&L", "<bold>");
        res = res.replace("&m", "<strikethrough>").replace("&M", "<strikethrough>");
        res = res.replace("&n", "<underlined>").replace("&N", "<underlined>");
        res = res.replace("&o", "<italic>").replace("&O", "<italic>");
        // "&r" becomes a MiniMessage reset tag, which closes every open color and decoration tag.
        res = res.replace("&r", "<reset>").replace("&R", "<reset>");

        return res;
    }
}
