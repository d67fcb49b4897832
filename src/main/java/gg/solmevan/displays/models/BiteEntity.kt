/*
 * Identity common to entities; displayId joins type key and number, so key block with number 3
 * gives block-3.
 */
package gg.solmevan.displays.models

import org.bukkit.Location
import java.util.UUID

sealed interface BiteEntity {
    val id: UUID
    val number: Int
    val location: Location
    val type: BiteType
    val displayId: String get() = "${type.key}-$number"
}
