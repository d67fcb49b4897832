/* Stand-in for the Paper/Spigot server API: the materials the plug-in's jobs use. */
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** A short list of materials; the flag tells which of them are placeable blocks. */
public enum Material {
    AIR(true), STONE(true), DIRT(true), GRASS_BLOCK(true), OAK_PLANKS(true), OAK_LOG(true), GLASS(true),
    DIAMOND_BLOCK(true), GOLD_BLOCK(true), CHEST(true), BEACON(true),
    BLACK_STAINED_GLASS_PANE(true), LIGHT_BLUE_STAINED_GLASS_PANE(true), LIME_STAINED_GLASS_PANE(true),
    RED_STAINED_GLASS_PANE(true),
    DIAMOND(false), APPLE(false), STICK(false), DIAMOND_SWORD(false), BOW(false), SHIELD(false),
    TOTEM_OF_UNDYING(false), DIAMOND_HELMET(false), DIAMOND_CHESTPLATE(false), DIAMOND_LEGGINGS(false),
    DIAMOND_BOOTS(false), IRON_HELMET(false), IRON_CHESTPLATE(false), IRON_LEGGINGS(false), IRON_BOOTS(false);

    private final boolean block;

    Material(boolean block) { this.block = block; }

    public boolean isAir() { return this == AIR; }
    /** Air counts as a block, as on a real server. */
    public boolean isBlock() { return block; }

    public BlockData createBlockData() {
        if (!block) throw new IllegalArgumentException(this + " isn't a block");
        return () -> this;
    }

    /** The material of that name, any case, or null. */
    public static Material matchMaterial(String name) {
        for (Material material : values()) if (material.name().equalsIgnoreCase(name.replace("minecraft:", ""))) return material;
        return null;
    }
}
