/* Stand-in for the Paper/Spigot server API: where an entity holds or wears an item. */
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, HEAD, CHEST, LEGS, FEET }
