/* Stand-in for the Paper/Spigot server API: a loaded plug-in. */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    Server getServer();
    Logger getLogger();
    File getDataFolder();
    PluginDescriptionFile getDescription();
    boolean isEnabled();
}
