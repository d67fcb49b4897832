/*
 * Handles the size subcommand, which rescales any entity type through EditSubCommand. NPCs take a
 * single bounded number and store it as a Double. Displays and text entities get a value from
 * parseSize that has an x component, and it is written to their scale. Both paths save through
 * EntityManager.updateEntity and report the new size through sizeSet.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteDisplay
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteText
import gg.solmevan.displays.models.BiteType
import org.bukkit.entity.Player

class SizeSubCommand : EditSubCommand<BiteEntity>("size", *BiteType.entries.toTypedArray()) {

    override fun edit(player: Player, entity: BiteEntity, label: String, args: List<String>) {
        // NPCs branch off before parseSize runs, so they never use the shared parser's format or
        // messages.
        if (entity is BiteNpc) return npcSize(player, entity, label, args)
        val size = parseSize(player, label, args) ?: return
        when (entity) {
            is BiteDisplay -> entity.scale = size
            is BiteText -> entity.scale = size
            else -> Unit
        }
        EntityManager.updateEntity(entity)
        // Only the x component is shown to the player as the reported size.
        sizeSet(player, size.x.toDouble())
    }

    private fun npcSize(player: Player, npc: BiteNpc, label: String, args: List<String>) {
        val raw = args.firstOrNull() ?: return sendUsage(player, label)
        // The range is inclusive: 0.0625 (1/16) and 16 are accepted, while 0.05 or 17 fail and
        // report these bounds.
        val size = raw.toDoubleOrNull()?.takeIf { it in BiteNpc.MIN_SCALE..BiteNpc.MAX_SCALE }
            ?: return error(
                player,
                "invalid-npc-size",
                Placeholder.unparsed("min", number(BiteNpc.MIN_SCALE)),
                Placeholder.unparsed("max", number(BiteNpc.MAX_SCALE))
            )
        npc.scale = size
        EntityManager.updateEntity(npc)
        sizeSet(player, size)
    }

    private fun sizeSet(player: Player, size: Double) =
        success(player, "size-set", Placeholder.unparsed("size", number(size)))

    /**
     * Suggests only a "<scale>" hint for the first argument, because no real values can be listed.
     */
    override fun complete(entity: BiteEntity, args: List<String>): List<String> =
        if (args.size == 1) hint(args[0], "<scale>") else emptyList()
}
