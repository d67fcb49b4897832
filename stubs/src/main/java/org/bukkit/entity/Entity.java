/* Stand-in for the Paper/Spigot server API: any entity in a world. */
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;

public interface Entity {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    void remove();
    boolean isDead();
    BoundingBox getBoundingBox();
    PersistentDataContainer getPersistentDataContainer();
    /** The players that can see the entity. */
    Set<Player> getTrackedBy();
    String getCustomName();
    void setCustomName(String name);
    /** Paper's component name. */
    void customName(net.kyori.adventure.text.Component name);
    boolean isCustomNameVisible();
    void setCustomNameVisible(boolean visible);
    boolean isGlowing();
    void setGlowing(boolean glowing);
    boolean isPersistent();
    void setPersistent(boolean persistent);
    boolean isInvulnerable();
    void setInvulnerable(boolean invulnerable);
    void setGravity(boolean gravity);
}
