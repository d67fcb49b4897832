/* Stand-in for the Paper/Spigot server API: a stack of items of one material; serializable so item streams can store it. */
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Unlike Bukkit's ItemStack, which is ConfigurationSerializable rather than java.io.Serializable,
 * this stub uses Java serialization and keeps only type, amount and name.
 */
public class ItemStack implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    private Material type;
    private int amount;
    private String displayName;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }

    /** A copy of the meta; air has none. Changes count only once set back. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        Meta meta = new Meta();
        meta.name = displayName;
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        displayName = meta == null ? null : meta.getDisplayName();
        return true;
    }

    @Override public ItemStack clone() {
        try { return (ItemStack) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemStack s && s.type == type && s.amount == amount && Objects.equals(s.displayName, displayName);
    }
    @Override public int hashCode() { return Objects.hash(type, amount, displayName); }
    @Override public String toString() {
        return type.name().toLowerCase() + (amount == 1 ? "" : " x" + amount) + (displayName == null ? "" : " \"" + displayName + "\"");
    }

    private static final class Meta implements ItemMeta {
        String name;
        @Override public String getDisplayName() { return name; }
        @Override public void setDisplayName(String name) { this.name = name; }
    }
}
