/*
 * On quit, clears the player's selection in EntityManager and tells EntityInteractListener to
 * forget the player, running at MONITOR priority after the other quit handlers.
 */
package gg.solmevan.displays.listeners

import gg.solmevan.displays.managers.EntityManager
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent

object PlayerListener : Listener {

    @EventHandler(priority = EventPriority.MONITOR)
    fun onQuit(event: PlayerQuitEvent) {
        EntityManager.clearSelection(event.player.uniqueId)
        EntityInteractListener.forget(event.player)
    }
}
