/*
 * Moves the player's selected entity to where the player stands. EntityManager.placement adapts
 * the player's location to the entity's type, and teleport then applies it to the entity by its
 * id.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.Permissions
import gg.solmevan.displays.commands.SubCommand
import gg.solmevan.displays.managers.EntityManager
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

internal class MoveHereSubCommand : SubCommand("movehere", Permissions.MANAGE) {
    override fun execute(sender: CommandSender, label: String, args: List<String>) {
        val player = sender as Player
        // When selection yields null, the early return leaves the entity where it was.
        val entity = selection(player, label) ?: return
        EntityManager.teleport(entity.id, EntityManager.placement(entity.type, player.location))
        success(player, "moved", entityPlaceholders(entity))
    }
}
