/*
 * Builds a 36-slot chest inventory that lets a player edit an NPC's armour and held items. Every
 * slot except the six equipment slots gets a locked black pane. Arrow-labelled coloured panes
 * point at each equipment slot, and copies of the NPC's current items are placed in those slots,
 * once any other open editor of that NPC is closed. Before the inventory opens, the player's id
 * is recorded against the NPC's id in the GUI listener's shared map.
 */
package gg.solmevan.displays.gui

import gg.solmevan.displays.listeners.GuiListener
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.managers.FormatManager
import gg.solmevan.displays.models.BiteNpc
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * The 4x9 equipment editor for an NPC.
 */
object EquipmentGui {

    /**
     * On a 9-wide grid, the helmet (4), chest (13), leggings (22) and boots (31) form the centre
     * column of rows 0 to 3. The main hand (12) and off hand (14) flank the chestplate in row 1.
     */
    const val HELMET_SLOT = 4
    const val MAINHAND_SLOT = 12
    const val CHESTPLATE_SLOT = 13
    const val OFFHAND_SLOT = 14
    const val LEGGINGS_SLOT = 22
    const val BOOTS_SLOT = 31

    /** Slots the player may place items into. Everything else is a locked filler. */
    val EQUIPMENT_SLOTS = setOf(
        HELMET_SLOT,
        CHESTPLATE_SLOT,
        LEGGINGS_SLOT,
        BOOTS_SLOT,
        MAINHAND_SLOT,
        OFFHAND_SLOT,
    )

    /**
     * The inventory has no holder, so the only link back to the NPC is the map entry written
     * below.
     */
    fun open(player: Player, npc: BiteNpc) {
        // Another open editor of this NPC is closed first, so its edits are saved and shown here
        // instead of one editor's close overwriting the other's.
        Bukkit.getOnlinePlayers().filter { GuiListener.openGuis[it.uniqueId] == npc.id }.forEach { it.closeInventory() }
        val inv = Bukkit.createInventory(null, 36, FormatManager.toLegacy(gui("title")))
        val filler = createGlassPane(" ", Material.BLACK_STAINED_GLASS_PANE)

        // Equipment slots are skipped so they start empty; any item the NPC lacks leaves its slot
        // free for the player.
        for (slot in 0 until 36) {
            if (slot in EQUIPMENT_SLOTS) continue
            inv.setItem(slot, filler)
        }

        // Labels sit directly beside their slot and point toward it, so slot 3 reads "Helmet →"
        // and slot 5 reads "← Helmet". The chestplate needs no label because both of its
        // neighbours are hand slots.
        inv.setItem(3, label("helmet", Material.LIGHT_BLUE_STAINED_GLASS_PANE, true))
        inv.setItem(11, label("main-hand", Material.LIME_STAINED_GLASS_PANE, true))
        inv.setItem(15, label("off-hand", Material.LIME_STAINED_GLASS_PANE, false))
        inv.setItem(21, label("leggings", Material.LIGHT_BLUE_STAINED_GLASS_PANE, true))
        inv.setItem(30, label("boots", Material.LIGHT_BLUE_STAINED_GLASS_PANE, true))
        inv.setItem(5, label("helmet", Material.LIGHT_BLUE_STAINED_GLASS_PANE, false))
        inv.setItem(23, label("leggings", Material.LIGHT_BLUE_STAINED_GLASS_PANE, false))
        inv.setItem(32, label("boots", Material.LIGHT_BLUE_STAINED_GLASS_PANE, false))

        // Clones are inserted so that items moved in the GUI are separate stacks from those held
        // by the NPC.
        npc.helmet?.let { inv.setItem(HELMET_SLOT, it.clone()) }
        npc.chestplate?.let { inv.setItem(CHESTPLATE_SLOT, it.clone()) }
        npc.leggings?.let { inv.setItem(LEGGINGS_SLOT, it.clone()) }
        npc.boots?.let { inv.setItem(BOOTS_SLOT, it.clone()) }
        npc.itemInHand?.let { inv.setItem(MAINHAND_SLOT, it.clone()) }
        npc.offHand?.let { inv.setItem(OFFHAND_SLOT, it.clone()) }

        // The player-to-NPC mapping is written before the inventory opens, so it already exists
        // while the GUI is showing.
        GuiListener.openGuis[player.uniqueId] = npc.id
        player.openInventory(inv)
    }

    /**
     * For example, `gui("boots")` reads the message `gui.equipment-boots`.
     */
    private fun gui(key: String): String = ConfigManager.getMessage("gui.equipment-$key")

    private fun label(key: String, material: Material, pointsRight: Boolean): ItemStack {
        val text = gui(key)
        // The arrow is placed on the side facing the slot, for example "Main Hand →" when the
        // label is to the slot's left.
        return createGlassPane(if (pointsRight) "$text →" else "← $text", material)
    }

    private fun createGlassPane(name: String, material: Material): ItemStack {
        val item = ItemStack(material)
        // If the material has no item meta, the pane is returned without a name.
        item.itemMeta = item.itemMeta?.apply {
            // `§r` resets the legacy formatting at the start of the name, so the display name
            // begins with no inherited styling.
            setDisplayName("§r" + FormatManager.toLegacy(name))
        } ?: return item
        return item
    }
}
