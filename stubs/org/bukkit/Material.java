// Stand-in for the Paper server API: a few of the game's item types.
package org.bukkit;

import java.util.Locale;

import net.kyori.adventure.key.Key;

public enum Material {
    AIR, STONE, DIAMOND, DIAMOND_SWORD, BOW, APPLE;

    /** The vanilla translation key, such as {@code item.minecraft.diamond_sword}. */
    public String translationKey() {
        // Every type gets an item key here; Paper gives blocks such as STONE a block.minecraft
        // key.
        return "item.minecraft." + name().toLowerCase(Locale.ROOT);
    }

    public Key key() {
        return Key.key(Key.MINECRAFT_NAMESPACE, name().toLowerCase(Locale.ROOT));
    }
}
