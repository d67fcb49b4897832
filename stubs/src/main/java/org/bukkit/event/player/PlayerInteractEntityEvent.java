/* Stand-in for the Paper/Spigot server API: a player right-clicks an entity. */
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Unlike Bukkit's, this stub has no static getHandlerList and no two-argument constructor that
 * defaults the hand to HAND.
 */
public class PlayerInteractEntityEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final Entity rightClicked;
    private final EquipmentSlot hand;

    public PlayerInteractEntityEvent(Player player, Entity rightClicked, EquipmentSlot hand) { this.player = player; this.rightClicked = rightClicked; this.hand = hand; }

    public Player getPlayer() { return player; }
    public Entity getRightClicked() { return rightClicked; }
    public EquipmentSlot getHand() { return hand; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
}
