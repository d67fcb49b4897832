/*
 * Sets the yaw or pitch of an item or block display to an absolute angle given in degrees. Checks
 * run in a fixed order: a missing or unknown axis, or no angle, sends usage; an angle that is not
 * a finite number sends invalid-number; only after both checks is the entity changed and pushed
 * through updateEntity.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteDisplay
import gg.solmevan.displays.models.BiteType
import org.bukkit.entity.Player

/** Rotates a display entity around one axis, in degrees. */
internal class RotateSubCommand : EditSubCommand<BiteDisplay>("rotate", BiteType.ITEM, BiteType.BLOCK) {
    /**
     * The same list serves both validation and tab completion.
     */
    private val axes = listOf("yaw", "pitch")

    override fun edit(player: Player, entity: BiteDisplay, label: String, args: List<String>) {
        // Lowercasing lets "YAW" or "Pitch" match.
        val axis = args.getOrNull(0)?.lowercase()
        if (axis == null || axis !in axes || args.size < 2) {
            sendUsage(player, label)
            return
        }
        // toFloatOrNull also accepts "NaN" and "Infinity"; the isFinite check turns those into
        // null, while "90" gives 90f.
        val degrees = args[1].toFloatOrNull()?.takeIf { it.isFinite() }
        if (degrees == null) {
            error(player, "invalid-number")
            return
        }

        // The angle replaces the stored value rather than adding to it, and any arguments after
        // the second are ignored.
        if (axis == "yaw") entity.yaw = degrees else entity.pitch = degrees
        EntityManager.updateEntity(entity)
        success(player, "rotated",
            Placeholder.unparsed("axis", axis),
            Placeholder.unparsed("degrees", number(degrees)),
        )
    }

    override fun complete(entity: BiteDisplay, args: List<String>): List<String> = when (args.size) {
        1 -> matching(args[0], axes)
        2 -> hint(args[1], "<degrees>")
        else -> emptyList()
    }
}
