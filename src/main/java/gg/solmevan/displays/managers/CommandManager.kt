/*
 * Registers the bitedisplays command in the server's command map and removes it again on
 * shutdown. The API has no getter for the command map on Spigot, so it is read through the
 * server class's getCommandMap method, which both Spigot and Paper servers have; its known
 * commands likewise through the map class's getKnownCommands, which Spigot's interface lacks.
 */
package gg.solmevan.displays.managers

import gg.solmevan.displays.BiteDisplays
import gg.solmevan.displays.commands.DisplaysCommand
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandMap

/**
 * Owns the one registered [DisplaysCommand].
 */
object CommandManager {

    private var command: DisplaysCommand? = null

    private val commandMap: CommandMap
        get() = Bukkit.getServer().let { it.javaClass.getMethod("getCommandMap").invoke(it) as CommandMap }

    /** Registers under the plugin's name as fallback prefix, so `/bitedisplays:bd` also works. */
    fun registerAll() {
        val registered = DisplaysCommand()
        commandMap.register(BiteDisplays.INSTANCE.name.lowercase(), registered)
        command = registered
    }

    /**
     * Has the server resend its command tree, so players online during a late enable see the
     * command. Servers without the method skip this.
     */
    fun syncCommands() {
        val server = Bukkit.getServer()
        runCatching { server.javaClass.getMethod("syncCommands") }.getOrNull()?.invoke(server)
    }

    fun shutdown() {
        val registered = command ?: return
        val map = commandMap
        registered.unregister(map)
        // Every label, aliases and prefixed ones included, that points at this command goes.
        @Suppress("UNCHECKED_CAST")
        val known = map.javaClass.getMethod("getKnownCommands").invoke(map) as MutableMap<String, Command>
        known.values.removeIf { it === registered }
        command = null
    }

    /** Whether the command map knows a command of that name. */
    fun isRegistered(name: String): Boolean = commandMap.getCommand(name) != null
}
