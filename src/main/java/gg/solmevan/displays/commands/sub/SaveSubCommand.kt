/*
 * Starts an asynchronous save of the entity database and tells the sender the result once the
 * returned future completes, with either the saved count or a failure message.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.BiteDisplays
import gg.solmevan.displays.commands.Permissions
import gg.solmevan.displays.commands.SubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.storage.EntityDatabase
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender

internal class SaveSubCommand : SubCommand("save", Permissions.ADMIN, false) {
    override fun execute(sender: CommandSender, label: String, args: List<String>) {
        // whenComplete receives either a result or a throwable.
        EntityDatabase.saveAsync().whenComplete { count, throwable ->
            // Hop back onto the main thread before messaging or touching Bukkit.
            Bukkit.getScheduler().runTask(BiteDisplays.INSTANCE, Runnable {
                // On failure count is null, so the throwable must be checked before count is used.
                if (throwable != null) error(sender, "save-failed")
                else success(sender, "saved", Placeholder.unparsed("count", count.toString()))
            })
        }
    }
}
