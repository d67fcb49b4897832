/*
 * Stored state of one block display: item, location, transform and optional name, click command
 * and glow color. Scale defaults to 1,1,1 and yaw and pitch to zero.
 */
package gg.solmevan.displays.models

import org.bukkit.Location
import org.bukkit.inventory.ItemStack
import org.joml.Vector3f
import java.util.UUID

data class BiteBlock(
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
) : BiteDisplay {

    override val type get() = BiteType.BLOCK
}
