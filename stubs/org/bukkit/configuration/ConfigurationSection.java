// Stand-in for the Paper server API: a section of a configuration file.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    /** The keys directly below this section, in file order. */
    Set<String> getKeys(boolean deep);

    String getString(String path);
}
