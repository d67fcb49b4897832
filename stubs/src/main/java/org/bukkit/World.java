/* Stand-in for the Paper/Spigot server API: a world of chunks and entities. */
package org.bukkit;

import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.entity.Entity;

public interface World {
    String getName();
    UUID getUID();
    boolean isChunkLoaded(int x, int z);
    /** Creates the entity, lets the consumer set it up, then adds it to the world. */
    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup);
}
