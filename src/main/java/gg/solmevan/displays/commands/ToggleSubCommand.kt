/*
 * An editing subcommand that sets one boolean on an entity through the supplied setter, then
 * passes the entity to EntityManager.updateEntity. Success replies use the subcommand name
 * suffixed with "-on" or "-off".
 */
package gg.solmevan.displays.commands

import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteType
import org.bukkit.entity.Player

class ToggleSubCommand<T : BiteEntity>(
    name: String,
    type: BiteType,
    private val set: (T, Boolean) -> Unit
) : EditSubCommand<T>(name, type) {
    override fun edit(player: Player, entity: T, label: String, args: List<String>) {
        // A null result ends the command with the entity unchanged.
        val value = parseToggle(player, label, args) ?: return

        set(entity, value)
        EntityManager.updateEntity(entity)
        success(player, if (value) "$name-on" else "$name-off")
    }

    override fun complete(entity: T, args: List<String>): List<String> = toggleCompletions(args)
}
