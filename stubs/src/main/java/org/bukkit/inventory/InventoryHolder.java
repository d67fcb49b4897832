/* Stand-in for the Paper/Spigot server API: what owns an inventory. */
package org.bukkit.inventory;

public interface InventoryHolder {
}
