/*
 * Holds the permission node strings for the commands and maps each `BiteType` to its own node.
 */
package gg.solmevan.displays.commands

import gg.solmevan.displays.models.BiteType

/**
 * Permission nodes used by the plugin's commands.
 */
object Permissions {
    const val USE = "bitedisplays.use"

    const val NPC = "bitedisplays.npc"
    const val ITEM = "bitedisplays.item"
    const val BLOCK = "bitedisplays.block"
    const val TEXT = "bitedisplays.text"

    const val MANAGE = "bitedisplays.manage"
    const val ADMIN = "bitedisplays.admin"

    /** The permission node for [type]. */
    fun forType(type: BiteType): String = when (type) {
        // The expression `when` must be exhaustive, so a new `BiteType` will not compile until it
        // is given a node here.
        BiteType.NPC -> NPC
        BiteType.ITEM -> ITEM
        BiteType.BLOCK -> BLOCK
        BiteType.TEXT -> TEXT
    }
}
