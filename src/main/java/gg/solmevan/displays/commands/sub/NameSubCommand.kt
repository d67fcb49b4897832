/*
 * Sets or clears the display name of an NPC, item or block entity, taking the name from all
 * remaining command arguments.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteDisplay
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteType
import org.bukkit.entity.Player

internal class NameSubCommand : EditSubCommand<BiteEntity>("name", BiteType.NPC, BiteType.ITEM, BiteType.BLOCK) {
    override fun edit(player: Player, entity: BiteEntity, label: String, args: List<String>) {
        // The words are joined with spaces so a name can have several of them; no arguments or
        // only spaces give null, which clears the name.
        val name = args.joinToString(" ").takeIf { it.isNotBlank() }
        // NPCs keep their name in name and displays in nameText.
        when (entity) {
            is BiteNpc -> entity.name = name
            is BiteDisplay -> entity.nameText = name
            else -> Unit
        }
        // The model is changed first and then handed to updateEntity, so the change reaches the
        // entity in the world.
        EntityManager.updateEntity(entity)
        if (name == null) {
            success(player, "name-removed")
        } else {
            success(player, "name-set", styledPlaceholder("name", name))
        }
    }

    override fun complete(entity: BiteEntity, args: List<String>): List<String> = when (args.size) {
        // Only the first word gets a hint.
        1 -> hint(args[0], "[name]")
        else -> emptyList()
    }
}
