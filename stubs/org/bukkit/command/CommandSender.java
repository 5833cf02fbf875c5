// Stand-in for the Paper server API: whoever runs a command or receives a message.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    boolean hasPermission(String name);

    String getName();
}
