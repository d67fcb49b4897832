/* Stand-in for the Paper/Spigot server API: an event class's listeners; the stand-in plugin manager keeps them itself. */
package org.bukkit.event;

public class HandlerList {
}
