/* Stand-in for the Paper/Spigot server API: a world is about to unload. */
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * This stub lacks the static getHandlerList that Bukkit's event classes declare.
 */
public class WorldUnloadEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final World world;

    public WorldUnloadEvent(World world) { this.world = world; }

    public World getWorld() { return world; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
}
