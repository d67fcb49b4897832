/*
 * Keeps the in-memory registry of BiteEntity models and mirrors each one as a live Bukkit entity:
 * a Mannequin for NPCs, or a block, item or text display. Each can also get a companion name label
 * and a click hitbox. Models enter through spawn or restore and are indexed by id and by chunk.
 * The apply functions push model data onto the live entity, while teleport, updateEntity, forget
 * and despawn keep the registry, chunk index, bounds cache, owners map and selections in step.
 * Because live entities are non-persistent, they are recreated through respawn rather than saved
 * with the world, and stored data is only flagged for saving through EntityDatabase.markDirty.
 */
package gg.solmevan.displays.managers

import gg.solmevan.displays.api.BiteDisplaysApi
import gg.solmevan.displays.api.BiteEntityChangeEvent
import gg.solmevan.displays.api.BiteEntityDespawnEvent
import gg.solmevan.displays.api.BiteEntityInfo
import gg.solmevan.displays.api.BiteEntitySpawnEvent
import gg.solmevan.displays.models.BiteBlock
import gg.solmevan.displays.models.BiteDisplay
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteItem
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteText
import gg.solmevan.displays.models.BiteType
import gg.solmevan.displays.platform.Platform
import gg.solmevan.displays.platform.Skin
import gg.solmevan.displays.storage.EntityDatabase
import gg.solmevan.displays.util.Colors
import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.attribute.Attribute
import org.bukkit.entity.BlockDisplay
import org.bukkit.entity.Display
import org.bukkit.entity.Entity
import org.bukkit.entity.Interaction
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Mannequin
import org.bukkit.entity.TextDisplay
import org.bukkit.util.BoundingBox
import org.bukkit.util.Transformation
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * Spawns, tracks and rebuilds the live Bukkit counterpart of every [BiteEntity],
 * keyed by the entity's UUID.
 */
object EntityManager {

    /**
     * The registry of every known model, including those in unloaded chunks that have no live
     * entity; the other maps are keyed off these ids.
     */
    private val entities = ConcurrentHashMap<UUID, BiteEntity>()

    /** The live Bukkit entity of every spawned [BiteEntity], by the BiteEntity's id. */
    private val bukkitEntities = ConcurrentHashMap<UUID, Entity>()

    /**
     * A getter, so Platform.current is read again on every access instead of being captured once.
     */
    private val platform get() = Platform.current

    // The selected display, per player.

    private val selections = ConcurrentHashMap<UUID, UUID>()

    /**
     * One selection per player; selecting again replaces the previous id.
     */
    fun select(playerUUID: UUID, entityUUID: UUID) {
        selections[playerUUID] = entityUUID
    }

    /** The selected display, or null when nothing is selected or it has since been removed. */
    fun getSelection(playerUUID: UUID): BiteEntity? {
        val id = selections[playerUUID] ?: return null
        return entities[id]
    }

    fun clearSelection(playerUUID: UUID) {
        selections.remove(playerUUID)
    }

    /** Maps every spawned Bukkit entity, companions included, back to its BiteEntity's id. */
    private val owners = ConcurrentHashMap<UUID, UUID>()

    /** Chunk position of an entity: world UUID plus chunk coordinates. */
    private data class ChunkKey(val world: UUID, val x: Int, val z: Int)

    /** The ids of every known entity, indexed by the chunk it stands in. */
    private val chunkIndex = HashMap<ChunkKey, MutableSet<UUID>>()

    /**
     * Viewer-independent bounds per model id, filled lazily by roughBounds; teleport,
     * updateEntity, forget and despawn drop the entry so it is recomputed from fresh data.
     */
    private val boundsCache = HashMap<UUID, BoundingBox>()

    /**
     * Size of one text pixel in blocks; all the text measurements below are in pixels and are
     * scaled by this.
     */
    private const val TEXT_PIXEL = 0.025f

    /**
     * Every character counts as this many pixels whatever its glyph, so "Hello" measures 30
     * pixels.
     */
    private const val TEXT_CHAR_WIDTH = 6

    /**
     * Height of one text row in pixels.
     */
    private const val TEXT_LINE_HEIGHT = 10

    /**
     * Lines measuring more pixels than this are treated as wrapping onto extra rows.
     */
    private const val TEXT_LINE_WIDTH = 200

    /** Smallest width and height of a click hitbox. */
    private const val MIN_HITBOX = 0.5f

    /** Gap between the top of a display and its name label. */
    private const val NAME_GAP = 0.1

    /** How far the bounds are grown for sight checks. */
    private const val SIGHT_MARGIN = 0.15

    /**
     * The spawned entity in [eye]'s world that the ray from [eye] hits within [range].
     *
     * Candidates are first tested against their cached rough bounds, so the exact
     * bounds are only computed for a handful of displays.
     */
    fun findInSight(eye: Location, range: Double): BiteEntity? {
        val origin = eye.toVector()
        val direction = eye.direction
        val world = eye.world?.uid

        // Two passes: cached rough bounds cheaply discard misses, then only the survivors get
        // exact bounds oriented toward the eye and a second ray test.
        return entities.values
            .asSequence()
            .filter { it.location.world?.uid == world }
            .filter { bukkitEntities.containsKey(it.id) }
            .filter { entity ->
                roughBounds(entity)?.clone()?.expand(SIGHT_MARGIN)?.rayTrace(origin, direction, range) != null }
            .mapNotNull { entity ->
                val bounds = boundsOf(entity, eye)?.expand(SIGHT_MARGIN) ?: return@mapNotNull null
                val hit = bounds.rayTrace(origin, direction, range) ?: return@mapNotNull null
                // Pairs the entity with whether the eye sits inside its box and the squared
                // distance to the hit; false sorts before true, so a box hit from outside at
                // distance 3 beats one enclosing the eye at distance 0.
                Triple(entity, bounds.contains(origin), origin.distanceSquared(hit.hitPosition))
            }
            // Boxes around the eye itself rank last; otherwise the nearest hit wins.
            .minWithOrNull(compareBy({ it.second }, { it.third }))
            ?.first
    }

    /**
     * Spawns the live Bukkit entity for a [BiteEntity], registers it by id and
     * returns it, or null if it couldn't be spawned (e.g. its world is missing).
     */
    fun spawn(entity: BiteEntity): Entity? {
        // A failed spawn returns before registering, so nothing is left behind in the maps.
        val bukkit = spawnBukkit(entity) ?: return null
        register(entity)
        track(entity, bukkit)
        spawnCompanions(entity)
        // Only a fresh spawn marks the database dirty; respawn recreates the live entity of a
        // record that is already stored.
        EntityDatabase.markDirty()
        Bukkit.getPluginManager().callEvent(BiteEntitySpawnEvent(BiteEntityInfo(entity), bukkit))

        return bukkit
    }

    /**
     * For models loaded from storage: always registered, but given a live entity only if their
     * chunk is loaded now, otherwise left for a later respawn.
     */
    fun restore(entity: BiteEntity) {
        register(entity)
        if (isLoaded(entity.location)) respawn(entity)
    }

    private fun register(entity: BiteEntity) {
        entities[entity.id] = entity
        // A location without a world is left out of the chunk index, though the model is still
        // registered by id.
        chunkOf(entity.location)?.let { chunkIndex.getOrPut(it) { HashSet() }.add(entity.id) }

        AnimationManager.sync(entity)
    }

    /** Every known entity in one chunk. */
    fun inChunk(world: World, x: Int, z: Int): List<BiteEntity> =
        chunkIndex[ChunkKey(world.uid, x, z)]?.mapNotNull { entities[it] } ?: emptyList()

    /**
     * Uses the location the model was indexed under, so callers must unindex before changing it.
     */
    private fun unindex(id: UUID, location: Location) {
        val key = chunkOf(location) ?: return
        val ids = chunkIndex[key] ?: return
        ids.remove(id)
        // Empty sets are dropped so the index never keeps keys for chunks with no entities.
        if (ids.isEmpty()) chunkIndex.remove(key)
    }

    private fun chunkOf(location: Location): ChunkKey? {
        val world = location.world ?: return null

        // shr 4 divides by 16 rounding toward negative infinity: blockX 17 gives chunk 1 and
        // blockX -1 gives chunk -1.
        return ChunkKey(world.uid, location.blockX shr 4, location.blockZ shr 4)
    }

    private fun isLoaded(location: Location): Boolean {
        val world = location.world ?: return false

        // Only asks whether the chunk is loaded and never loads it.
        return world.isChunkLoaded(location.blockX shr 4, location.blockZ shr 4)
    }

    /**
     * Removes the entity and everything spawned for it, and marks the database dirty.
     * Returns false if no such entity existed.
     */
    fun despawn(id: UUID): Boolean {
        // Removing the model first means later lookups by id, including findByBukkitId, no longer
        // resolve it while its pieces are torn down.
        val entity = entities.remove(id) ?: return false
        unindex(id, entity.location)
        boundsCache.remove(id)
        AnimationManager.forget(id)
        EntityDatabase.markDirty()
        despawnCompanions(id)
        // The NPC's glow team is unregistered with it.
        cleanupGlowTeam(id)
        bukkitEntities.remove(id)?.let {
            owners.remove(it.uniqueId)
            it.remove()
        }

        // Any player whose selection pointed at this entity loses it.
        selections.entries.removeIf { it.value == id }
        // The true flag marks a real removal, as opposed to unloadBukkitEntity's false.
        Bukkit.getPluginManager().callEvent(BiteEntityDespawnEvent(BiteEntityInfo(entity), true))
        return true
    }

    /**
     * Drops the in-memory entity and its live Bukkit entity, but leaves the stored
     * record untouched: the database is not marked dirty.
     */
    fun forget(id: UUID) {
        // Runs while the model is still registered, so its despawn event with the false flag can
        // still be built from it.
        unloadBukkitEntity(id)
        val gone = entities.remove(id) ?: return
        unindex(id, gone.location)
        boundsCache.remove(id)
        AnimationManager.forget(id)
        cleanupGlowTeam(id)
        selections.entries.removeIf { it.value == id }
    }

    fun get(id: UUID): BiteEntity? = entities[id]

    fun getBukkitEntity(id: UUID): Entity? = bukkitEntities[id]

    fun getAll(): Collection<BiteEntity> = entities.values

    /** Every entity standing in a world. */
    fun inWorld(world: World): List<BiteEntity> =
        entities.values.filter { value -> chunkOf(value.location)?.world == world.uid }

    /**
     * One above the highest number of the type, counting both the loaded entities
     * and the numbers held by the database.
     */
    fun nextNumber(type: BiteType): Int {
        // With loaded numbers 1 and 3 and a database high of 5, the result is 6; with nothing on
        // either side it is 1.
        val loaded = entities.values.filter { it.type == type }.maxOfOrNull { it.number } ?: 0

        return maxOf(loaded, EntityDatabase.highestHeld(type)) + 1
    }

    /** Resolves a display ID back to its [BiteEntity]; matching is case-insensitive. */
    fun findByDisplayId(displayId: String): BiteEntity? =
        entities.values.firstOrNull { it.displayId.equals(displayId, ignoreCase = true) }

    /**
     * A new display's location: the given one with no pitch and, for blocks only,
     * the yaw rounded to a quarter turn.
     */
    fun placement(type: BiteType, location: Location): Location {
        val placed = location.clone()
        placed.pitch = 0f
        // Yaw snaps to the nearest multiple of 90: 100 gives 1.11, rounds to 1 and becomes 90; -50
        // gives -0.56, rounds to -1 and becomes -90.
        if (type == BiteType.BLOCK) placed.yaw = 90f * Math.round(placed.yaw / 90f)

        return placed
    }

    /** Moves an entity to [location], teleporting or respawning its live Bukkit entity as needed. */
    fun teleport(id: UUID, location: Location): Boolean {
        val entity = entities[id] ?: return false
        // Unindexed under the old location before it is overwritten below.
        unindex(id, entity.location)

        when (entity) {
            is BiteNpc -> entity.location = location
            is BiteBlock -> entity.location = location
            is BiteItem -> entity.location = location
            is BiteText -> entity.location = location
        }

        // Re-indexed under the new chunk, and the cached bounds are dropped because they were
        // computed at the old position.
        chunkOf(location)?.let { chunkIndex.getOrPut(it) { HashSet() }.add(id) }
        boundsCache.remove(id)

        EntityDatabase.markDirty()

        // Moved into an unloaded chunk: only the live entity goes; it spawns again when the chunk loads.
        if (!isLoaded(location)) {
            // The model keeps its new location, and the move still counts as a stored change.
            unloadBukkitEntity(id)
            return true
        }

        val bukkit = bukkitEntities[id]
        // In a loaded chunk with no live entity, respawn creates it with companions and fires a
        // spawn event instead of a change event.
        if (bukkit == null) { respawn(entity); return true }
        // The live entity keeps its own rotation; only its position follows the location.
        bukkit.teleport(location)

        // Companions follow the new bounds.
        rebuildCompanions(entity)
        Bukkit.getPluginManager().callEvent(BiteEntityChangeEvent(BiteEntityInfo(entity), bukkit))

        return true
    }

    /** Removes every live Bukkit entity and companion and clears all in-memory state. */
    fun despawnAll() {
        // Companions are removed first, then the main entities, and only then are the lookup maps
        // cleared.
        companions.values.forEach { it.all().forEach(Entity::remove) }
        companions.clear()

        bukkitEntities.values.forEach(Entity::remove)
        bukkitEntities.clear()

        owners.clear()
        entities.clear()
        selections.clear()
        chunkIndex.clear()
        boundsCache.clear()

        AnimationManager.clear()
    }

    /** Removes only the live Bukkit entity, leaving its in-memory metadata intact, ready for a later [respawn]. */
    fun unloadBukkitEntity(id: UUID) {
        // Companions are removed even when no live main entity exists.
        despawnCompanions(id)

        val bukkit = bukkitEntities.remove(id) ?: return
        owners.remove(bukkit.uniqueId)
        bukkit.remove()

        // No event is fired once the model itself has been forgotten.
        entities[id]?.let {
            Bukkit.getPluginManager().callEvent(BiteEntityDespawnEvent(BiteEntityInfo(it), false))
        }
    }

    /**
     * Unlike spawn, this neither registers the model nor marks the database dirty; the caller must
     * already have registered it.
     */
    fun respawn(entity: BiteEntity): Entity? {
        val bukkit = spawnBukkit(entity) ?: return null
        track(entity, bukkit)
        spawnCompanions(entity)
        Bukkit.getPluginManager().callEvent(BiteEntitySpawnEvent(BiteEntityInfo(entity), bukkit))

        return bukkit
    }

    /**
     * Applies the entity's data to its live Bukkit entity. False when there is no live
     * entity or its kind doesn't match.
     */
    fun updateEntity(entity: BiteEntity): Boolean {
        // Cache, animation and dirty flag are updated before the live check, so a change to a
        // model without a live entity is still saved.
        boundsCache.remove(entity.id)
        AnimationManager.sync(entity)
        EntityDatabase.markDirty()
        val bukkit = bukkitEntities[entity.id] ?: return false

        when {
            entity is BiteNpc && bukkit is Mannequin -> {
                applyNpc(entity, bukkit)
                applyNpcGlow(entity, bukkit)
            }
            entity is BiteBlock && bukkit is BlockDisplay -> applyBlock(entity, bukkit)
            entity is BiteItem && bukkit is ItemDisplay -> applyItem(entity, bukkit)
            entity is BiteText && bukkit is TextDisplay -> applyText(entity, bukkit)
            else -> return false
        }

        // The name label and hitbox are rebuilt because new data may change their bounds or
        // whether they exist.
        rebuildCompanions(entity)
        Bukkit.getPluginManager().callEvent(BiteEntityChangeEvent(BiteEntityInfo(entity), bukkit))

        return true
    }

    /**
     * Resolves both main entities and companions, since both are entered in owners.
     */
    fun findByBukkitId(bukkitUUID: UUID): BiteEntity? = owners[bukkitUUID]?.let { entities[it] }

    private fun track(entity: BiteEntity, bukkit: Entity) {
        // put returns the previously tracked entity; its owners entry is dropped so that old UUID
        // stops resolving, though this does not remove the entity itself.
        bukkitEntities.put(entity.id, bukkit)?.let { owners.remove(it.uniqueId) }

        owners[bukkit.uniqueId] = entity.id
        // The Bukkit entity is tagged with the model's display id.
        BiteDisplaysApi.tag(bukkit, entity.displayId)
    }

    /**
     * Models of any other subtype get no live entity, so spawn and respawn return null for them.
     */
    private fun spawnBukkit(entity: BiteEntity): Entity? = when (entity) {
        is BiteNpc -> spawnNpc(entity)
        is BiteBlock -> spawnDisplay(entity, BlockDisplay::class.java) { applyBlock(entity, it) }
        is BiteItem -> spawnDisplay(entity, ItemDisplay::class.java) { applyItem(entity, it) }
        is BiteText -> spawnDisplay(entity, TextDisplay::class.java) { applyText(entity, it) }
        else -> null
    }

    private fun spawnNpc(npc: BiteNpc): Entity? {
        val world = npc.location.world ?: return null
        // The consumer configures the Mannequin before Bukkit adds it to the world, so it never
        // appears with default settings.
        val mannequin = world.spawn(npc.location, Mannequin::class.java) {
            it.setGravity(false)
            it.isInvulnerable = true
            // Not saved with the chunk; the manager recreates it through respawn instead.
            it.isPersistent = false
            it.isImmovable = true
            it.isCollidable = false
            applyNpc(npc, it)
        }

        // Glow is applied after the spawn returns, using the finished entity's UUID for the team
        // entry.
        applyNpcGlow(npc, mannequin)

        return mannequin
    }

    private fun <T : Display> spawnDisplay(
        entity: BiteEntity,
        type: Class<T>,
        apply: (T) -> Unit,
    ): Entity? {
        // A model without a world cannot be spawned, so it returns null.
        val world = entity.location.world ?: return null
        return world.spawn(entity.location, type) {
            it.isPersistent = false
            apply(it)
        }
    }

    private fun applyNpc(npc: BiteNpc, mannequin: Mannequin) {
        // A null name clears the Mannequin's name and hides its name tag.
        platform.setName(mannequin, npc.name?.let(::styled))
        mannequin.isCustomNameVisible = npc.name != null
        platform.setDescription(mannequin, npc.description?.let(::styled))
        skin(npc)?.let { platform.setSkin(mannequin, it) }
        // Skipped when the Mannequin has no scale attribute.
        mannequin.getAttribute(Attribute.SCALE)?.baseValue = npc.scale

        mannequin.equipment?.apply {
            setItemInMainHand(npc.itemInHand)
            setItemInOffHand(npc.offHand)
            setHelmet(npc.helmet)
            setChestplate(npc.chestplate)
            setLeggings(npc.leggings)
            setBoots(npc.boots)
        }
    }

    private fun applyNpcGlow(npc: BiteNpc, mannequin: Mannequin) {
        val color = npc.glowColor

        // No colour turns the glow off and unregisters the team; a colour turns it on and sets the
        // team's colour.
        mannequin.isGlowing = color != null
        if (color != null) applyGlowTeam(npc.id, mannequin, color)
        else cleanupGlowTeam(npc.id)
    }

    private fun applyBlock(block: BiteBlock, display: BlockDisplay) {
        // Block, item and text displays all take their view range from the current config every
        // time data is applied.
        display.viewRange = ConfigManager.settings.displayViewRange
        display.block = block.itemStack.type.createBlockData()
        display.transformation = transformationOf(block)

        applyDisplayGlow(display, block.glowColor)
    }

    private fun applyItem(item: BiteItem, display: ItemDisplay) {
        display.viewRange = ConfigManager.settings.displayViewRange
        display.setItemStack(item.itemStack)
        display.transformation = transformationOf(item)

        applyDisplayGlow(display, item.glowColor)

        // Bouncing items turn toward the viewer about the vertical axis.
        display.billboard = if (item.bouncing) Display.Billboard.VERTICAL else Display.Billboard.FIXED
    }

    private fun applyText(text: BiteText, display: TextDisplay) {
        display.viewRange = ConfigManager.settings.displayViewRange
        display.isSeeThrough = false
        // CENTER turns the text fully toward each viewer; FIXED keeps the model's rotation.
        display.billboard = if (text.billboard) Display.Billboard.CENTER
                            else Display.Billboard.FIXED
        // Each stored line is converted separately, then the lines are joined with newlines into
        // one component.
        platform.setText(display, text.lines.joinToString("\n") { styled(it) })
        display.backgroundColor = backgroundOf(text)
        display.isShadowed = text.shadow
        display.transformation = transformationOf(text)
    }

    /** Null when the NPC has no skin value. */
    private fun skin(npc: BiteNpc): Skin? {
        // A signature without a value gives no skin, and the Mannequin's current skin is left
        // unchanged.
        val value = npc.skinValue ?: return null

        return Skin(value, npc.skinSignature)
    }

    /** The display's own colour when it parses, the config default otherwise. */
    private fun backgroundOf(text: BiteText): Color? =
        text.backgroundColor?.let(Colors::parseHex) ?: ConfigManager.settings.defaultTextBackground

    // Stored text uses legacy codes; it is converted to MiniMessage.

    private fun styled(text: String) = FormatManager.legacyToMiniMessage(text)

    /**
     * Either companion may be absent; all() returns only the ones that exist.
     */
    data class CompanionSet(var nameDisplay: Entity? = null, var interaction: Entity? = null) {
        fun all(): List<Entity> = listOfNotNull(nameDisplay, interaction)
    }

    /**
     * Companion entities per model id; they are non-persistent and rebuilt together with their
     * owner.
     */
    private val companions = ConcurrentHashMap<UUID, CompanionSet>()

    private fun spawnCompanions(entity: BiteEntity) {
        val (nameText, command) = when (entity) {
            is BiteDisplay -> entity.nameText to entity.command
            is BiteText -> null to entity.command
            else -> return
        }

        // With neither a name nor a command there is nothing to spawn and no entry is stored.
        if (nameText == null && command == null) return
        // Without bounds, companions cannot be placed, so none are spawned.
        val bounds = roughBounds(entity) ?: return

        val name = nameText?.let { spawnNameLabel(entity, it, bounds) }
        val hitbox = command?.let { spawnHitbox(entity, bounds) }
        val set = CompanionSet(name, hitbox)

        // Companions join owners and carry the same tag, so clicking them resolves to the model.
        set.all().forEach {
            owners[it.uniqueId] = entity.id
            BiteDisplaysApi.tag(it, entity.displayId)
        }

        companions[entity.id] = set
    }

    private fun despawnCompanions(entityUUID: UUID) {
        // Each companion's owners entry is dropped as the entity is removed.
        val set = companions.remove(entityUUID) ?: return
        set.all().forEach {
            owners.remove(it.uniqueId)
            it.remove()
        }
    }

    /** Respawns the name label and hitbox, but only while the entity itself is live. */
    private fun rebuildCompanions(entity: BiteEntity) {
        despawnCompanions(entity.id)
        // Prevents companions from appearing around a model whose chunk is unloaded.
        if (bukkitEntities.containsKey(entity.id)) spawnCompanions(entity)
    }

    private fun spawnNameLabel(display: BiteEntity, text: String, bounds: BoundingBox): Entity? {
        val world = display.location.world ?: return null
        // Just above the top of the bounds, centred horizontally.
        val location = Location(world, bounds.centerX, bounds.maxY + NAME_GAP, bounds.centerZ)

        // The label always faces the viewer and uses the default text background.
        return world.spawn(location, TextDisplay::class.java) {
            platform.setText(it, styled(text))
            it.billboard = Display.Billboard.CENTER
            it.isPersistent = false
            it.viewRange = ConfigManager.settings.displayViewRange
            it.isDefaultBackground = true
        }
    }

    private fun spawnHitbox(display: BiteEntity, bounds: BoundingBox): Entity? {
        val world = display.location.world ?: return null
        // The interaction box stands on the bottom of the bounds.
        val location = Location(world, bounds.centerX, bounds.minY, bounds.centerZ)

        return world.spawn(location, Interaction::class.java) {
            // Width is the larger horizontal side, and each side is at least 0.5: bounds 0.3 wide
            // and 1.2 high give a 0.5 by 1.2 hitbox.
            it.interactionWidth = maxOf(bounds.widthX, bounds.widthZ).toFloat().coerceAtLeast(MIN_HITBOX)
            it.interactionHeight = bounds.height.toFloat().coerceAtLeast(MIN_HITBOX)
            it.isPersistent = false
            // Responsive, so clicks on it give the player feedback.
            it.isResponsive = true
        }
    }

    /**
     * The display's box in world space, via the same transformation the model uses.
     * Displays that face the viewer are oriented toward [viewer] when one is given.
     */
    fun boundsOf(entity: BiteEntity, viewer: Location? = null): BoundingBox? = when (entity) {
        is BiteNpc -> bukkitEntities[entity.id]?.boundingBox
        is BiteBlock -> modelBounds(entity.location, transformationOf(entity),
            Vector3f(0f), Vector3f(1f), facesViewer = false, viewer)
        is BiteItem -> modelBounds(entity.location, transformationOf(entity), Vector3f(-0.5f),
            Vector3f(0.5f), facesViewer = entity.bouncing, viewer)
        is BiteText -> textBounds(entity, viewer)
        else -> null
    }

    /**
     * Viewer-independent bounds: NPCs use their Bukkit box, other entities are
     * computed once and cached until they change.
     */
    private fun roughBounds(entity: BiteEntity): BoundingBox? {
        // An NPC's box comes from its live Mannequin, so it has no bounds while unloaded.
        if (entity is BiteNpc) return bukkitEntities[entity.id]?.boundingBox

        // Computed with no viewer, so billboarded displays get the yaw-covering box from
        // modelBounds.
        return boundsCache[entity.id] ?: boundsOf(entity)?.also { boundsCache[entity.id] = it }
    }

    /** Text measured in pixels, with lines wider than the line width wrapped into extra rows. */
    private fun textBounds(text: BiteText, viewer: Location?): BoundingBox {
        val lineWidths = text.lines.map { FormatManager.stripFormatting(it).length * TEXT_CHAR_WIDTH }
        // Each line needs at least one row: a 40-character line is 240 pixels, ceil(1.2) gives 2
        // rows, and an empty line still takes 1.
        val rows = lineWidths.sumOf { maxOf(1, ceil(it.toDouble() / TEXT_LINE_WIDTH).toInt()) }
        // The widest line, capped at the line width because longer lines wrap.
        val width = (lineWidths.maxOrNull() ?: 0).coerceAtMost(TEXT_LINE_WIDTH)

        // Two pixels of padding in each dimension.
        val halfWidth = (width + 2) * TEXT_PIXEL / 2
        // For "Hello": halfWidth = (30 + 2) * 0.025 / 2 = 0.4 and height = (1 * 10 + 2) * 0.025 =
        // 0.3 blocks.
        val height = (rows * TEXT_LINE_HEIGHT + 2) * TEXT_PIXEL

        // The box is centred in x, grows upward from the location and is one pixel thick on each
        // side in z.
        return modelBounds(
            text.location, transformationOf(text),
            Vector3f(-halfWidth, 0f, -TEXT_PIXEL), Vector3f(halfWidth, height, TEXT_PIXEL),
            facesViewer = text.billboard, viewer,
        )
    }

    /**
     * Transforms the model's local box corners through the location's rotation and the
     * display's translation, left rotation and scale, and returns their world-space extent.
     */
    private fun modelBounds(
        location: Location,
        transformation: Transformation,
        min: Vector3f,
        max: Vector3f,
        facesViewer: Boolean,
        viewer: Location?,
    ): BoundingBox {
        // A billboarded display is oriented by the viewer's yaw and no pitch; without a viewer,
        // yaw 0 is used and widened below.
        val yaw = if (facesViewer) viewer?.yaw ?: 0f else location.yaw
        val pitch = if (facesViewer) 0f else location.pitch
        // Yaw turns about -y and pitch about +x.

        val rotation = Quaternionf().rotationYXZ(-yaw.radians(), pitch.radians(), 0f)
        // Applied to a point, this scales first, then applies the left rotation, adds the
        // translation and finally applies the world rotation, the same order as a display
        // transformation.
        val matrix = Matrix4f()
            .rotation(rotation)
            .translate(transformation.translation)
            .rotate(transformation.leftRotation)
            .scale(transformation.scale)

        // Starts at opposite extremes so the first corner sets both limits.
        val lower = Vector3f(Float.MAX_VALUE)
        val upper = Vector3f(-Float.MAX_VALUE)
        // All eight corners are transformed, because a rotated box's extent depends on every
        // corner.
        for (x in floatArrayOf(min.x, max.x)) for (y in floatArrayOf(min.y, max.y)) for (z in floatArrayOf(min.z, max.z)) {
            val corner = matrix.transformPosition(Vector3f(x, y, z))
            lower.min(corner)
            upper.max(corner)
        }

        // A box for an unknown viewer must hold the display at any yaw around the vertical axis.
        if (facesViewer && viewer == null) {
            // Unknown viewer: cover every yaw with the circle the corners can reach.

            val reach = sqrt(maxOf(lower.x * lower.x, upper.x * upper.x) +
                maxOf(lower.z * lower.z, upper.z * upper.z))
            // For an item of scale 1 with corners at ±0.5, reach is sqrt(0.25 + 0.25), about 0.71,
            // in both x and z.
            lower.x = -reach; lower.z = -reach
            upper.x = reach; upper.z = reach
        }

        // The extents are relative to the location and are shifted into world coordinates here.
        return BoundingBox(
            location.x + lower.x, location.y + lower.y, location.z + lower.z,
            location.x + upper.x, location.y + upper.y, location.z + upper.z,
        )
    }

    private fun Float.radians() = Math.toRadians(toDouble()).toFloat()

    // Displays glow directly; Mannequins have no glowColorOverride, so their
    // outline is coloured through a scoreboard team they are made to join.

    private fun applyDisplayGlow(display: Display, colorName: String?) {
        // A missing or unparsable colour name turns the glow off and clears the override.
        val color = colorName?.let(Colors::parse)

        display.isGlowing = color != null
        display.glowColorOverride = color
    }

    private fun applyGlowTeam(biteId: UUID, entity: Entity, colorName: String) {
        // With no scoreboard manager, the NPC glows without a team colour.
        val board = Bukkit.getScoreboardManager()?.mainScoreboard ?: return
        val key = glowTeamName(biteId)
        // The existing team for this model is reused, so applying again does not register a
        // duplicate.
        val team = board.getTeam(key) ?: board.registerNewTeam(key)

        // An unrecognised colour name leaves the team's colour unchanged.
        Colors.teamColor(colorName)?.let { team.color = it }
        // Non-player entities join teams by their UUID string.
        team.addEntry(entity.uniqueId.toString())
    }

    private fun cleanupGlowTeam(biteId: UUID) {
        val board = Bukkit.getScoreboardManager()?.mainScoreboard ?: return
        // Unregistering the team also removes the Mannequin from it.
        board.getTeam(glowTeamName(biteId))?.unregister()
    }

    /**
     * Prefixes "bd_" to the first eight characters of the id's string form.
     */
    private fun glowTeamName(biteId: UUID) = "bd_" + biteId.toString().take(8)

    fun transformationOf(entity: BiteEntity): Transformation = when (entity) {
        is BiteBlock -> {
            // The same rotation is used for the display's left rotation and to compute the
            // centring offset.
            val rotation = rotationOf(entity.yaw, entity.pitch)
            // The translation re-centres the rotated block, and the right rotation stays identity.
            Transformation(blockOffset(entity.scale, rotation), rotation, Vector3f(entity.scale), Quaternionf())
        }

        is BiteItem -> Transformation(Vector3f(), rotationOf(entity.yaw, entity.pitch),
            Vector3f(entity.scale), Quaternionf())

        is BiteText -> Transformation(Vector3f(), Quaternionf(), Vector3f(entity.scale), Quaternionf())
        else -> Transformation(Vector3f(), Quaternionf(), Vector3f(1f), Quaternionf())
    }

    /** Yaw around Y, then pitch around X. */
    private fun rotationOf(yaw: Float, pitch: Float): Quaternionf =
        Quaternionf().rotateY(yaw.radians()).rotateX(pitch.radians())

    /**
     * Translation that puts the rotated, scaled block's centre at (0, scale.y / 2, 0),
     * so it stands centred above the entity location.
     */
    private fun blockOffset(scale: Vector3f, rotation: Quaternionf): Vector3f {
        // Where the rotated, scaled half-diagonal lands, measured from the block's corner origin.
        val halfRotated = rotation.transform(Vector3f(scale).mul(0.5f))
        // With scale 1 and no rotation, halfRotated is (0.5, 0.5, 0.5) and the offset is (-0.5, 0,
        // -0.5), so the block spans -0.5 to 0.5 in x and z and 0 to 1 in y.
        return Vector3f(0f, scale.y / 2, 0f).sub(halfRotated)
    }
}
