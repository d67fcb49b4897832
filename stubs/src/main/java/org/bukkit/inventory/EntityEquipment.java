/* Stand-in for the Paper/Spigot server API: what an entity holds and wears. */
package org.bukkit.inventory;

public interface EntityEquipment {
    void setItem(EquipmentSlot slot, ItemStack item);
    default void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    default void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }
    default void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
    default void setChestplate(ItemStack item) { setItem(EquipmentSlot.CHEST, item); }
    default void setLeggings(ItemStack item) { setItem(EquipmentSlot.LEGS, item); }
    default void setBoots(ItemStack item) { setItem(EquipmentSlot.FEET, item); }
}
