/*
 * Bukkit event for the despawn of a registered entity, carrying a snapshot, the removed flag and
 * the static HandlerList that Bukkit requires.
 */
package gg.solmevan.displays.api

import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * Fired when a registered entity is despawned. [removed] tells whether the entity was removed.
 */
class BiteEntityDespawnEvent(
    val entity: BiteEntityInfo,
    val removed: Boolean,
) : Event() {
    override fun getHandlers(): HandlerList = HANDLERS

    companion object {
        private val HANDLERS = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS
    }
}
