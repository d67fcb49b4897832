/*
 * Read-only public facade over EntityManager. Each lookup resolves a registered entity by display
 * ID, or by a spawned entity's UUID, and wraps it in a new BiteEntityInfo snapshot, so callers
 * never hold the live model. Spawn state is derived from whether EntityManager returns a live
 * Bukkit entity. The ID_KEY tag links spawned entities back to their display IDs.
 */
package gg.solmevan.displays.api

import gg.solmevan.displays.BiteDisplays
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteEntity
import org.bukkit.NamespacedKey
import org.bukkit.entity.Entity
import org.bukkit.persistence.PersistentDataType
import org.bukkit.util.BoundingBox

/**
 * The public entry point into BiteDisplays. Everything here is a read over the plugin's entity registry,
 * returned as [BiteEntityInfo] snapshots.
 */
object BiteDisplaysApi {

    /**
     * `PersistentDataContainer` key under which a spawned entity is tagged with its display ID.
     * To look an entity up from a spawned entity use [fromBukkit].
     */
    @JvmStatic
    val ID_KEY: NamespacedKey by lazy { NamespacedKey(BiteDisplays.INSTANCE, "id") }

    /** Look up a registered entity by its [display ID][BiteEntityInfo.displayId], or `null` if unknown. */
    @JvmStatic
    fun find(displayId: String): BiteEntityInfo? = EntityManager.findByDisplayId(displayId)?.let(::BiteEntityInfo)

    /**
     * Resolve which registered entity (if any) a given spawned Bukkit [entity] corresponds to — the entity-side
     * inverse of [find].
     */
    @JvmStatic
    fun fromBukkit(entity: Entity): BiteEntityInfo? =
        EntityManager.findByBukkitId(entity.uniqueId)?.let(::BiteEntityInfo)

    /** Snapshot of every registered entity (spawned or not). */
    @JvmStatic
    fun all(): List<BiteEntityInfo> = EntityManager.getAll().map(::BiteEntityInfo)

    /** The spawned Bukkit entity for a registered entity (or `null` if unknown / not currently spawned). */
    @JvmStatic
    fun bukkitEntity(displayId: String): Entity? =
        EntityManager.findByDisplayId(displayId)?.let { EntityManager.getBukkitEntity(it.id) }

    /** True iff the registered entity is currently spawned in the world. */
    @JvmStatic
    fun isSpawned(displayId: String): Boolean = bukkitEntity(displayId) != null

    /**
     * A copy of the entity's bounding box, or `null` for unknown ids or when no bounds are available.
     */
    @JvmStatic
    fun bounds(displayId: String): BoundingBox? {
        // An unknown display ID returns null before any bounds are looked up.
        val entity = EntityManager.findByDisplayId(displayId) ?: return null
        // The clone lets callers change the returned box without touching the one EntityManager
        // handed back.
        return EntityManager.boundsOf(entity)?.clone()
    }

    /** Internal: stamp the display ID tag onto a spawned entity. */
    internal fun tag(entity: Entity, displayId: String) {
        // Writes the display ID as a STRING under ID_KEY, and a second call overwrites the earlier
        // value. The first use of ID_KEY builds it lazily, which needs INSTANCE to be set already.
        entity.persistentDataContainer.set(ID_KEY, PersistentDataType.STRING, displayId)
    }
}
