// Stand-in for the Paper server API: a player's inventory.
package org.bukkit.inventory;

public interface PlayerInventory {

    ItemStack getItemInMainHand();
}
