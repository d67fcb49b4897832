/*
 * Intercepts right-clicks on entities owned by the entity manager, cancels them, and turns
 * main-hand clicks into actions. A click passes through a per-player millisecond throttle and then
 * a cancellable API event for other plugins. It then plays the NPC's sound and runs the entity's
 * click command, either as the console or as the player. A player command of the form `server
 * <name>` is sent as a proxy Connect plugin message unless a local `server` command exists.
 */
package gg.solmevan.displays.listeners

import gg.solmevan.displays.BiteDisplays
import gg.solmevan.displays.api.BiteEntityClickEvent
import gg.solmevan.displays.api.BiteEntityInfo
import gg.solmevan.displays.managers.CommandManager
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.ClickCommand
import gg.solmevan.displays.models.Clickable
import gg.solmevan.displays.models.CommandRunner
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.inventory.EquipmentSlot

/**
 * Handles right-clicks on managed entities.
 */
object EntityInteractListener : Listener {

    /**
     * Plugin-messaging channel name for the proxy's Connect request.
     */
    const val PROXY_CHANNEL = "BungeeCord"
    /**
     * Last accepted click time in milliseconds, per player UUID; entries are removed only through
     * `forget`.
     */
    private val lastClicks = ConcurrentHashMap<UUID, Long>()
    /** "@p", not "@pretty" or "@p[...]". */
    private val clickerSelector = Regex("@p(?![\\[\\w])")
    /** Splitter for proxy-connect commands. */
    private val whitespace = Regex("\\s+")

    @EventHandler
    fun onInteract(event: PlayerInteractEntityEvent) {
        // Entities that are not managed by the entity manager fall through untouched.
        val entity = EntityManager.findByBukkitId(event.rightClicked.uniqueId)
            ?: return

        // Always swallow interactions with our entities.
        event.isCancelled = true
        val player = event.player
        if (event.hand != EquipmentSlot.HAND) return

        // The throttle runs before the API event, so rejected clicks never reach other plugins.
        if (!offCooldown(player)) return

        val apiEvent = BiteEntityClickEvent(player, BiteEntityInfo(entity), event.rightClicked)
        Bukkit.getPluginManager().callEvent(apiEvent)
        if (apiEvent.isCancelled) return

        if (entity is BiteNpc) {
            // The stored sound name is given the `minecraft:` namespace, so config values omit it.
            entity.sound?.let { player.playSound(entity.location, "minecraft:$it", 1f, 1f) }
        }

        if (entity is Clickable) {
            entity.command?.let { run(player, it) }
        }
    }

    /** Forget a player's cooldown record once they're gone. */
    fun forget(player: Player) {
        lastClicks.remove(player.uniqueId)
    }

    /** Per-player click throttle (`clicks.cooldown` ticks); 0 disables it. */
    private fun offCooldown(player: Player): Boolean {
        // The configured value is in ticks and is converted at 50 ms per tick, so 10 ticks gives
        // 500 ms.
        val cooldown = ConfigManager.settings.clickCooldown * 50
        if (cooldown <= 0) return true

        val now = System.currentTimeMillis()
        val last = lastClicks[player.uniqueId]
        // With a 500 ms cooldown, clicks at 1000 and 1400 leave the second rejected, because 400 <
        // 500.
        if (last != null && now - last < cooldown) return false

        // Only accepted clicks refresh the timestamp, so spamming does not extend the wait.
        lastClicks[player.uniqueId] = now
        return true
    }

    private fun run(player: Player, click: ClickCommand) {
        // For player Steve, "/give @p diamond" becomes "give Steve diamond", while "@p[r=5]" and
        // "@pretty" stay unchanged.
        val command = click.command
            .removePrefix("/")
            .replace(clickerSelector, player.name)
            .replace("{player}", player.name)

        when (click.runner) {
            CommandRunner.CONSOLE -> {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)
            }
            CommandRunner.PLAYER -> {
                if (!connectThroughProxy(player, command)) {
                    player.performCommand(command)
                }
            }
        }
    }

    /**
     * `server <name>` goes straight to the proxy's Connect channel, UNLESS a
     * local `server` command is registered, which always wins.
     */
    private fun connectThroughProxy(player: Player, command: String): Boolean {
        // "server lobby" splits into two parts and is sent to the proxy; "server" alone or "server
        // a b" falls back to a normal command.
        val parts = command.trim().split(whitespace)
        if (parts.size != 2 || !parts[0].equals("server", ignoreCase = true)) return false
        if (CommandManager.isRegistered("server")) return false // a real local command takes precedence

        // The payload is two UTF strings, "Connect" followed by the target server name, which the
        // proxy reads as a request to switch the player's server.
        val message = ByteArrayOutputStream()
        DataOutputStream(message).use {
            it.writeUTF("Connect")
            it.writeUTF(parts[1])
        }
        player.sendPluginMessage(BiteDisplays.INSTANCE, PROXY_CHANNEL, message.toByteArray())
        return true
    }
}
