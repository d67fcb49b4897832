/* Stand-in for the Paper/Spigot server API: an open inventory window: the top inventory over the player's own. */
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    String getTitle();
}
