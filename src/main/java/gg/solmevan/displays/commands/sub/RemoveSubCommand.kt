/*
 * Despawns the player's selected entity by its id and confirms the removal.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.Permissions
import gg.solmevan.displays.commands.SubCommand
import gg.solmevan.displays.managers.EntityManager
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

internal class RemoveSubCommand : SubCommand("remove", Permissions.MANAGE) {
    override fun execute(sender: CommandSender, label: String, args: List<String>) {
        val player = sender as Player
        val entity = selection(player, label) ?: return
        EntityManager.despawn(entity.id)
        // The placeholders are built from the entity object fetched before the despawn, so its
        // details can still be shown.
        success(player, "removed", entityPlaceholders(entity))
    }
}
