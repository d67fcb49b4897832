/*
 * Handles a subcommand that moves the player's selected entity to typed x, y and z coordinates and
 * tab-completes each coordinate. It parses the numbers, then copies the entity's current location
 * and overwrites the three axes. It hands that copy to EntityManager for the teleport and reports
 * the result.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.Permissions
import gg.solmevan.displays.commands.SubCommand
import gg.solmevan.displays.managers.EntityManager
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import kotlin.math.abs

class SetLocationSubCommand : SubCommand("setlocation", Permissions.MANAGE) {

    override fun execute(sender: CommandSender, label: String, args: List<String>) {
        val player = sender as Player

        // The selection is resolved before the argument count is checked, so a player with nothing
        // selected gets the selection message rather than the usage text.
        val entity = selection(player, label) ?: return
        if (args.size != 3) return sendUsage(player, label)

        // Only finite numbers are accepted (rejects NaN and infinities)
        val coordinates = args.map { it.toDoubleOrNull()?.takeIf { value -> abs(value) <= Double.MAX_VALUE } }
            .also { results -> if (results.any { it == null }) return error(player, "invalid-number") }
            .map { it!! }

        // Cloning keeps the world, yaw and pitch of the current location while changing only the
        // axes, and leaves the entity's own location object untouched.
        val newLocation = entity.location.clone().apply {
            x = coordinates[0]
            y = coordinates[1]
            z = coordinates[2]
        }
        EntityManager.teleport(entity.id, newLocation)

        success(player, "location-set", entityPlaceholders(entity), locationPlaceholders(newLocation, true))
    }

    override fun tabComplete(sender: CommandSender, args: List<String>): List<String> {
        val player = sender as? Player ?: return emptyList()
        val location = EntityManager.getSelection(player.uniqueId)?.location ?: return emptyList()
        // The number of arguments typed so far picks the axis: with two arguments the suggestion
        // is the current y.
        val value = when (args.size) {
            1 -> location.x
            2 -> location.y
            3 -> location.z
            else -> return emptyList()
        }
        return matching(args.last(), listOf(coordinate(value)))
    }
}
