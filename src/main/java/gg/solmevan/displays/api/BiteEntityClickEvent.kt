/*
 * Cancellable Bukkit event for a player clicking a registered entity, with the clicker, a snapshot
 * and the clicked entity, plus the per-class static HandlerList that Bukkit requires.
 */
package gg.solmevan.displays.api

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * Fired when a player clicks a registered entity. Cancellable.
 */
class BiteEntityClickEvent(
    val player: Player,
    /** A snapshot of the entity that was clicked. */
    val entity: BiteEntityInfo,
    /** The Bukkit entity that was clicked. */
    val clicked: Entity,
) : Event(), Cancellable {
    /**
     * Starts false, so the click counts as uncancelled unless a listener calls setCancelled(true).
     */
    private var cancelled = false

    override fun isCancelled(): Boolean = cancelled
    override fun setCancelled(cancel: Boolean) { cancelled = cancel }

    override fun getHandlers(): HandlerList = HANDLERS

    companion object {
        private val HANDLERS = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLERS
    }
}
