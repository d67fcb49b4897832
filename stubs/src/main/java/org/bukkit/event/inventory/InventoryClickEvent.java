/* Stand-in for the Paper/Spigot server API: a player clicks a slot of an open inventory. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class InventoryClickEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final Inventory clickedInventory;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, Inventory clickedInventory, int rawSlot) { this.view = view; this.whoClicked = whoClicked; this.clickedInventory = clickedInventory; this.rawSlot = rawSlot; }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return whoClicked; }
    /**
     * Returned as passed in; Bukkit derives it from the raw slot through the view, null for a
     * click outside the window.
     */
    public Inventory getClickedInventory() { return clickedInventory; }
    public int getRawSlot() { return rawSlot; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
}
