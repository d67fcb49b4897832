/* Stand-in for the Paper/Spigot server API: a tree of settings read by dotted paths. */
package org.bukkit.configuration;

public interface ConfigurationSection {
    String getString(String path, String def);
    boolean getBoolean(String path, boolean def);
    double getDouble(String path, double def);
    long getLong(String path, long def);
}
