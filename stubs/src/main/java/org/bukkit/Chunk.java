/* Stand-in for the Paper/Spigot server API: a 16 by 16 column of a world. */
package org.bukkit;

public interface Chunk {
    World getWorld();
    int getX();
    int getZ();
}
