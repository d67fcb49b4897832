/* Stand-in for the Paper/Spigot server API: the state of a block. */
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
