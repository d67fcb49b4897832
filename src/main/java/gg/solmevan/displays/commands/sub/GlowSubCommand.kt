/*
 * Sets or removes the glow colour of an NPC, item or block display. The first argument is
 * lowercased. An absent argument or "none" clears the glow. Any other value must be a team colour
 * for NPCs, or something Colors.parse accepts for displays, before it is stored and the entity is
 * updated.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteDisplay
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteType
import gg.solmevan.displays.util.Colors
import org.bukkit.entity.Player

class GlowSubCommand : EditSubCommand<BiteEntity>(
    name = "glow",
    types = arrayOf(BiteType.NPC, BiteType.ITEM, BiteType.BLOCK)
) {

    private companion object {
        const val NO_GLOW = "none"
    }

    override fun edit(player: Player, entity: BiteEntity, label: String, args: List<String>) {
        // Lowercasing comes first, so "RED" is stored as "red" and "NONE" also clears the glow.
        val color = args.firstOrNull()?.lowercase()?.takeIf { it != NO_GLOW }
        if (color != null) {
            // NPCs and displays use different checks, so each kind has its own error key.
            val valid = if (entity is BiteNpc) Colors.teamColor(color) != null else Colors.parse(color) != null
            if (!valid) {
                error(player, if (entity is BiteNpc) "invalid-team-color" else "invalid-glow-color")
                return
            }
        }

        // glowColor lives separately on BiteNpc and BiteDisplay, so the smart cast picks which
        // field is written.
        when (entity) {
            is BiteNpc -> entity.glowColor = color
            is BiteDisplay -> entity.glowColor = color
            else -> Unit
        }
        EntityManager.updateEntity(entity)

        if (color == null) {
            success(player, "glow-removed")
        } else {
            success(player, "glow-set", Placeholder.unparsed("color", color))
        }
    }

    override fun complete(entity: BiteEntity, args: List<String>): List<String> =
        if (args.size == 1) matching(args[0], options) else emptyList()

    /**
     * Built once per instance. Completion lists the clearing keyword first, then every entry of
     * Colors.GLOW_COLORS.
     */
    private val options = listOf(NO_GLOW) + Colors.GLOW_COLORS

}
