/* Stand-in for the Paper/Spigot server API: a loaded plug-in. */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();
    Logger getLogger();
    File getDataFolder();
    PluginDescriptionFile getDescription();
    boolean isEnabled();
}
