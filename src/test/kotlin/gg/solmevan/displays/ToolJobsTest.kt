/*
 * Jobs 13 to 24: glow, background, toggles and bouncing, click command, sound, move, remove, info,
 * list, save, reload and tab completion, driven as a player or the console.
 */
package gg.solmevan.displays

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * Each test starts its own StandIn server with a fresh folder and closes it through use, so no
 * entity or file carries over between tests; lines starting "as Steve" run as the op player and
 * bare "bd" lines run as the console.
 */
class ToolJobsTest {
    /**
     * Swaps every occurrence in place; if the text is not found the file stays as it was, and the
     * later assertions that rely on the new value fail.
     */
    private fun File.replace(from: String, to: String) = writeText(readText().replace(from, to))

    @Test
    fun `glow colours an NPC through its team and a display through its override`() {
        StandIn().use { s ->
            s.op().run("as Steve bd create npc Bob")
            // An NPC glows through a scoreboard team: "orange" is shown as the named colour gold
            // on its entity line.
            assertHas(s.run("as Steve bd glow orange", "entities"), "Glow set to §borange", "glowing=true", "(gold)")
            // A team only carries a named colour, so a hex value is refused for an NPC.
            assertHas(s.run("as Steve bd glow #FF0000"), "NPCs glow in named colours")
            // "none" must drop the team and the glowing flag together.
            assertLacks(s.run("as Steve bd glow none", "entities"), "team=", "glowing=true")
            // The held diamond supplies the item, and the new item display becomes the selection
            // that the next glow applies to.
            s.run("hold Steve diamond", "as Steve bd create item", "as Steve bd glow grey")
            // On a display a named colour becomes an opaque ARGB override: grey gives #FFAAAAAA.
            assertHas(s.run("entities"), "glowColorOverride=#FFAAAAAA")
            // A six-digit hex gets a full alpha byte, so FF5555 is stored as #FFFF5555.
            assertHas(s.run("as Steve bd glow #FF5555", "entities"), "glowColorOverride=#FFFF5555")
            assertHas(s.run("as Steve bd glow blurple"), "Use a colour name like red")
            // Glow with no argument clears both the override and the flag.
            assertLacks(s.run("as Steve bd glow", "entities"), "glowColorOverride", "glowing=true")
        }
    }

    @Test
    fun `background sets a hex colour, none falls back to the default`() {
        StandIn().use { s ->
            s.op().run("as Steve bd create text Hi")
            // An eight-digit hex keeps its own alpha, so #80FF0000 is stored unchanged.
            assertHas(s.run("as Steve bd background #80FF0000", "entities"), "Background set to", "backgroundColor=#80FF0000")
            assertHas(s.run("as Steve bd background nope"), "Invalid colour.")
            // "none" does not leave the field empty; the entity line shows the default #40000000.
            assertHas(s.run("as Steve bd background none", "entities"), "Background removed.", "backgroundColor=#40000000")
        }
    }

    @Test
    fun `shadow and billboard toggle text, and the bounce timer moves a bouncing item`() {
        // A bounce period of 8 in the starting config is what makes the bounce step one tick long
        // below.
        StandIn(folderWith("config.yml" to "animations:\n  bounce:\n    period: 8\n")).use { s ->
            s.op().run("as Steve bd create text Hi", "as Steve bd shadow true", "as Steve bd billboard false")
            // Shadow shows as shadowed=true, and billboard false shows as fixed.
            assertHas(s.run("entities"), "shadowed=true", "billboard=fixed")
            s.run("hold Steve diamond", "as Steve bd create item")
            // With no argument the reply is the usage line, not a toggle.
            assertHas(s.run("as Steve bd bouncing"), "Usage: §e/bd bouncing true|false")
            assertHas(s.run("as Steve bd bouncing maybe"), "Please use true or false.")
            assertHas(s.run("as Steve bd bouncing true"), "Bouncing turned on.")
            // The three waited ticks let the bounce timer run before the item display's line is
            // read.
            val item = s.run("wait 3", "entities").lines().first { "ItemDisplay" in it }
            // Turning bouncing on also gives the item a vertical billboard, and the period of 8
            // gives a one-tick interpolation.
            assertHas(item, "billboard=vertical", "interpolationDuration=1")
            // A translation still at zero would mean the timer never moved the item.
            assertLacks(item, "translation (0 0 0)")
        }
    }

    @Test
    fun `cmd binds a click command with a hitbox and clears it`() {
        StandIn().use { s ->
            s.op().run("as Steve bd create text Hi")
            // Binding a command spawns an Interaction entity as the clickable hitbox.
            assertHas(s.run("as Steve bd cmd console say hi", "entities"), "Click command set to §bsay hi§a, run by the console", "Interaction")
            // "player" with no command after it gets the usage line instead of binding an empty
            // command.
            assertHas(s.run("as Steve bd cmd player"), "Usage: §e/bd cmd console|player (command)")
            // cmd with no argument clears the command, and the hitbox must go with it.
            val cleared = s.run("as Steve bd cmd", "entities")
            assertHas(cleared, "Click command removed.")
            assertLacks(cleared, "Interaction")
        }
    }

    @Test
    fun `sound is checked against the registry and can be cleared`() {
        StandIn().use { s ->
            s.op().run("as Steve bd create npc Bob")
            // The minecraft: prefix is dropped in the reply and in info alike.
            assertHas(s.run("as Steve bd sound minecraft:block.note_block.pling", "as Steve bd info"),
                "Click sound set to §bblock.note_block.pling", "Click sound: §fblock.note_block.pling")
            // A key that is not in the sound registry is refused by name.
            assertHas(s.run("as Steve bd sound foo.bar"), "Unknown sound: §efoo.bar")
            assertHas(s.run("as Steve bd sound", "as Steve bd info"), "Click sound removed.", "Click sound: §fnone")
        }
    }

    @Test
    fun `movehere and setlocation move the entity with its hitbox`() {
        StandIn().use { s ->
            assertHas(s.op().run("as Steve bd movehere"), "Nothing is selected.")
            // The click command is bound so that an Interaction hitbox exists to check that it
            // moves along.
            s.run("as Steve bd create text Hi", "as Steve bd cmd console say hi")
            // Two numbers are too few, so the usage line is shown.
            assertHas(s.run("as Steve bd setlocation 1 2"), "Usage: §e/bd setlocation (x) (y) (z)")
            assertHas(s.run("as Steve bd setlocation 1 x 3"), "That is not a valid number.")
            // The display and its hitbox both land exactly on 5.25, 70, -3.
            assertHas(s.run("as Steve bd setlocation 5.25 70 -3", "entities"), "to world 5.25, 70, -3.",
                "TextDisplay world 5.250 70.000 -3.000", "Interaction world 5.250 70.000 -3.000")
            // After a teleport to yaw 90 and pitch 30, movehere copies the yaw but leaves the
            // pitch at 0.
            assertHas(s.run("tp Steve 10 64 10 90 30", "as Steve bd movehere", "entities"), "Moved text display §btext-1§a to you.",
                "TextDisplay world 10.000 64.000 10.000 yaw 90.0 pitch 0.0", "Interaction world 10.000 64.000 10.000")
        }
    }

    @Test
    fun `remove despawns the entity with its companions and forgets it`() {
        StandIn().use { s ->
            s.op().run("hold Steve stone", "as Steve bd create block B", "as Steve bd cmd console say hi")
            assertHas(s.run("as Steve bd remove"), "Removed block display §bblock-1")
            // Empty output means no entity is left behind, neither the display nor its hitbox.
            assertEquals("", s.run("entities"))
            // The entry is forgotten as well as despawned.
            assertHas(s.run("bd list"), "There is nothing to list.")
        }
    }

    @Test
    fun `info shows every field of NPCs, items and texts`() {
        StandIn().use { s ->
            s.op().run("as Steve bd create npc Bob", "as Steve bd desc Tall", "as Steve bd size 2", "as Steve bd skin Steve",
                "as Steve bd cmd player spawn", "as Steve bd sound ui.button.click", "as Steve bd glow red", "wait 3")
            // A skin set by a player name reports as custom.
            assertHas(s.run("as Steve bd info"), "Info for NPC §fnpc-1", "Location: §fworld 0.5, 64, 0.5", "Name: §fBob",
                "Description: §fTall", "Size: §f2", "Skin: §fcustom", "Click command: §fspawn", "Run by: §fthe player",
                "Click sound: §fui.button.click", "Glow: §fred")
            // Creating another entity selects it, so info now describes the item.
            s.run("hold Steve diamond", "as Steve bd create item Gem", "as Steve bd rotate yaw 45", "as Steve bd bouncing true")
            assertHas(s.run("as Steve bd info"), "Material: §fdiamond", "Size: §f1", "Rotation: §fyaw 45, pitch 0",
                "Name: §fGem", "Click command: §fnone", "Glow: §fnone", "Bouncing: §fon")
            s.run("as Steve bd create text A", "as Steve bd addline B", "as Steve bd background #80FF0000", "as Steve bd shadow true")
            // Faces viewer is on here although billboard was never changed for this text.
            assertHas(s.run("as Steve bd info"), "Background: §f#80FF0000", "Shadow: §fon", "Faces viewer: §fon",
                "Lines: §f2", "1. §fA", "2. §fB")
        }
    }

    @Test
    fun `list pages ten sorted entries, with buttons for players and plain text for the console`() {
        StandIn().use { s ->
            assertHas(s.op().run("bd list"), "There is nothing to list.")
            // Eleven texts plus one NPC make twelve entries, two more than a page holds.
            s.run(*Array(11) { "as Steve bd create text T${it + 1}" }, "as Steve bd create npc Zed")
            val page = s.run("as Steve bd list")
            // Page one holds npc-1 and text-1 to text-9, so the sort goes by type and then by
            // number; plain string order would put text-10 straight after text-1.
            assertHas(page, "Placed entities (12):", "text-9",
                "button \"§f§a[Select]\" run_command \"/bd select npc-1\" hover \"§fClick to select NPC npc-1\"",
                "Page 1 of 2", "button \"§f§eNext »\" run_command \"/bd list 2\" hover \"§fGo to page 2\"")
            assertLacks(page, "text-10")
            // Filtered to texts there are eleven entries, so text-11 is alone on page 2 of 2, and
            // the console gets plain lines.
            val console = s.run("bd list text 2")
            assertHas(console, "text display §btext-11", "§7Page 2 of 2")
            assertLacks(console, "button", "Previous")
            // A player's page buttons keep the type.
            assertHas(s.run("as Steve bd list text 2"), "run_command \"/bd list text 1\"")
            // A type that is not one of the four gives the usage line.
            assertHas(s.run("bd list foo"), "Usage: §e/bd list [npc|item|block|text] [page]")
            // Page 3 is beyond the two pages of the text filter.
            assertHas(s.run("bd list text 3"), "Pick a page from 1 to 2.")
        }
    }

    @Test
    fun `save writes entities json and reports the count, or that it failed`() {
        StandIn().use { s ->
            s.op().run("as Steve bd create text Hi")
            // The wait belongs to the same run, so a reply sent during those five ticks is part of
            // the output.
            assertHas(s.run("bd save", "wait 5"), "Saved §b1§a entities.")
            assertHas(File(s.dataFolder, "entities.json").readText(), "\"Hi\"")
            // A folder where the temporary file goes makes the write fail.
            File(s.dataFolder, "entities.json.tmp").mkdir()
            // The reply reports the failure rather than a count.
            assertHas(s.run("bd save", "wait 5"), "Saving failed.")
        }
    }

    @Test
    fun `reload re-reads messages and config and restarts the bounce timer and autosave`() {
        StandIn().use { s ->
            File(s.dataFolder, "messages.yml").replace("Configuration and messages reloaded.", "Fresh settings.")
            // Period 160 becomes 8 and autosave 5.0 becomes 0.001, but neither takes effect until
            // the reload below.
            File(s.dataFolder, "config.yml").apply { replace("period: 160", "period: 8"); replace("autosave: 5.0", "autosave: 0.001") }
            s.op().run("hold Steve diamond", "as Steve bd create item", "as Steve bd bouncing true")
            assertHas(s.run("bd reload"), "Fresh settings.")
            // Only the new period gives a one-tick step, and only the new interval saves this soon.
            assertHas(s.run("wait 5", "entities"), "interpolationDuration=1")
            assertHas(File(s.dataFolder, "entities.json").readText(), "\"bouncing\": true")
        }
    }

    @Test
    fun `tab completes what each command offers, filtered by permission, feature and selection`() {
        // The block feature is off, so block must never appear in completions.
        StandIn(folderWith("config.yml" to "features:\n  block: false\n")).use { s ->
            fun tab(line: String) = s.run("tab $line").substringAfter("completions: ")
            s.op().run("join Alex", "perm Alex bitedisplays.use", "perm Alex bitedisplays.text", "hold Steve diamond", "as Steve bd create item")
            // The op with an item selected sees the item commands but none of the text-only ones
            // such as addline.
            assertEquals("[help, create, name, setitem, size, rotate, glow, bouncing, cmd, select, movehere, setlocation, remove, info, list, save, reload]", tab("Steve bd "))
            // The console is offered only the commands that need no player.
            assertEquals("[help, list, save, reload]", tab("console bd "))
            // Alex holds only the use and text permissions, which leaves the text-related
            // commands.
            assertEquals("[help, create, addline, editline, delline, size, background, shadow, billboard, cmd]", tab("Alex bd "))
            // block is left out because the feature is off.
            assertEquals("[npc, item, text]", tab("Steve bd create "))
            assertEquals("[text]", tab("Alex bd help "))
            // The one existing id is offered for selection.
            assertEquals("[item-1]", tab("Steve bd select "))
            // The prefix gr matches gray and green.
            assertEquals("[gray, green]", tab("Steve bd glow gr"))
            assertEquals("[console, player]", tab("Steve bd cmd "))
            assertEquals("[64]", tab("Steve bd setlocation 0.5 "))
            // [page] is a hint shown next to the types, not a value to type.
            assertEquals("[npc, item, block, text, [page]]", tab("Steve bd list "))
            s.run("as Alex bd create text A", "as Alex bd addline B", "as Steve bd create npc")
            // Alex's text now has two lines, so line numbers 1 and 2 are offered.
            assertEquals("[1, 2]", tab("Alex bd editline "))
            // Matching ignores case: PLING finds block.note_block.pling.
            assertEquals("[block.note_block.pling]", tab("Steve bd sound PLING"))
            // Skin offers online player names, and only Alex starts with A.
            assertEquals("[Alex]", tab("Steve bd skin A"))
        }
    }
}
