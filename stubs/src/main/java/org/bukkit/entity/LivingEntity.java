/* Stand-in for the Paper/Spigot server API: an entity with health, attributes and equipment. */
package org.bukkit.entity;

import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Entity, Attributable {
    EntityEquipment getEquipment();
    boolean isCollidable();
    void setCollidable(boolean collidable);
}
