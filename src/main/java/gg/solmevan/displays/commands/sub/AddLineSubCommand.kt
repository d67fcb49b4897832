/*
 * Appends all arguments, joined by spaces, as a new last line of a text display and refreshes it
 * through the entity manager.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteText
import org.bukkit.entity.Player

/** `addline <text>`: appends a line. */
class AddLineSubCommand : LineSubCommand("addline") {

    override fun edit(player: Player, entity: BiteText, label: String, args: List<String>) {
        if (args.isEmpty()) {
            sendUsage(player, label)
            return
        }

        entity.lines.add(args.joinToString(" "))
        EntityManager.updateEntity(entity)
        success(player, "line-added", linePlaceholder(entity.lines.size))
    }

    override fun complete(entity: BiteText, args: List<String>): List<String> =
        if (args.size == 1) hint(args[0], "<text>") else emptyList()
}
