/* Stand-in for the Paper/Spigot server API: something that happened, which listeners hear. */
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() { return getClass().getSimpleName(); }
}
