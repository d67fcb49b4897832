/*
 * Stand-in for the Paper/Spigot server: an inventory of numbered slots, used both for chest-like
 * windows and for a player's own inventory (whose slot 0 is the main hand).
 */
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots;
    final String title;

    StandInInventory(int size, String title) {
        slots = new ItemStack[size];
        this.title = title;
    }

    @Override public int getSize() { return slots.length; }
    @Override public ItemStack getItem(int slot) { return slots[slot]; }
    @Override public void setItem(int slot, ItemStack item) { slots[slot] = item == null || item.getType().isAir() ? null : item; }

    /** An empty hand holds air, never null. */
    @Override public ItemStack getItemInMainHand() { return slots[0] == null ? new ItemStack(org.bukkit.Material.AIR) : slots[0]; }
    public void setItemInMainHand(ItemStack item) { setItem(0, item); }

    /** The window a player has open: this inventory above the player's own. */
    record View(Inventory top, Inventory bottom, String title) implements InventoryView {
        @Override public Inventory getTopInventory() { return top; }
        @Override public Inventory getBottomInventory() { return bottom; }
        @Override public String getTitle() { return title; }
    }
}
