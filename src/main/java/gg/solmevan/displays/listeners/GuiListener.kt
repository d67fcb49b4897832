/*
 * Binds a player's open equipment GUI to an NPC and copies the NPC's armor and hand items back
 * from it when it closes. While a player has an entry in openGuis, the click and drag handlers
 * cancel edits to the GUI outside EquipmentGui.EQUIPMENT_SLOTS, and onClose removes the entry,
 * then saves the NPC and reports the update.
 */
package gg.solmevan.displays.listeners

import gg.solmevan.displays.gui.EquipmentGui
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.managers.FormatManager
import gg.solmevan.displays.models.BiteNpc
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.inventory.ItemStack
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object GuiListener : Listener {

    // Track which player has which NPC's equipment GUI open
    val openGuis = ConcurrentHashMap<UUID, UUID>()

    @EventHandler
    fun onClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        // The entry is removed first, so the player's later clicks stop being filtered even if the
        // NPC is gone.
        val npcId = openGuis.remove(player.uniqueId) ?: return
        val npc = EntityManager.get(npcId) as? BiteNpc ?: return
        val inv = event.inventory

        // Each equipment slot of the editor sets its piece; an empty or glass-pane slot sets that
        // piece to null.
        val helmet = inv.getItem(EquipmentGui.HELMET_SLOT); npc.helmet = if (helmet != null && !isGlassPane(helmet)) helmet else null
        val chest = inv.getItem(EquipmentGui.CHESTPLATE_SLOT); npc.chestplate = if (chest != null && !isGlassPane(chest)) chest else null
        val legs = inv.getItem(EquipmentGui.LEGGINGS_SLOT); npc.leggings = if (legs != null && !isGlassPane(legs)) legs else null
        val boots = inv.getItem(EquipmentGui.BOOTS_SLOT); npc.boots = if (boots != null && !isGlassPane(boots)) boots else null
        val main = inv.getItem(EquipmentGui.MAINHAND_SLOT); npc.itemInHand = if (main != null && !isGlassPane(main)) main else null
        val off = inv.getItem(EquipmentGui.OFFHAND_SLOT); npc.offHand = if (off != null && !isGlassPane(off)) off else null

        EntityManager.updateEntity(npc)
        FormatManager.send(player, ConfigManager.getMessage("messages.equipment-updated"))
    }

    @EventHandler
    fun onClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        if (!openGuis.containsKey(player.uniqueId)) return

        // Allow interaction in equipment slots but block everything else in the GUI
        val inventory = event.clickedInventory ?: return
        if (inventory != event.view.topInventory) return // player's own inventory — allow

        val slot = event.rawSlot
        if (slot !in EquipmentGui.EQUIPMENT_SLOTS) {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun onDrag(event: InventoryDragEvent) {
        val player = event.whoClicked as? Player ?: return
        if (!openGuis.containsKey(player.uniqueId)) return
        // Raw slots span both inventories, so a single outside slot cancels the whole drag, even
        // one made within the player's own inventory.
        if (event.rawSlots.any { it !in EquipmentGui.EQUIPMENT_SLOTS }) {
            event.isCancelled = true
        }
    }

    /**
     * A stained glass pane of any colour counts as an empty slot.
     */
    private fun isGlassPane(item: ItemStack) = item.type.name.endsWith("_STAINED_GLASS_PANE")
}
