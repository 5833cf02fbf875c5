// Stand-in for the Paper server API: enables plugins and hands events to their listeners.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    void disablePlugin(Plugin plugin);

    boolean isPluginEnabled(String name);
}
