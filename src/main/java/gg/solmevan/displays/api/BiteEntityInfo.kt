/*
 * Builds a detached view of a BiteNpc, BiteDisplay or other BiteEntity, copying the display ID,
 * type key, location, name and scale once at construction. Later changes to the live model don't
 * show up in the snapshot.
 */
package gg.solmevan.displays.api

import gg.solmevan.displays.models.BiteDisplay
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteNpc
import org.bukkit.Location

/**
 * Immutable, public-facing snapshot of a registered entity — a [BiteNpc] or [BiteDisplay].
 *
 * The returned `Location`s are fresh copies and never alias internal state.
 */
class BiteEntityInfo internal constructor(entity: BiteEntity) {

    /** The entity's display ID. */
    val displayId: String = entity.displayId

    /** The entity's type key. */
    val type: String = entity.type.key

    /** Copy of the entity's location at snapshot time as a NEW [Location]. Safe to mutate. */
    val location: Location
        get() = where.clone()

    /** The entity's name text, or `null` if none. */
    val name: String?

    /** The entity's scale, or `1.0` for non-NPCs. */
    val scale: Double

    /**
     * Cloned once at construction, so later moves of the entity leave the snapshot unchanged, and
     * the location getter clones it again on each read.
     */
    private val where: Location = entity.location.clone()

    /**
     * The name comes from name for an NPC and from nameText for a display, and any other entity
     * type gets null.
     */
    init {
        name = when (entity) {
            is BiteNpc -> entity.name
            is BiteDisplay -> entity.nameText
            else -> null
        }
        // Any entity that isn't a BiteNpc, such as a BiteDisplay, gets a scale of 1.0.
        scale = (entity as? BiteNpc)?.scale ?: 1.0
    }

    /** `true` iff [type] is `"npc"`. */
    val isNpc: Boolean get() = type == "npc"

    override fun toString(): String = "BiteEntityInfo($displayId)"
}
