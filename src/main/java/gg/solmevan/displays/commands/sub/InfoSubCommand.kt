/*
 * Prints the details of the player's selected entity. Every template is read from config under
 * "info.<key>" and sent through FormatManager.send. Values go in as unparsed placeholders, so
 * user-entered text is shown literally. A header and location line come first, then fields that
 * depend on whether the entity is an NPC, a block or item display, or a text display.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.Permissions
import gg.solmevan.displays.commands.SubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.managers.FormatManager
import gg.solmevan.displays.models.BiteBlock
import gg.solmevan.displays.models.BiteDisplay
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteItem
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteText
import gg.solmevan.displays.models.ClickCommand
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class InfoSubCommand : SubCommand("info", Permissions.MANAGE) {

    override fun execute(sender: CommandSender, label: String, args: List<String>) {
        // The sender must be a Player; any other sender makes this cast throw.
        val player = sender as Player
        // selection returns null when nothing is selected, and the command then stops.
        val entity = selection(player, label) ?: return
        // The configured "none" text is read once and reused for every unset value below.
        val none = info("none")

        line(player, "header", entityPlaceholders(entity))
        line(player, "location", locationPlaceholders(entity.location, true))

        when (entity) {
            is BiteNpc -> {
                field(player, "name", entity.name ?: none)
                field(player, "description", entity.description ?: none)
                field(player, "size", number(entity.scale))
                // This only reports whether a custom skin value exists and never prints the value
                // itself.
                field(player, "skin", if (entity.skinValue != null) info("custom") else info("default"))
                command(player, entity.command)
                field(player, "sound", entity.sound ?: none)
                field(player, "glow", entity.glowColor ?: none)
            }

            is BiteDisplay -> {
                // For block and item displays the material is the item type's name in lowercase,
                // so DIAMOND_BLOCK shows as "diamond_block"; any other display shows the none
                // text.
                field(
                    player,
                    "material",
                    when (entity) {
                        is BiteBlock -> entity.itemStack.type.name.lowercase()
                        is BiteItem -> entity.itemStack.type.name.lowercase()
                        else -> none
                    }
                )
                // Only the x component of the scale vector is shown as the size.
                field(player, "size", number(entity.scale.x))
                line(player, "rotation", Placeholder.unparsed("yaw", number(entity.yaw)), Placeholder.unparsed("pitch", number(entity.pitch)))
                field(player, "name", entity.nameText ?: none)
                command(player, entity.command)
                field(player, "glow", entity.glowColor ?: none)
                if (entity is BiteItem) {
                    field(player, "bouncing", yesNo(entity.bouncing))
                }
            }

            is BiteText -> {
                field(player, "size", number(entity.scale.x))
                field(player, "background", entity.backgroundColor ?: info("default"))
                command(player, entity.command)
                field(player, "shadow", yesNo(entity.shadow))
                field(player, "billboard", yesNo(entity.billboard))
                field(player, "lines", entity.lines.size.toString())
                // Lines are listed numbered from 1, the same numbering that the line-editing
                // commands accept.
                entity.lines.forEachIndexed { i, text ->
                    line(player, "line", Placeholder.unparsed("line", (i + 1).toString()), Placeholder.unparsed("value", text))
                }
            }
        }
    }

    private fun info(key: String) = ConfigManager.getMessage("info.$key")

    private fun yesNo(value: Boolean) = info(if (value) "enabled" else "disabled")

    /**
     * The command text falls back to the none text. The runner line is sent only when a click
     * command is set.
     */
    private fun command(player: Player, command: ClickCommand?) {
        val text = command?.command ?: info("none")
        field(player, "command", text)
        if (command != null) line(player, "command-runner", runnerPlaceholder(command.runner))
    }

    private fun field(player: Player, key: String, value: String) =
        line(player, key, Placeholder.unparsed("value", value))

    /**
     * The boolean passed to FormatManager.send is true only for the "header" key.
     */
    private fun line(player: Player, key: String, vararg placeholders: TagResolver) =
        FormatManager.send(player, info(key), key == "header", *placeholders)

}
