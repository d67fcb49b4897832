/*
 * Replaces the item shown by an item display with a copy of whatever the player holds in the main
 * hand.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteItem
import gg.solmevan.displays.models.BiteType
import org.bukkit.entity.Player

internal class SetItemSubCommand : EditSubCommand<BiteItem>("setitem", BiteType.ITEM) {
    override fun edit(player: Player, entity: BiteItem, label: String, args: List<String>) {
        val item = player.inventory.itemInMainHand
        // Only an empty hand is refused, so block items are accepted here too.
        if (item.type.isAir) {
            error(player, "no-item")
            return
        }

        // The clone keeps later changes to the held stack from reaching the display.
        entity.itemStack = item.clone()
        EntityManager.updateEntity(entity)
        // The material name is lowercased for the message, so DIAMOND_SWORD is shown as
        // diamond_sword.
        success(player, "item-set", Placeholder.unparsed("material", item.type.name.lowercase()))
    }
}
