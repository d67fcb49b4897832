/*
 * Jobs 2 to 12: help per type, create, select, name, setblock/setitem, NPC description, text lines,
 * skin, the equipment editor, size and rotate, each driven as a player in the stand-in server,
 * with the mistakes each command checks for.
 */
package gg.solmevan.displays

import java.io.File
import java.util.Base64
import org.junit.jupiter.api.Test

/**
 * Each test scripts commands through StandIn.run and checks the text it returns. The entity helper
 * takes the first line of the entities listing that names the class as a whole word between spaces
 * and carries the quoted id tag, and throws if no line does. Alex, with only the use and text
 * nodes, is the player who lacks rights, while Steve runs every command after op().
 */
class EditJobsTest {
    /** The "entities" line of the live [kind] tagged with [id]. */
    private fun StandIn.entity(kind: String, id: String) =
        run("entities").lines().first { " $kind " in it && "id=\"$id\"" in it }

    /** Alex may use the command and text displays only. */
    private fun StandIn.alex() = run("join Alex", "perm Alex bitedisplays.use", "perm Alex bitedisplays.text")

    @Test
    fun `help lists what the sender may use and each type's edit commands`() {
        StandIn().use { s ->
            s.op().alex()
            // Alex's main help holds create and the help entry, but not select or reload, which
            // his two nodes don't grant.
            val main = s.run("as Alex bd")
            assertHas(main, "[Alex] §3[BiteDisplays]§r §bCommands:", "/bd create", "/bd help npc|item|block|text")
            assertLacks(main, "/bd select", "/bd reload")
            // Steve's NPC help lists only the NPC edits, none of the text or item ones, and ends
            // with the legend saying that round brackets mark a required argument.
            val npc = s.run("as Steve bd help npc")
            assertHas(npc, "NPC commands:", "/bd create npc [name]", "/bd skin (player)", "/bd equipment", "( ) is required")
            assertLacks(npc, "/bd addline", "/bd rotate")
            assertHas(s.run("as Steve bd help foo"), "Unknown type. Usage: §e/bd help npc|item|block|text")
            // Alex may read text help only, so asking for NPC help is refused before the type is
            // looked at.
            assertHas(s.run("as Alex bd help npc"), "You don't have permission")
            // Reload is run from the console right after the file is rewritten, so the turned-off
            // NPC type takes effect without a restart.
            File(s.dataFolder, "config.yml").writeText("features:\n  npc: false\n")
            assertHas(s.run("bd reload", "as Steve bd help npc"), "That type is turned off on this server.")
        }
    }

    @Test
    fun `create spawns each type at the player, numbered and selected`() {
        // The data folder is returned out of use, so a second StandIn can start on the same files
        // once the first has closed.
        val folder = StandIn().use { s ->
            s.op().alex()
            // The first create has no type, the first create text has no text, the first create
            // item comes with an empty hand, and the held stick is not placeable for create block.
            // That gives the four error lines before the successes, and Alex's create npc is
            // refused for lack of the npc node.
            val out = s.run(
                "tp Steve 0.5 64 0.5 100 30", "as Steve bd create", "as Steve bd create text",
                "as Steve bd create item", "hold Steve stick", "as Steve bd create block",
                "as Steve bd create item", "hold Steve stone", "as Steve bd create block Rock",
                "as Steve bd create text Hi", "as Steve bd create text Yo", "as Steve bd create npc Bob",
                "as Alex bd create npc",
            )
            assertHas(out, "Usage: §e/bd create npc|item|block|text", "Usage: §e/bd create text (text)",
                "Hold an item in your main hand first.", "Hold a placeable block in your main hand first.",
                "Created item display §bitem-1§a and selected it.", "Created block display §bblock-1",
                "Created text display §btext-2", "Created NPC §bnpc-1", "You don't have permission")
            // Steve faces yaw 100 and pitch 30. The block snaps to yaw 90, every type drops its
            // pitch to 0, and the item and the NPC keep yaw 100.
            assertHas(s.entity("BlockDisplay", "block-1"), "yaw 90.0 pitch 0.0", "block=block stone")
            // The name given to create block becomes a separate TextDisplay tagged with the
            // block's id, block-1.
            assertHas(s.entity("TextDisplay", "block-1"), "text=component \"Rock\"")
            assertHas(s.entity("ItemDisplay", "item-1"), "yaw 100.0 pitch 0.0", "itemStack=stick")
            assertHas(s.entity("TextDisplay", "text-1"), "text=component \"Hi\"")
            assertHas(s.entity("Mannequin", "npc-1"), "yaw 100.0 pitch 0.0", "customName=component \"Bob\"")
            // The NPC is the selection now.
            s.run("as Steve bd desc Hey")
            assertHas(s.entity("Mannequin", "npc-1"), "description=component \"Hey\"")
            s.folder
        }
        // The edited config.yml is read when the second StandIn starts, so a turned-off type fails
        // from the first command, with no reload needed.
        File(folder, "plugins/BiteDisplays/config.yml").writeText("features:\n  text: false\n")
        StandIn(folder).use { s ->
            assertHas(s.op().run("as Steve bd create text Hi"), "That type is turned off on this server.")
        }
    }

    @Test
    fun `select takes an id or what the player looks at`() {
        StandIn().use { s ->
            s.op().run("as Steve bd create text Hi", "tp Steve 0.5 64 5", "as Steve bd create npc")
            // Ids match without regard to case, so TEXT-1 finds text-1.
            assertHas(s.run("as Steve bd select TEXT-1"), "Selected text display §btext-1")
            assertHas(s.run("as Steve bd select text-9"), "Nothing has the id §etext-9§c.")
            // Eyes at y 64.12, level with the text at z 0.5; the NPC at z 5 is beyond the 5 blocks.
            assertHas(s.run("as Steve bd select npc-1", "tp Steve 0.5 62.5 -2 0 0", "as Steve bd select"),
                "Selected text display §btext-1")
            // Yaw 180 faces toward negative z, away from the text at z 0.5, so the same spot finds
            // nothing.
            assertHas(s.run("tp Steve 0.5 62.5 -2 180 0", "as Steve bd select"),
                "Nothing found within 5 blocks where you are looking.")
        }
    }

    @Test
    fun `name sets the NPC name or a label above a display, and no words clears it`() {
        StandIn().use { s ->
            s.op().run("hold Steve stone", "as Steve bd create block")
            // The &a code turns into §a in the label's text, and the label floats above the block
            // at y 65.1.
            assertHas(s.run("as Steve bd name &aRock"), "Name set to")
            assertHas(s.entity("TextDisplay", "block-1"), "world 0.500 65.100 0.500", "text=component \"§aRock\"")
            // Clearing the name removes the label entity itself, so no TextDisplay is left in the
            // world.
            assertHas(s.run("as Steve bd name"), "Name removed.")
            assertLacks(s.run("entities"), "TextDisplay")
            // For an NPC the name is the mannequin's own custom name, shown above it. Clearing the
            // name both hides it and drops the value.
            s.run("as Steve bd create npc", "as Steve bd name Bob")
            assertHas(s.entity("Mannequin", "npc-1"), "customName=component \"Bob\"", "customNameVisible=true")
            s.run("as Steve bd name")
            val npc = s.entity("Mannequin", "npc-1")
            assertHas(npc, "customNameVisible=false")
            assertLacks(npc, "customName=")
        }
    }

    @Test
    fun `setblock and setitem take what the player holds`() {
        StandIn().use { s ->
            s.op().run("hold Steve stone", "as Steve bd create block", "hold Steve diamond")
            // A diamond is an item but not a placeable block, so setblock refuses it.
            assertHas(s.run("as Steve bd setblock"), "Hold a placeable block in your main hand first.")
            assertHas(s.run("hold Steve gold_block", "as Steve bd setblock"), "Block set to §bgold_block")
            assertHas(s.entity("BlockDisplay", "block-1"), "block=block gold_block")
            // The new item display becomes the selection, and setitem then refuses the empty hand.
            assertHas(s.run("as Steve bd create item", "hold Steve empty", "as Steve bd setitem"),
                "Hold an item in your main hand first.")
            assertHas(s.run("hold Steve diamond", "as Steve bd setitem"), "Item set to §bdiamond")
            assertHas(s.entity("ItemDisplay", "item-1"), "itemStack=diamond")
        }
    }

    @Test
    fun `desc sets and clears the NPC description`() {
        StandIn().use { s ->
            s.op().run("as Steve bd create npc")
            // & codes in the description turn into § codes, just as they do in names.
            assertHas(s.run("as Steve bd desc A &6nice guy"), "Description set to")
            assertHas(s.entity("Mannequin", "npc-1"), "description=component \"A §6nice guy\"")
            assertHas(s.run("as Steve bd desc"), "Description removed.")
            assertLacks(s.entity("Mannequin", "npc-1"), "description=")
        }
    }

    @Test
    fun `addline, editline and delline edit the text lines`() {
        StandIn().use { s ->
            s.op().run("as Steve bd create text Hi")
            // Addline with no text and editline with no text are usage errors, and editline 3
            // fails on a text of two lines. Delline with no number, or with x, is a usage error.
            // Delline 1 then drops Hi, which leaves only the edited line, Zwei.
            val out = s.run(
                "as Steve bd addline", "as Steve bd addline Two", "as Steve bd editline 2",
                "as Steve bd editline 3 x", "as Steve bd editline 2 Zwei", "as Steve bd delline",
                "as Steve bd delline x", "as Steve bd delline 1",
            )
            assertHas(out, "Usage: §e/bd addline (text)", "Added line §b2", "Usage: §e/bd editline (line) (text)",
                "That line doesn't exist. This text has 2 line(s).", "Edited line §b2", "Usage: §e/bd delline (line)",
                "Removed line §b1")
            assertHas(s.entity("TextDisplay", "text-1"), "text=component \"Zwei\"")
        }
    }

    @Test
    fun `skin is looked up off the main thread and applied`() {
        StandIn().use { s ->
            s.op().run("join Alex", "as Steve bd create npc")
            assertHas(s.run("as Steve bd skin"), "Usage: §e/bd skin (player)")
            // The command only announces the lookup. The applied message arrives after wait 5 lets
            // ticks pass, so the skin is applied later and not inside the command.
            val asked = s.run("as Steve bd skin Alex")
            assertHas(asked, "Fetching the skin of §eAlex")
            assertLacks(asked, "Applied")
            assertHas(s.run("wait 5"), "Applied the skin of §bAlex")
            // The profile textures field holds Base64. Decoded, it must contain the skin value
            // StandIn serves for Alex.
            val textures = s.entity("Mannequin", "npc-1").substringAfter("profile=resolvable-profile textures=")
            assertHas(String(Base64.getDecoder().decode(textures.substringBefore(' '))), "standin:skin/Alex")
            // A player with no skin is reported as a failure once the lookup finishes.
            assertHas(s.run("as Steve bd skin Nobody", "wait 5"), "Couldn't find a skin for §eNobody")
        }
    }

    @Test
    fun `equipment editor opens only the six slots and dresses the NPC on close`() {
        // The StandIn is kept outside use so that entities.json can still be read after close,
        // once the stop has saved.
        val s = StandIn()
        s.use {
            s.op().run("as Steve bd create npc")
            assertHas(s.run("as Steve bd equipment"), "opens inventory \"§8NPC Equipment\" (36 slots)")
            // Slots 4, 13, 22 and 31 are the armour column from head to feet, with 12 and 14
            // beside the chest for the two hands. A click on slot 3, and a drag touching slot 0,
            // are cancelled. The drag over 22 and 31 puts iron boots in both the legs and feet
            // slots.
            val out = s.run(
                "inv Steve set 3 diamond", "inv Steve drag 0,13 diamond_chestplate",
                "inv Steve set 4 diamond_helmet", "inv Steve set 12 diamond_sword", "inv Steve set 14 shield",
                "inv Steve set 13 iron_chestplate", "inv Steve drag 22,31 iron_boots", "inv Steve close",
            )
            assertHas(out, "click on slot 3: cancelled", "drag over slots [0, 13]: cancelled",
                "click on slot 4: went ahead", "drag over slots [22, 31]: went ahead", "Equipment updated.")
            assertHas(s.entity("Mannequin", "npc-1"), "equipment.head=diamond_helmet", "equipment.hand=diamond_sword",
                "equipment.off_hand=shield", "equipment.chest=iron_chestplate", "equipment.legs=iron_boots",
                "equipment.feet=iron_boots")
            // Reopening the editor shows the stored items back in their slots.
            assertHas(s.run("as Steve bd equipment", "inv Steve"), "4: diamond_helmet", "31: iron_boots")
            // Emptying the off-hand slot here has to reach the file, so the saved JSON keeps the
            // helmet but has no offHand entry.
            s.run("inv Steve set 14 empty")
            // A second editor of the same NPC closes the first, so neither overwrites the other.
            assertHas(s.run("join Alex", "op Alex", "as Alex bd select npc-1", "as Alex bd equipment"), "Steve closed")
        }
        // A stop with the editor still open saves what it holds.
        val saved = File(s.dataFolder, "entities.json").readText()
        assertHas(saved, "\"helmet\"")
        assertLacks(saved, "\"offHand\"")
    }

    @Test
    fun `size scales NPCs within 1-16 to 16 and displays by any positive size`() {
        // 0.0625 is one sixteenth. 0.05 is below it, 17 is above 16, and x is not a number, so all
        // three give the same error.
        StandIn().use { s ->
            s.op().run("as Steve bd create npc")
            assertHas(s.run("as Steve bd size 0.05", "as Steve bd size 17", "as Steve bd size x"),
                "The NPC size must be between 0.0625 and 16.")
            assertHas(s.run("as Steve bd size 16"), "Size set to §b16")
            assertHas(s.entity("Mannequin", "npc-1"), "scale=16.0")
            s.run("as Steve bd create text Hi")
            // For a display only a positive number is accepted. 0, NaN and 1e40 are each refused,
            // and none of them reports success.
            val bad = s.run("as Steve bd size 0", "as Steve bd size NaN", "as Steve bd size 1e40")
            assertHas(bad, "The size must be a number above 0.")
            assertLacks(bad, "Size set")
            assertHas(s.run("as Steve bd size 2.5"), "Size set to §b2.5")
            // One size value sets all three scale axes.
            assertHas(s.entity("TextDisplay", "text-1"), "scale (2.5 2.5 2.5)")
        }
    }

    @Test
    fun `rotate sets item and block yaw and pitch`() {
        StandIn().use { s ->
            s.op().run("hold Steve stick", "as Steve bd create item")
            // Rotate with no axis, with the unknown axis roll, or with an axis but no degrees,
            // gives the usage line each time.
            assertHas(s.run("as Steve bd rotate", "as Steve bd rotate roll 5", "as Steve bd rotate yaw"),
                "Usage: §e/bd rotate yaw|pitch (degrees)")
            assertHas(s.run("as Steve bd rotate yaw abc"), "That is not a valid number.")
            // The axis name ignores case. A single 90-degree turn would leave two quaternion parts
            // at 0. All four parts at magnitude 0.5 show that the later yaw is combined with the
            // earlier pitch, not written over it.
            assertHas(s.run("as Steve bd rotate pitch 90", "as Steve bd rotate YAW 90"), "Set §byaw§a to §b90§a degrees.")
            assertHas(s.entity("ItemDisplay", "item-1"), "left (0.5 0.5 -0.5 0.5)")
        }
    }
}
