package dev.elementa.formatting;

import dev.elementa.Elementa;
import dev.elementa.config.FormatManager;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Builds a player's chat line from the format of their group in {@code formats.yml}.
 */
public final class ChatFormatter {

    private ChatFormatter() {
        // Prevent instantiation
    }

    /**
     * Formats a chat message with the sender's group format.
     *
     * <p>The group is the first key of {@code formats.yml}, other than {@code default}, whose
     * {@code group.<key>} permission the player holds. The format's legacy codes are
     * translated; the message is handed in as a MiniMessage placeholder, so the player's own
     * {@code &} codes stay text.</p>
     *
     * @param player    the sending player
     * @param message   the player's text, already stripped of tags when they may not use them
     * @param parsePapi whether PlaceholderAPI placeholders in the player's text are filled
     * @return the formatted chat line
     */
    public static Component format(Player player, String message, boolean parsePapi) {
        // getFormats() is iterated in order, so when a player holds several group permissions, the
        // earliest key wins.
        FormatManager formats = Elementa.getInstance().getFormatManager();

        String group = "default";
        for (String key : formats.getFormats().keySet()) {
            // default is skipped here, so it is used only when no other group permission matches.
            if (!key.equals("default") && player.hasPermission("group." + key)) {
                group = key;
                break;
            }
        }
        String format = formats.getFormat(group);

        // PlaceholderAPI fills the format always, and the player's text only with permission.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            format = PlaceholderAPI.setPlaceholders(player, format);
            if (parsePapi) {
                message = PlaceholderAPI.setPlaceholders(player, message);
            }
        }

        // The braces become MiniMessage tags, so the name and text go in after the format is
        // parsed; the name is unparsed, so any tags in it print as text.
        format = format.replace("{player}", "<player>").replace("{message}", "<message>");
        return MiniMessageParser.parse(format,
                Placeholder.unparsed("player", player.getName()),
                Placeholder.parsed("message", message));
    }
}
