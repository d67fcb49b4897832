/*
 * Re-reads config.yml and messages.yml, then restarts the timed tasks whose timing comes from the
 * settings: the bounce timer for a changed period and autosave for a changed interval.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.Permissions
import gg.solmevan.displays.commands.SubCommand
import gg.solmevan.displays.managers.AnimationManager
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.storage.EntityDatabase
import org.bukkit.command.CommandSender

/** `reload`: reloads the configuration; the console may run it. */
internal class ReloadSubCommand : SubCommand("reload", Permissions.ADMIN, false) {
    override fun execute(sender: CommandSender, label: String, args: List<String>) {
        ConfigManager.loadConfigs()
        AnimationManager.restart()
        EntityDatabase.startAutosave()
        success(sender, "reloaded")
    }
}
