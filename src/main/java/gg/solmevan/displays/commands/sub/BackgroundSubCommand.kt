/*
 * Sets or clears a text display's background colour from a hex argument and refreshes the entity
 * after either change; an absent argument or "none" clears it, and tab completion offers "none"
 * next to a format hint.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteText
import gg.solmevan.displays.models.BiteType
import gg.solmevan.displays.util.Colors
import org.bukkit.entity.Player

/** `background <#AARRGGBB|none>`: sets the text background. */
class BackgroundSubCommand : EditSubCommand<BiteText>("background", BiteType.TEXT) {

    override fun edit(player: Player, entity: BiteText, label: String, args: List<String>) {
        val value = args.firstOrNull()
        // A missing argument is treated the same as "none", so a bare `background` removes the
        // colour; the word match ignores case.
        if (value == null || value.equals(NO_BACKGROUND, ignoreCase = true)) {
            entity.backgroundColor = null
            EntityManager.updateEntity(entity)
            success(player, "background-removed")
            return
        }

        if (Colors.parseHex(value) == null) {
            error(player, "invalid-color")
            return
        }
        // The raw argument string is stored, not the parsed colour; parseHex only validates it
        // here.
        entity.backgroundColor = value
        EntityManager.updateEntity(entity)
        success(player, "background-set", Placeholder.unparsed("color", value))
    }

    override fun complete(entity: BiteText, args: List<String>): List<String> =
        if (args.size == 1) matching(args[0], listOf(NO_BACKGROUND)) + hint(args[0], "[#AARRGGBB]") else emptyList()

    private companion object {
        const val NO_BACKGROUND = "none"
    }
}
