/* Stand-in for the Paper/Spigot server API: a player-shaped entity that no one controls. */
package org.bukkit.entity;

import io.papermc.paper.datacomponent.item.ResolvableProfile;
import org.bukkit.profile.PlayerProfile;

public interface Mannequin extends LivingEntity {
    /** Spigot's description, in legacy text. */
    String getDescription();
    void setDescription(String description);
    /** Paper's description component. */
    void setDescription(net.kyori.adventure.text.Component description);
    boolean isHideDescription();
    void setHideDescription(boolean hide);
    boolean isImmovable();
    void setImmovable(boolean immovable);
    /** Spigot's skin. */
    PlayerProfile getPlayerProfile();
    void setPlayerProfile(PlayerProfile profile);
    /** Paper's skin. */
    void setProfile(ResolvableProfile profile);
}
