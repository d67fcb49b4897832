/*
 * Sets or clears the sound of an NPC, checking names against the server's sound registry. Keys are
 * collected once, without namespace, into a sorted set. That set serves both for validating input
 * and for tab completion.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteType
import org.bukkit.Registry
import org.bukkit.entity.Player

class SoundSubCommand : EditSubCommand<BiteNpc>("sound", BiteType.NPC) {

    /**
     * Built lazily on first use, so the registry is read once and then reused for later checks and
     * completions.
     */
    private val soundKeys by lazy {
        Registry.SOUNDS.mapTo(sortedSetOf<String>()) { it.key.key }
    }

    override fun edit(player: Player, entity: BiteNpc, label: String, args: List<String>) {
        // Running the command with no argument clears the sound.
        if (args.isEmpty()) {
            entity.sound = null
            return success(player, "sound-removed")
        }
        // The "minecraft:" prefix is stripped because soundKeys holds keys without namespace, so
        // "minecraft:block.note_block.pling" and "block.note_block.pling" both match.
        val sound = args[0].lowercase().removePrefix("minecraft:")
        if (sound !in soundKeys) return error(player, "unknown-sound", Placeholder.unparsed("sound", sound))
        entity.sound = sound
        success(player, "sound-set", Placeholder.unparsed("sound", sound))
    }

    /**
     * Completion matches substrings, ignoring case, so typing "PLING" suggests
     * "block.note_block.pling".
     */
    override fun complete(entity: BiteNpc, args: List<String>): List<String> =
        if (args.size == 1) soundKeys.filter { it.contains(args[0], ignoreCase = true) }
        else emptyList()
}
