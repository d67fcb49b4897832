/*
 * Bukkit event for a state change of a registered entity, carrying a snapshot and the live entity.
 */
package gg.solmevan.displays.api

import org.bukkit.entity.Entity
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * Fired on a state change of a registered entity. Not cancellable.
 */
class BiteEntityChangeEvent(
    /** A snapshot of the entity. */
    val entity: BiteEntityInfo,
    /** The live Bukkit entity. */
    val bukkitEntity: Entity,
) : Event() {

    override fun getHandlers(): HandlerList = HANDLERS

    companion object {
        /**
         * One handler list is shared by every instance, as Bukkit requires of each event class.
         */
        private val HANDLERS = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS
    }
}
