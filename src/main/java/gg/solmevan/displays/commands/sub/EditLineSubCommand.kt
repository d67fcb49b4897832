/*
 * Replaces one line of a text display, taking a 1-based line number as the first argument and the
 * rest as the new text.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteText
import org.bukkit.entity.Player

class EditLineSubCommand : LineSubCommand("editline") {

    override fun edit(player: Player, entity: BiteText, label: String, args: List<String>) {
        // A line number and at least one word of text are both required; with fewer arguments only
        // the usage is shown.
        if (args.size < 2) {
            sendUsage(player, label)
            return
        }

        val index = lineIndex(player, entity, args[0]) ?: return
        // For example, "editline 2 hello world" sets lines[1] to "hello world".
        entity.lines[index] = args.drop(1).joinToString(" ")
        EntityManager.updateEntity(entity)
        // The 0-based index is turned back into the number the player typed.
        success(player, "line-edited", linePlaceholder(index + 1))
    }

    override fun complete(entity: BiteText, args: List<String>): List<String> = when (args.size) {
        1 -> matching(args[0], lineNumbers(entity))
        2 -> hint(args[1], "<text>")
        else -> emptyList()
    }

}
