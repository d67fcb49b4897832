/* Stand-in for the Paper/Spigot server API: Spigot's player profile, whose serialized form carries the skin. */
package org.bukkit.profile;

import java.util.concurrent.CompletableFuture;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

public interface PlayerProfile extends ConfigurationSerializable {
    /** Looks the profile up again; the future holds the completed copy. */
    CompletableFuture<PlayerProfile> update();
}
