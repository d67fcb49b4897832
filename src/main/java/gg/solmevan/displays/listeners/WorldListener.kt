/*
 * Keeps NPC entities in step with chunk and world loading. Chunk loads respawn tracked NPCs whose
 * entity is missing or dead, chunk unloads release them, and world load and unload are passed to
 * EntityDatabase.
 */
package gg.solmevan.displays.listeners

import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.storage.EntityDatabase
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.world.ChunkLoadEvent
import org.bukkit.event.world.ChunkUnloadEvent
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.event.world.WorldUnloadEvent

object WorldListener : Listener {

    @EventHandler
    fun onChunkLoad(event: ChunkLoadEvent) {
        val chunk = event.chunk
        EntityManager.inChunk(chunk.world, chunk.x, chunk.z).forEach { entity ->
            val bukkit = EntityManager.getBukkitEntity(entity.id)
            // A live entity is left alone, so a chunk that loads again does not spawn a duplicate.
            if (bukkit == null || bukkit.isDead) EntityManager.respawn(entity)
        }
    }

    @EventHandler
    fun onChunkUnload(event: ChunkUnloadEvent) {
        val chunk = event.chunk
        EntityManager.inChunk(chunk.world, chunk.x, chunk.z).forEach { entity ->
            EntityManager.unloadBukkitEntity(entity.id)
        }
    }

    @EventHandler
    fun onWorldLoad(event: WorldLoadEvent) = EntityDatabase.onWorldLoad(event.world)

    /**
     * With ignoreCancelled set, EntityDatabase hears only of unloads that actually go ahead.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onWorldUnload(event: WorldUnloadEvent) = EntityDatabase.onWorldUnload(event.world)
}
