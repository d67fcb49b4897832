/* Stand-in for the Paper/Spigot server API: a holder of event handler methods. */
package org.bukkit.event;

public interface Listener {
}
