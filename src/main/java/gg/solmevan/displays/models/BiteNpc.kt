/*
 * Holds the settings of one clickable NPC: its position, optional name, skin value and signature,
 * glow, description, sound, a size scale and six optional equipment slots, where null means the
 * slot or setting is unset.
 */
package gg.solmevan.displays.models

import java.util.UUID
import org.bukkit.Location
import org.bukkit.inventory.ItemStack

data class BiteNpc(
    override val id: UUID,
    override val number: Int,
    override var location: Location,
    var name: String? = null,
    var skinValue: String? = null,
    var skinSignature: String? = null,
    override var command: ClickCommand? = null,
    var glowColor: String? = null,
    var description: String? = null,
    var sound: String? = null,
    var scale: Double = 1.0,
    // NPC can hold items in its hands and wear armor
    var itemInHand: ItemStack? = null,
    var offHand: ItemStack? = null,
    var helmet: ItemStack? = null,
    var chestplate: ItemStack? = null,
    var leggings: ItemStack? = null,
    var boots: ItemStack? = null
) : Clickable {
    /**
     * As a getter, type stays out of equals, hashCode and copy and is always NPC.
     */
    override val type: BiteType get() = BiteType.NPC

    /**
     * Limits for scale; nothing in this class applies them, so the default of 1.0 lies inside the
     * range but any other value is accepted as given.
     */
    companion object {
        const val MIN_SCALE = 0.0625  // 1/16
        const val MAX_SCALE = 16.0    // 16x giant
    }
}
