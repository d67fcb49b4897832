/*
 * Bukkit event for the spawn of a registered entity's Bukkit counterpart, pairing a snapshot with
 * the new entity and the static HandlerList that Bukkit requires.
 */
package gg.solmevan.displays.api

import org.bukkit.entity.Entity
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * Fired when a registered entity's Bukkit counterpart is spawned. [bukkitEntity] is the spawned Bukkit entity.
 */
class BiteEntitySpawnEvent(
    val entity: BiteEntityInfo,
    val bukkitEntity: Entity,
) : Event() {
    override fun getHandlers(): HandlerList = HANDLERS

    companion object {
        private val HANDLERS = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS
    }
}
