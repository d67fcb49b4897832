/*
 * Keeps the plugin's display entities in a pretty-printed JSON list of SerializedEntity records
 * and restores them when the server starts. initialize must run first to set the file and the save
 * thread. load then parses the file, backs up a readable one and spawns the entities, and saves are
 * refused until it succeeds. Every save joins EntityManager's live entities with the held records,
 * which are those whose world isn't loaded or that failed to restore, so none of them drop out of
 * the file. Autosave builds the snapshot on the server thread and hands the JSON write to one
 * daemon thread, and world load and unload events move records between held and EntityManager.
 */
package gg.solmevan.displays.storage

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import gg.solmevan.displays.BiteDisplays
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteBlock
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteItem
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteText
import gg.solmevan.displays.models.BiteType
import gg.solmevan.displays.models.ClickCommand
import gg.solmevan.displays.models.CommandRunner
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.inventory.ItemStack
import org.bukkit.scheduler.BukkitTask
import org.bukkit.util.io.BukkitObjectInputStream
import org.bukkit.util.io.BukkitObjectOutputStream
import org.joml.Vector3f
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.function.Supplier
import java.util.logging.Level

/**
 * Saves every entity to `entities.json` and loads them back from it.
 */
object EntityDatabase {

    /**
     * Set in initialize; because it is lateinit, loading or saving before that throws.
     */
    private lateinit var file: File
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * A single thread, so async writes run one at a time in the order they were submitted and
     * never share the temporary file.
     */
    private lateinit var writer: ExecutorService
    /**
     * The repeating task started by startAutosave, or null when none is running.
     */
    private var autosave: BukkitTask? = null

    /**
     * Volatile because the save thread sets it back to true after a failed write while the server
     * thread reads and clears it.
     */
    @Volatile
    private var dirty = false

    /** Whether `entities.json` was read at startup. Saving over a file that was never read is how an unreadable one would get wiped. */
    @Volatile
    private var loaded = false

    /** Entities whose world isn't loaded, and entities that couldn't be restored. Written back with everything else on save. */
    private val held = mutableListOf<SerializedEntity>()

    /**
     * Creates the data folder and an empty file if they are missing, so load always has something
     * to read.
     */
    fun initialize() {
        val folder = BiteDisplays.INSTANCE.dataFolder
        if (!folder.exists()) folder.mkdirs()
        file = File(folder, "entities.json")
        // A new empty file reads as blank in load, which counts as a successful load with no
        // entities.
        if (file.exists().not()) file.createNewFile()

        // A daemon thread doesn't keep the JVM alive on its own, and saveNow shuts this executor
        // down.
        writer = Executors.newSingleThreadExecutor { Thread(it, "BiteDisplays Save").apply { isDaemon = true } }
    }

    /**
     * Something changed, so the next autosave writes the file.
     */
    fun markDirty() {
        dirty = true
    }

    fun startAutosave() {
        // Cancels any running timer first, so calling this twice never leaves two timers.
        stopAutosave()
        val interval = ConfigManager.settings.autosaveTicks
        // An interval of zero or less turns autosave off; the value is in ticks and serves as both
        // the first delay and the period.
        if (interval <= 0) return
        // Only saves when something changed since the last save
        autosave = BiteDisplays.INSTANCE.server.scheduler.runTaskTimer(BiteDisplays.INSTANCE, Runnable {
            // Runs on the server thread, so the snapshot inside saveAsync reads EntityManager
            // there.
            if (dirty && loaded) saveAsync()
        }, interval, interval)
    }

    fun stopAutosave() {
        autosave?.cancel()
        autosave = null
    }

    /**
     * Builds the record of every entity on the calling thread and writes it to
     * `entities.json` on the save thread, without waiting for that to finish.
     * The future completes with the number of entities written.
     */
    fun saveAsync(): CompletableFuture<Int> {
        if (loaded.not()) {
            BiteDisplays.INSTANCE.logger.severe(NOT_LOADED)
            return CompletableFuture.failedFuture(IllegalStateException(NOT_LOADED))
        }
        // Cleared before the snapshot, so a change made during the write marks it dirty again
        dirty = false
        // Built on the caller's thread; the save thread only sees this list, so changes made
        // afterwards wait for the next save.
        val snapshot = snapshot()
        return CompletableFuture.supplyAsync(Supplier {
            write(gson.toJson(snapshot))
            // The count includes the held records as well as the live entities.
            snapshot.size
        }, writer).whenComplete { _, error ->
            // The write failed, so the next autosave tries again
            if (error != null) {
                dirty = true
                BiteDisplays.INSTANCE.logger.log(Level.SEVERE, "Couldn't save entities.json", error)
            }
        }
    }

    /** Writes the file on the calling thread, for shutdown. */
    fun saveNow() {
        if (loaded.not()) {
            BiteDisplays.INSTANCE.logger.severe(NOT_LOADED)
            return
        }
        // Lets pending async saves finish first
        writer.shutdown()
        // The result of the wait is ignored, so once ten seconds pass the shutdown write goes
        // ahead anyway.
        writer.awaitTermination(10, TimeUnit.SECONDS)
        dirty = false
        write(gson.toJson(snapshot()))
    }

    private fun snapshot(): List<SerializedEntity> {
        // Entities whose toSerialized gives null, such as those without a loaded world or of an
        // unmapped subtype, are left out. The held records are appended after the live ones.
        return EntityManager.getAll().mapNotNull { it.toSerialized() } + held
    }

    /** Writes a temporary file first and moves it over, so a failed write never leaves a half-written `entities.json`. */
    private fun write(json: String) {
        // The temporary file sits in the same folder, so the move is a rename within one file
        // system.
        val temporary = File(file.parentFile, file.name + ".tmp")
        temporary.writeText(json)
        try {
            // With ATOMIC_MOVE, a reader sees either the old file or the new one in full. If the
            // file system refuses an atomic move, a plain replacing move is used instead.
            Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (_: AtomicMoveNotSupportedException) {
            Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    // region Loading

    /**
     * Reads `entities.json` and spawns every entity in it.
     *
     * An entity whose world isn't loaded is held for the next save to write
     * back, rather than deleted. A file that won't parse throws, so nothing
     * saves over it.
     */
    fun load() {
        val json = file.readText()
        if (json.isBlank()) {
            loaded = true
            return
        }

        val entities = try {
            // Null elements such as `[{...}, null]` are dropped, and a file holding only `null`
            // gives an empty list.
            gson.fromJson<List<SerializedEntity?>?>(json, object : TypeToken<List<SerializedEntity>>() {}.type)
                ?.filterNotNull().orEmpty()
        } catch (exception: JsonParseException) {
            // Any JsonParseException is rethrown here, so loaded stays false and both saveAsync
            // and saveNow refuse to write.
            throw IllegalStateException("Couldn't read entities.json, so BiteDisplays won't save over it. Fix the file (or restore entities.json.bak), then restart the server.", exception)
        }

        // Backed up before anything can overwrite it, but only once it has parsed, so a broken
        // file never replaces the good backup that the error above points to
        try {
            // REPLACE_EXISTING overwrites the previous backup, so the .bak holds the file as it was
            // at the last startup that could read it. A failed copy only logs, and startup carries
            // on.
            Files.copy(file.toPath(), File(file.parentFile, "entities.json.bak").toPath(), StandardCopyOption.REPLACE_EXISTING)
        } catch (exception: Exception) {
            BiteDisplays.INSTANCE.logger.log(Level.WARNING, "Couldn't back up entities.json", exception)
        }

        // Entities without a number get the next one after the highest of their type
        val next = entities.groupBy { it.type }.mapValues { (_, group) -> group.maxOf { it.number } }.toMutableMap()

        entities.forEach { saved ->
            val number = if (saved.number > 0) saved.number else (next.getValue(saved.type) + 1).also { next[saved.type] = it }
            val entity = saved.copy(number = number)
            val world = entity.world
            // A record with no world name falls through to restoreOrHold, where fromSerialized
            // fails, so it is held unless its id is already registered.
            if (world != null && Bukkit.getWorld(world) == null) {
                held += entity
                return@forEach
            }
            restoreOrHold(entity)
        }

        // Set only after every record is handled, so no save can write a half-loaded state.
        loaded = true
        // Counts the held records for each world that is still unloaded. Records held after a
        // failed restore in a loaded world aren't counted here.
        held.mapNotNull { it.world }.filter { Bukkit.getWorld(it) == null }.groupingBy { it }.eachCount()
            .forEach { (world, count) -> BiteDisplays.INSTANCE.logger.info("$count ${if (count == 1) "entity waits" else "entities wait"} for world '$world' to load.") }
    }

    /**
     * Spawns the entities held for a world once it loads.
     */
    fun onWorldLoad(world: World) {
        // Before load finishes, load itself handles every record, so a world event at that time
        // has nothing to do.
        if (loaded.not()) return
        val waiting = held.filter { it.world == world.name }
        if (waiting.isEmpty()) return
        // Removed before restoring, so restoreOrHold can add failures back without duplicating
        // them.
        held.removeAll(waiting)
        // Counts the records now registered, including failed ones whose id was already in
        // EntityManager.
        val spawned = waiting.count { restoreOrHold(it) }
        BiteDisplays.INSTANCE.logger.info("Loaded $spawned ${if (spawned == 1) "entity" else "entities"} in ${world.name}.")
    }

    /**
     * Moves the world's entities into [held], so they are still saved, and
     * forgets them.
     */
    fun onWorldUnload(world: World) {
        if (loaded.not()) return
        // An entity whose toSerialized gives null is forgotten without being held, so the next
        // save doesn't include it.
        EntityManager.inWorld(world).forEach { entity ->
            entity.toSerialized()?.let { held += it }
            EntityManager.forget(entity.id)
        }
    }

    /** So a new entity's number comes after the ones that aren't loaded yet. */
    fun highestHeld(type: BiteType): Int = held.filter { it.type == type.key }.maxOfOrNull { it.number } ?: 0

    /**
     * Spawns the entity. If that fails and no entity with its id is registered,
     * it's held so the next save writes it back. Returns whether it is registered.
     */
    private fun restoreOrHold(entity: SerializedEntity): Boolean {
        return try {
            val restored = entity.fromSerialized()
                ?: throw IllegalArgumentException("Unknown type '${entity.type}'")
            EntityManager.restore(restored)
            true
        } catch (exception: Exception) {
            // If the restore threw but EntityManager already has this id, the record isn't held,
            // which keeps a second copy out of the snapshot. A null or malformed id makes
            // UUID.fromString throw, runCatching turns that into null, and the record is held.
            val loadedByAChunk = runCatching { EntityManager.get(UUID.fromString(entity.id)) }.getOrNull() != null
            if (loadedByAChunk.not()) held += entity
            BiteDisplays.INSTANCE.logger.log(
                Level.WARNING,
                "Couldn't load ${entity.type}-${entity.number} (${entity.id}). ${if (loadedByAChunk) "It's kept, and spawns when its chunk loads again." else "It stays in entities.json."}",
                exception
            )
            loadedByAChunk
        }
    }

    // endregion

    // region Mapping

    private fun BiteEntity.toSerialized(): SerializedEntity? {
        val base = SerializedEntity(
            type = type.key,
            id = id.toString(),
            number = number,
            world = worldName(location) ?: run {
                // Returning null here leaves the entity out of the snapshot, and with it out of
                // the file.
                BiteDisplays.INSTANCE.logger.severe("$displayId has no loaded world, so it couldn't be saved.")
                return null
            },
            x = location.x,
            y = location.y,
            z = location.z,
            yaw = location.yaw,
            pitch = location.pitch,
        )
        // NPCs store their click command and glow in command and glowColor, and the displays use
        // displayCommand and displayGlowColor. The runner is stored apart as its key. Any other
        // subtype gives null and isn't saved.
        return when (this) {
            is BiteNpc -> base.copy(
                name = name,
                skinValue = skinValue,
                skinSignature = skinSignature,
                command = command?.command,
                glowColor = glowColor,
                description = description,
                sound = sound,
                npcScale = scale,
                itemInHand = itemInHand?.encode(),
                offHand = offHand?.encode(),
                helmet = helmet?.encode(),
                chestplate = chestplate?.encode(),
                leggings = leggings?.encode(),
                boots = boots?.encode(),
                commandRunner = command?.runner?.key,
            )

            is BiteBlock -> base.copy(
                itemStack = itemStack.encode(),
                scaleX = scale.x,
                scaleY = scale.y,
                scaleZ = scale.z,
                rotationYaw = yaw,
                rotationPitch = pitch,
                nameText = nameText,
                displayCommand = command?.command,
                displayGlowColor = glowColor,
                commandRunner = command?.runner?.key,
            )

            is BiteItem -> base.copy(
                itemStack = itemStack.encode(),
                scaleX = scale.x,
                scaleY = scale.y,
                scaleZ = scale.z,
                rotationYaw = yaw,
                rotationPitch = pitch,
                nameText = nameText,
                displayCommand = command?.command,
                displayGlowColor = glowColor,
                bouncing = bouncing,
                commandRunner = command?.runner?.key,
            )

            is BiteText -> base.copy(
                scaleX = scale.x,
                scaleY = scale.y,
                scaleZ = scale.z,
                displayCommand = command?.command,
                commandRunner = command?.runner?.key,
                lines = lines.toList(),
                backgroundColor = backgroundColor,
                shadow = shadow,
                billboard = billboard,
            )

            else -> null
        }
    }

    private fun SerializedEntity.fromSerialized(): BiteEntity? {
        // Throws if the world name is missing or that world isn't loaded; restoreOrHold catches it
        // and holds the record.
        val loadedWorld = world?.let { Bukkit.getWorld(it) } ?: error("World '$world' isn't loaded")
        val location = Location(
            loadedWorld,
            x,
            y,
            z,
            yaw,
            pitch
        )
        // A missing id or a malformed UUID throws, and restoreOrHold catches it.
        val entityId = UUID.fromString(id ?: throw IllegalArgumentException("No id"))
        // A missing or unknown runner key falls back to CONSOLE.
        val runner = CommandRunner.fromKey(commandRunner) ?: CommandRunner.CONSOLE
        // Used only by blocks and items. Example: with displayGlowColor null and displayGlowing
        // true, the glow is "white"; with both missing, there is no glow.
        val glow = displayGlowColor ?: if (displayGlowing == true) "white" else null

        // An unknown type returns null, which restoreOrHold reports as an unknown type. An NPC
        // scale that is missing or at most 0.0 becomes 1.0, a block or item without an itemStack
        // throws, and a text entity without lines gets an empty list.
        return when (type) {
            "npc" -> BiteNpc(
                entityId,
                number,
                location,
                name = name,
                skinValue = skinValue,
                skinSignature = skinSignature,
                command = command?.let { ClickCommand(runner, it) },
                glowColor = glowColor,
                description = description,
                sound = sound,
                scale = npcScale
                    ?.takeIf { it > 0.0 }
                    ?: 1.0,
                itemInHand = itemInHand?.let { decodeItem(it) },
                offHand = offHand?.let { decodeItem(it) },
                helmet = helmet?.let { decodeItem(it) },
                chestplate = chestplate?.let { decodeItem(it) },
                leggings = leggings?.let { decodeItem(it) },
                boots = boots?.let { decodeItem(it) },
            )

            "block" -> BiteBlock(
                entityId,
                number,
                location,
                itemStack = decodeItem(itemStack ?: throw IllegalArgumentException("No block")),
                scale = Vector3f(scaleX, scaleY, scaleZ),
                yaw = rotationYaw,
                pitch = rotationPitch,
                nameText = nameText,
                command = displayCommand?.let { ClickCommand(runner, it) },
                glowColor = glow,
            )

            "item" -> BiteItem(
                entityId,
                number,
                location,
                itemStack = decodeItem(itemStack ?: throw IllegalArgumentException("No item")),
                scale = Vector3f(scaleX, scaleY, scaleZ),
                yaw = rotationYaw,
                pitch = rotationPitch,
                nameText = nameText,
                command = displayCommand?.let { ClickCommand(runner, it) },
                glowColor = glow,
                bouncing = bouncing,
            )

            "text" -> BiteText(
                entityId,
                number,
                location,
                lines = lines?.toMutableList() ?: mutableListOf(),
                scale = Vector3f(scaleX, scaleY, scaleZ),
                backgroundColor = backgroundColor,
                command = displayCommand?.let { ClickCommand(runner, it) },
                shadow = shadow,
                billboard = billboard,
            )

            else -> null
        }
    }

    /**
     * The item goes through a Bukkit object stream and then Base64, so it fits in a JSON string;
     * decodeItem reverses both steps.
     */
    private fun ItemStack.encode(): String {
        val bytes = ByteArrayOutputStream()
        BukkitObjectOutputStream(bytes).use { it.writeObject(this) }
        return Base64.getEncoder().encodeToString(bytes.toByteArray())
    }

    private fun decodeItem(data: String): ItemStack {
        return try {
            // Bad Base64, a stream error or an object that isn't an ItemStack all become an
            // IllegalArgumentException, which fails the whole entity in restoreOrHold.
            BukkitObjectInputStream(ByteArrayInputStream(Base64.getDecoder().decode(data))).use { it.readObject() as ItemStack }
        } catch (exception: Exception) {
            throw IllegalArgumentException("Couldn't read a saved item", exception)
        }
    }

    /** The name of the location's world, or null if that world isn't loaded. */
    private fun worldName(location: Location): String? {
        return try {
            // A null world and an IllegalArgumentException from the world getter both give null.
            location.world?.name
        } catch (_: IllegalArgumentException) {
            null
        }
    }
    // endregion

    private const val NOT_LOADED = "entities.json wasn't read at startup, so it isn't saved over. See the error above."
}
