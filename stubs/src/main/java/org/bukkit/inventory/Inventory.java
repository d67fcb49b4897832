/* Stand-in for the Paper/Spigot server API: numbered slots of items. */
package org.bukkit.inventory;

public interface Inventory {
    int getSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
}
