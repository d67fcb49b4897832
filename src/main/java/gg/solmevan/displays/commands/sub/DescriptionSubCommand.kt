/*
 * Sets or clears an NPC's description from the command arguments, passes the entity to
 * EntityManager.updateEntity, and reports back with a message key chosen by whether any text
 * remained.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteType
import org.bukkit.entity.Player

class DescriptionSubCommand : EditSubCommand<BiteNpc>("desc", BiteType.NPC) {

    override fun edit(player: Player, entity: BiteNpc, label: String, args: List<String>) {
        // Arguments are joined with single spaces, and an empty or all-whitespace result becomes
        // null, so running "desc" with no text clears the description.
        val description = args.joinToString(" ").takeIf { it.isNotBlank() }
        entity.description = description
        EntityManager.updateEntity(entity)

        if (description == null) {
            success(player, "description-removed")
        } else {
            success(player, "description-set", styledPlaceholder("description", description))
        }
    }

    override fun complete(entity: BiteNpc, args: List<String>): List<String> =
        if (args.size == 1) hint(args[0], "[text]") else emptyList()

}
