// Stand-in for the Paper server API: a command as the server knows it.
package org.bukkit.command;

public abstract class Command {
}
