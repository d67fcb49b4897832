/*
 * Creates a display or NPC of the type named by the first argument, at a spot derived from the
 * player's location, then spawns it and selects it for the player. The remaining arguments become
 * the first line of a text display or an optional name for the other types. Item and block
 * displays copy the item in the main hand. Selection only happens after a successful spawn.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.Permissions
import gg.solmevan.displays.commands.SubCommand
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteBlock
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteItem
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteText
import gg.solmevan.displays.models.BiteType
import org.bukkit.entity.Player
import org.bukkit.command.CommandSender
import java.util.UUID

/**
 * `create <type> [text|name]`: spawns a new entity placed from the player's
 * location and selects it.
 */
class CreateSubCommand : SubCommand("create", Permissions.USE) {

    /**
     * Hidden unless the sender has the base permission and can use at least one entity type.
     */
    override fun isAvailableTo(sender: CommandSender): Boolean =
        super.isAvailableTo(sender) && BiteType.entries.any { canUse(sender, it) }

    override fun execute(sender: CommandSender, label: String, args: List<String>) {
        sender as Player

        val key = args.firstOrNull()?.lowercase() ?: return sendUsage(sender, label)
        val type = BiteType.entries.firstOrNull { it.key == key } ?: return sendUsage(sender, label)

        if (!checkType(sender, type)) return

        // Joins the rest of the arguments; blank or missing text becomes null, so a text display
        // without text gets the create-text usage instead.
        val rest = args.drop(1).joinToString(" ").ifBlank { null }
        val id = UUID.randomUUID()
        val number = EntityManager.nextNumber(type)
        val location = EntityManager.placement(type, sender.location)
        // The held item is cloned when used, so later changes to the player's hand don't alter the
        // display.
        val hand = sender.inventory.itemInMainHand

        val entity: BiteEntity = when (type) {
            BiteType.NPC -> BiteNpc(id, number, location, rest)
            BiteType.TEXT -> rest?.let {
                BiteText(id, number, location, mutableListOf(it), billboard = settings.defaultTextBillboard)
            } ?: return sendUsage(sender, label, "create-text")
            BiteType.ITEM -> {
                if (hand.type.isAir) return error(sender, "no-item")
                BiteItem(id, number, location, hand.clone(), nameText = rest)
            }
            BiteType.BLOCK -> {
                // Blocks need a held item whose material is a placeable block; air fails both
                // checks.
                if (hand.type.isAir || !hand.type.isBlock) return error(sender, "no-block")
                BiteBlock(id, number, location, hand.clone(), nameText = rest)
            }
        }

        if (EntityManager.spawn(entity) == null) {
            error(sender, "spawn-failed", typePlaceholder(type))
            return
        }
        EntityManager.select(sender.uniqueId, entity.id)

        success(sender, "created", entityPlaceholders(entity))
    }

    override fun tabComplete(sender: CommandSender, args: List<String>): List<String> {
        val current = args.last()

        if (args.size == 1) {
            return matching(
                current,
                BiteType.entries.filter { canUse(sender, it) }.map { it.key },
            )
        }

        val type = BiteType.entries.firstOrNull { it.key == args[0].lowercase() } ?: return emptyList()
        return if (args.size == 2) hint(current, if (type == BiteType.TEXT) "<text>" else "[name]") else emptyList()
    }
}
