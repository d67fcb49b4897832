/* Stand-in for the Paper/Spigot server API: Paper's player profile, with its properties. */
package com.destroystokyo.paper.profile;

import java.util.Set;

public interface PlayerProfile extends org.bukkit.profile.PlayerProfile {
    Set<ProfileProperty> getProperties();
    /** Fills in the profile by a look-up; true when it is complete. */
    boolean complete();
}
