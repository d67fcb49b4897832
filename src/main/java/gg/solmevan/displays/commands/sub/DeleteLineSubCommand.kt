/*
 * Removes a text display line chosen by its number and refreshes the entity; lineIndex turns the
 * argument into a list index or yields null, which ends the command.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteText
import org.bukkit.entity.Player

/** `delline <#>`: removes a line. */
class DeleteLineSubCommand : LineSubCommand("delline") {

    override fun edit(player: Player, entity: BiteText, label: String, args: List<String>) {
        val number = args.firstOrNull() ?: return sendUsage(player, label)
        val index = lineIndex(player, entity, number) ?: return

        entity.lines.removeAt(index)
        EntityManager.updateEntity(entity)
        success(player, "line-removed", linePlaceholder(index + 1))
    }

    override fun complete(entity: BiteText, args: List<String>): List<String> =
        if (args.size == 1) matching(args[0], lineNumbers(entity)) else emptyList()
}
