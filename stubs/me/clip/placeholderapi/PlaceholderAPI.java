// Stand-in for PlaceholderAPI: fills the player placeholders and leaves every other one as it is.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        // Only these two are filled here; PlaceholderAPI fills any placeholder that an installed
        // expansion provides.
        return text.replace("%player_name%", player.getName())
                .replace("%player_uuid%", player.getUniqueId().toString());
    }
}
