/*
 * Applies a named player's skin to an NPC. The skin lookup runs on a Bukkit async task so the main
 * thread does not wait for it. The result is then passed back to a main-thread task, which writes
 * the skin value and signature to the entity, saves it and messages the player. Tab completion
 * offers the names of online players.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.BiteDisplays
import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteType
import gg.solmevan.displays.platform.Platform
import org.bukkit.Bukkit
import org.bukkit.entity.Player

class SkinSubCommand : EditSubCommand<BiteNpc>("skin", BiteType.NPC) {

    override fun edit(player: Player, entity: BiteNpc, label: String, args: List<String>) {
        val name = args.firstOrNull() ?: return sendUsage(player, label)
        val namePlaceholder = Placeholder.unparsed("player", name)
        // The "fetching" message is sent right away because the result arrives only after the
        // asynchronous lookup finishes.
        success(player, "skin-fetching", namePlaceholder)

        val scheduler = BiteDisplays.INSTANCE.server.scheduler
        scheduler.runTaskAsynchronously(BiteDisplays.INSTANCE) {
            // runCatching turns a thrown exception into null after logging it, so a failed lookup
            // and an empty result reach the player as the same "skin-not-found" error.
            val skin = runCatching { Platform.current.fetchSkin(name) }
                .onFailure { BiteDisplays.INSTANCE.logger.warning("Couldn't fetch the skin of $name: ${it.message}") }
                .getOrNull()
            // Switching back to the main thread before touching the entity keeps entity changes
            // and player messages off the async worker.
            scheduler.runTask(BiteDisplays.INSTANCE) {
                if (skin == null) return@runTask error(player, "skin-not-found", namePlaceholder)
                entity.skinValue = skin.value
                entity.skinSignature = skin.signature
                EntityManager.updateEntity(entity)
                success(player, "skin-applied", namePlaceholder)
            }
        }
    }

    override fun complete(entity: BiteNpc, args: List<String>): List<String> =
        if (args.size == 1) matching(args[0], Bukkit.getOnlinePlayers().map { it.name })
        else emptyList()
}
