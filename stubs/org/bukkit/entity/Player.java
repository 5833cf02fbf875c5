// Stand-in for the Paper server API: a player on the server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {

    UUID getUniqueId();

    PlayerInventory getInventory();
}
