/* Stand-in for the Paper/Spigot server API: a player drags items over slots of an open inventory. */
package org.bukkit.event.inventory;

import java.util.Set;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class InventoryDragEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final HumanEntity whoClicked;
    private final Set<Integer> rawSlots;

    /**
     * This stub keeps only the slots, not Bukkit's per-slot new items or cursor.
     */
    public InventoryDragEvent(HumanEntity whoClicked, Set<Integer> rawSlots) { this.whoClicked = whoClicked; this.rawSlots = rawSlots; }

    public HumanEntity getWhoClicked() { return whoClicked; }
    public Set<Integer> getRawSlots() { return rawSlots; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
}
