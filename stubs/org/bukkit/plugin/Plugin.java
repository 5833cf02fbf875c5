// Stand-in for the Paper server API: a plugin as the server sees it.
package org.bukkit.plugin;

public interface Plugin {

    void onEnable();

    void onDisable();
}
