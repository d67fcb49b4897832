/* Stand-in for the Paper/Spigot server API: a sound, named by its key. */
package org.bukkit;

public interface Sound extends Keyed {
}
