/* Stand-in for the Paper/Spigot server API: a display of a block. */
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Display {
    BlockData getBlock();
    void setBlock(BlockData block);
}
