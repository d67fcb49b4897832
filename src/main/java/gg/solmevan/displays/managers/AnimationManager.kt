/*
 * Keeps a set of bouncing item ids and, on one repeating scheduler task, moves each watched
 * display up or down along a sine curve. Callers keep the set current through sync, forget and
 * clear, and start must run before anything moves. After the bounce period changes, restart
 * rebuilds the timer.
 */
package gg.solmevan.displays.managers

import gg.solmevan.displays.BiteDisplays
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteItem
import org.bukkit.entity.ItemDisplay
import org.bukkit.scheduler.BukkitTask
import org.bukkit.util.Transformation
import org.joml.Vector3f
import java.util.HashSet
import java.util.UUID
import kotlin.math.PI
import kotlin.math.sin

/**
 * Drives the idle bounce on a single server-wide loop. Each tick advances one
 * keyframe and moves every bouncing item to that keyframe's height; the display
 * interpolates the transformation over one step.
 */
object AnimationManager {

    private const val KEYFRAMES = 8
    private const val TAU = 2 * PI

    private val bouncing = HashSet<UUID>()
    private var task: BukkitTask? = null
    private var keyframe = 0

    // One bounce period is split into KEYFRAMES steps of at least one tick each.
    fun start() {
        // Integer division: a period of 40 ticks gives a step of 5, and any period under 8 gives
        // 1.
        val step = (ConfigManager.settings.bouncePeriod / KEYFRAMES).coerceAtLeast(1L)
        task = BiteDisplays.INSTANCE.server.scheduler.runTaskTimer(
            BiteDisplays.INSTANCE,
            Runnable { tick(step.toInt()) },
            0L,
            step,
        )
    }

    fun stop() {
        task?.cancel()
        task = null
        // Resetting the phase makes the next loop begin a fresh cycle.
        keyframe = 0
    }

    fun restart() {
        stop()
        start()
    }

    // Keep the bouncing set in step with the entity's current state.
    fun sync(entity: BiteEntity) {
        if (entity is BiteItem && entity.bouncing) bouncing.add(entity.id)
        else bouncing.remove(entity.id)
    }

    fun forget(id: UUID) {
        bouncing.remove(id)
    }

    fun clear() {
        bouncing.clear()
    }

    private fun tick(step: Int) {
        // While nothing bounces the keyframe does not advance, so the phase pauses.
        if (bouncing.isEmpty()) return
        keyframe = (keyframe + 1) % KEYFRAMES
        // With 8 keyframes, keyframe 2 gives sin(π/2) = 1 (full height up) and keyframe 6 gives
        // full height down.
        val yOffset = ConfigManager.settings.bounceHeight *
                sin(TAU * keyframe / KEYFRAMES).toFloat()
        for (id in bouncing) {
            val item = EntityManager.get(id) as? BiteItem ?: continue
            val display = EntityManager.getBukkitEntity(id) as? ItemDisplay ?: continue
            // Skip displays that no player is tracking.
            if (display.trackedBy.isEmpty()) continue
            // The offset is added to the item's base transformation, not the display's current
            // one, so heights never pile up between ticks.
            val base = EntityManager.transformationOf(item)
            display.interpolationDelay = 0
            // The glide lasts one step, so it ends as the next keyframe arrives.
            display.interpolationDuration = step
            display.transformation = Transformation(
                Vector3f(base.translation).add(0F, yOffset, 0F),
                base.leftRotation,
                base.scale,
                base.rightRotation,
            )
        }
    }
}
