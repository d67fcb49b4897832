/* Stand-in for the Paper/Spigot server API: a world has loaded. */
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class WorldLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final World world;

    public WorldLoadEvent(World world) { this.world = world; }

    public World getWorld() { return world; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
}
