/*
 * Replaces the block shown by a block display with a copy of the block item in the player's main
 * hand.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteBlock
import gg.solmevan.displays.models.BiteType
import org.bukkit.entity.Player

internal class SetBlockSubCommand : EditSubCommand<BiteBlock>("setblock", BiteType.BLOCK) {
    override fun edit(player: Player, entity: BiteBlock, label: String, args: List<String>) {
        val block = player.inventory.itemInMainHand
        // In Bukkit, air counts as a block material, so the isAir check is needed alongside
        // isBlock; tools and other items that are not blocks are also refused.
        if (block.type.isAir || !block.type.isBlock) {
            error(player, "no-block")
            return
        }

        // The clone keeps later changes to the held stack from reaching the display.
        entity.itemStack = block.clone()
        EntityManager.updateEntity(entity)
        success(player, "block-set", Placeholder.unparsed("material", block.type.name.lowercase()))
    }
}
