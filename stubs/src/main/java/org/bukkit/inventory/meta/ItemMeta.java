/* Stand-in for the Paper/Spigot server API: an item's extra data, such as its name. */
package org.bukkit.inventory.meta;

public interface ItemMeta {
    String getDisplayName();
    void setDisplayName(String name);
}
