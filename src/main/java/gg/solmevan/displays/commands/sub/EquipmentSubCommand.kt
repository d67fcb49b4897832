/*
 * Opens EquipmentGui for the selected NPC, which does all the equipment editing. The command takes
 * no arguments of its own and ignores any that are given.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.EditSubCommand
import gg.solmevan.displays.gui.EquipmentGui
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteType
import org.bukkit.entity.Player

class EquipmentSubCommand : EditSubCommand<BiteNpc>("equipment", BiteType.NPC) {

    override fun edit(player: Player, entity: BiteNpc, label: String, args: List<String>) =
        EquipmentGui.open(player, entity)

}
