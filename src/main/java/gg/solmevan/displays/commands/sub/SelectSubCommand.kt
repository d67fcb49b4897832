/*
 * Chooses the entity a player will work with and stores the choice under the player's UUID through
 * EntityManager.select. An id given as the first argument takes precedence. With no argument, the
 * first entity found by looking from the player's eyes within the configured selection range is
 * used.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.Permissions
import gg.solmevan.displays.commands.SubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.managers.EntityManager
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

/** Selects an entity, either by id or by whatever is in the player's sight. */
internal class SelectSubCommand : SubCommand("select", Permissions.MANAGE) {
    override fun execute(sender: CommandSender, label: String, args: List<String>) {
        val player = sender as Player
        // If an id is given but unknown, the command reports it and stops instead of falling back
        // to the sight search. The returns inside run are non-local returns from execute, because
        // let and run are inline.
        val entity = args.firstOrNull()?.let { id ->
            EntityManager.findByDisplayId(id) ?: run {
                error(player, "unknown-id", Placeholder.unparsed("id", id))
                return
            }
        } ?: run {
            // The range is read when the command runs and is also shown in the error message.
            val range = settings.selectionRange
            EntityManager.findInSight(player.eyeLocation, range) ?: run {
                error(player, "nothing-in-sight", Placeholder.unparsed("range", number(range)))
                return
            }
        }

        // The selection is keyed by the player's UUID and stores only the entity's id.
        EntityManager.select(player.uniqueId, entity.id)
        success(player, "selected", entityPlaceholders(entity))
    }

    override fun tabComplete(sender: CommandSender, args: List<String>): List<String> = when (args.size) {
        // Only the first argument is completed, against the known entity ids.
        1 -> matching(args[0], entityIds())
        else -> emptyList()
    }
}
