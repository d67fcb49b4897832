/*
 * Holds the settings of one item display as a data class; scale starts at unit size on every axis,
 * and the nullable fields stay unset until assigned.
 */
package gg.solmevan.displays.models

import java.util.UUID
import org.bukkit.Location
import org.bukkit.inventory.ItemStack
import org.joml.Vector3f

data class BiteItem(
    override val id: UUID,
    override val number: Int,
    override var location: Location,
    var itemStack: ItemStack,
    override var scale: Vector3f = Vector3f(1f, 1f, 1f),
    override var yaw: Float = 0f,
    override var pitch: Float = 0f,
    override var nameText: String? = null,
    override var command: ClickCommand? = null,
    override var glowColor: String? = null,
    var bouncing: Boolean = false,
) : BiteDisplay {
    /**
     * A getter rather than a constructor field, so type is left out of equals, hashCode and copy
     * and is always ITEM.
     */
    override val type: BiteType get() = BiteType.ITEM
}
