/*
 * Cancels all damage and combustion for Mannequin entities that EntityManager tracks as NPCs, at
 * HIGHEST priority so it overrides lower-priority handlers.
 */
package gg.solmevan.displays.listeners

import gg.solmevan.displays.managers.EntityManager
import org.bukkit.entity.Entity
import org.bukkit.entity.Mannequin
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityCombustEvent
import org.bukkit.event.entity.EntityDamageEvent

object ProtectionListener : Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onDamage(event: EntityDamageEvent) {
        if (isNpc(event.entity)) event.isCancelled = true
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onCombust(event: EntityCombustEvent) {
        if (isNpc(event.entity)) event.isCancelled = true
    }

    /**
     * The type is checked first, so only Mannequins need the EntityManager lookup, and untracked
     * Mannequins can still be harmed.
     */
    private fun isNpc(entity: Entity) =
        entity is Mannequin && EntityManager.findByBukkitId(entity.uniqueId) != null
}
