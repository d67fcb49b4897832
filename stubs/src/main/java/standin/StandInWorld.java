/*
 * Stand-in for the Paper/Spigot server: a world, with its set of loaded chunks and its entities.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    /** Derived from the name, so a world loaded again keeps its id, as a saved world does. */
    private final UUID uid;
    final Set<Long> loadedChunks = ConcurrentHashMap.newKeySet();
    final List<Entity> entities = new CopyOnWriteArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
        // The spawn area, chunks -2..2 on both axes, is loaded with the world.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) loadedChunks.add(key(x, z));
    }

    static long key(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public boolean isChunkLoaded(int x, int z) { return loadedChunks.contains(key(x, z)); }

    @Override public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        Location at = location.clone();
        at.setWorld(this);
        T entity = new StandInEntity(server, type, at).create();
        if (setup != null) setup.accept(entity);
        entities.add(entity);
        return entity;
    }

    Chunk chunk(int x, int z) {
        World world = this;
        return new Chunk() {
            @Override public World getWorld() { return world; }
            @Override public int getX() { return x; }
            @Override public int getZ() { return z; }
        };
    }

    @Override public String toString() { return name; }
}
