/*
 * Binds or removes a click command on any entity type. With no arguments the command is cleared;
 * otherwise the first argument picks a CommandRunner by key and the rest, joined by spaces,
 * becomes the command text. Both paths go through apply, which stores the value and refreshes
 * every entity except NPCs. Tab completion suggests runner keys first, then a command hint.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteType
import gg.solmevan.displays.models.ClickCommand
import gg.solmevan.displays.models.Clickable
import gg.solmevan.displays.models.CommandRunner
import org.bukkit.entity.Player

/**
 * `cmd <runner> <command...>`: binds a click command to any entity type;
 * without arguments the command is removed.
 */
class CommandSubCommand : EditSubCommand<Clickable>("cmd", *BiteType.entries.toTypedArray()) {

    /**
     * Runner keys are collected once per instance and reused for every completion.
     */
    private val runners = CommandRunner.entries.map { it.key }

    override fun edit(player: Player, entity: Clickable, label: String, args: List<String>) {
        if (args.isEmpty()) {
            apply(entity, null)
            success(player, "command-removed")
            return
        }

        val runner = CommandRunner.fromKey(args[0])
        // A valid runner key with no command text after it gets the usage message instead of
        // binding an empty command.
        if (runner == null || args.size < 2) {
            sendUsage(player, label)
            return
        }

        val click = ClickCommand(runner, args.drop(1).joinToString(" "))
        apply(entity, click)

        success(player, "command-set", Placeholder.unparsed("command", click.command), runnerPlaceholder(runner))
    }

    private fun apply(entity: Clickable, click: ClickCommand?) {
        entity.command = click
        // NPCs are not pushed through the entity update.
        if (entity !is BiteNpc) EntityManager.updateEntity(entity as BiteEntity)
    }

    override fun complete(entity: Clickable, args: List<String>): List<String> = when (args.size) {
        1 -> matching(args[0], runners)
        2 -> hint(args[1], "<command>")
        else -> emptyList()
    }
}
