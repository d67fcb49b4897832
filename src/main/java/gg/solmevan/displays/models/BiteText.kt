/*
 * Holds a text display's editable state: lines, scale defaulting to 1,1,1, optional background
 * colour and click command, with shadow off and billboard on.
 */
package gg.solmevan.displays.models

import org.bukkit.Location
import org.joml.Vector3f
import java.util.UUID

data class BiteText(
    override val id: UUID,
    override val number: Int,
    override var location: Location,
    var lines: MutableList<String> = mutableListOf(),
    var scale: Vector3f = Vector3f(1f, 1f, 1f),
    var backgroundColor: String? = null,
    override var command: ClickCommand? = null,
    var shadow: Boolean = false,
    var billboard: Boolean = true
) : Clickable {
    /**
     * Computed rather than stored, so it is always TEXT and never a constructor argument.
     */
    override val type: BiteType
        get() = BiteType.TEXT
}
