/*
 * Base class for text-display commands that refer to lines by number. It turns a typed 1-based
 * number into a list index, lists the valid numbers for tab completion, and builds the line
 * placeholder used in messages.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.models.BiteText
import gg.solmevan.displays.models.BiteType
import org.bukkit.entity.Player

abstract class LineSubCommand(name: String) : EditSubCommand<BiteText>(name, BiteType.TEXT) {

    protected fun lineIndex(player: Player, text: BiteText, input: String): Int? {
        val line = input.toIntOrNull()
        // Non-numeric and out-of-range input both report invalid-line along with the current line
        // count. With no lines, 1..0 is empty, so every input fails.
        if (line == null || line !in 1..text.lines.size) {
            error(player, "invalid-line", Placeholder.unparsed("lines", text.lines.size.toString()))
            return null
        }

        // For example, input "3" gives index 2.
        return line - 1
    }

    /**
     * Three lines give "1", "2", "3"; an empty list gives no suggestions.
     */
    protected fun lineNumbers(text: BiteText) = (1..text.lines.size).map(Int::toString)

    protected fun linePlaceholder(line: Int) = Placeholder.unparsed("line", line.toString())

}
