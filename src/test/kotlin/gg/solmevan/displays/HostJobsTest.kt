/*
 * Jobs 1 and 25 to 34: what the host drives rather than a command: start and stop, clicks,
 * protection, quits, chunk and world loading, persistence over a restart, the public API as
 * another plug-in uses it, Paper and Spigot, config.yml and bStats.
 */
package gg.solmevan.displays

import java.io.File
import java.util.concurrent.ScheduledExecutorService
import org.bukkit.Location
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.Interaction
import org.bukkit.entity.Mannequin
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.util.BoundingBox
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HostJobsTest {
    /** Another plug-in's listener: notes each BiteDisplays event, cancels clicks while [cancel]. */
    private class Api(s: StandIn) : Listener {
        /**
         * Each entry is the event's simple class name followed by its entity's text, for example
         * BiteEntityClickEvent BiteEntityInfo(npc-1).
         */
        val seen = mutableListOf<String>()
        var cancel = false

        /**
         * Registered under the plug-in from the StandIn, this listener hears the plug-in's events
         * as an outside listener would.
         */
        init { s.server.getPluginManager().registerEvents(this, s.plugin) }

        @EventHandler
        fun on(e: Event) {
            // Only events whose class name starts with BiteEntity are recorded. getEntity is found
            // by reflection, so the test needs no compile-time link to the event classes.
            if (!e.javaClass.simpleName.startsWith("BiteEntity")) return
            seen += e.javaClass.simpleName + " " + e.javaClass.getMethod("getEntity").invoke(e)
            if (cancel && e is Cancellable) e.isCancelled = true
        }
    }

    /**
     * Joins the server log lines into one text so it can be checked for substrings.
     */
    private fun log(s: StandIn) = s.server.log.joinToString("\n")

    /**
     * Reads a declared field, private or not, through reflection. It is chained to reach the
     * bStats scheduler.
     */
    private fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun `start writes and reads the files and registers everything, stop saves and removes all, on both platforms`() {
        // The same start and stop cycle runs on Paper first and then on Spigot, each time in a
        // fresh folder.
        for (spigot in listOf(false, true)) {
            val folder = folderWith()
            StandIn(folder, spigot).use { s ->
                val data = s.dataFolder
                assertTrue(listOf("config.yml", "messages.yml", "entities.json").all { File(data, it).isFile })
                // On a first start there is no earlier entities.json, so no backup appears. After
                // the restart the backup equals the current file.
                assertTrue(!File(data, "entities.json.bak").exists())
                // The command is known under both its name and its bd alias, and its tree is
                // resent once during start.
                assertTrue(s.server.getCommandMap().getKnownCommands().keys.containsAll(listOf("bitedisplays", "bd")))
                assertEquals(1, s.server.commandSyncs())
                // The BungeeCord channel is what a click command uses to move a player to another
                // server.
                assertTrue(s.server.getMessenger().isOutgoingChannelRegistered(s.plugin, "BungeeCord"))
                // The bounce timer and autosave.
                assertEquals(2L, s.server.getScheduler().pendingTasks(s.plugin))
                // An NPC, a text display and a console click command give the stop something to
                // save and something to remove.
                s.op().run("as Steve bd create npc Bob", "as Steve bd create text Hi", "as Steve bd cmd console say")
                // onDisable alone, without the host's own cleanup after it.
                s.plugin.setEnabled(false)
                // After the stop there are no tasks and no entities, and the bd label is gone from
                // the map.
                assertEquals(0L, s.server.getScheduler().pendingTasks(s.plugin))
                assertEquals(emptyList<Entity>(), s.server.entities())
                assertTrue("bd" !in s.server.getCommandMap().getKnownCommands())
                assertHas(File(data, "entities.json").readText(), "\"name\": \"Bob\"", "\"Hi\"")
                // The prefix in messages.yml is changed between the two runs. The second start
                // shows [Mine], so an existing file is read and not replaced by the default from
                // the jar.
                File(data, "messages.yml").apply { writeText(readText().replace("[BiteDisplays]", "[Mine]")) }
            }
            // This StandIn is kept outside use so that its log can still be read after it closes.
            val again = StandIn(folder, spigot)
            again.use { s ->
                assertEquals(File(s.dataFolder, "entities.json").readText(), File(s.dataFolder, "entities.json.bak").readText())
                // The NPC and the text count as two entities, even though the text's click command
                // also gives it an Interaction.
                assertHas(log(s), "Loaded 2 entities (${if (spigot) "Spigot" else "Paper"} support)")
                assertHas(s.op().run("as Steve bd help", "entities"), "[Mine]", "customName=", "\"Bob\"")
            }
            // The log of the closed run holds the disable and Stopped lines, and nothing logged at
            // SEVERE.
            assertHas(log(again), "Disabling BiteDisplays", "Stopped.")
            assertLacks(log(again), "SEVERE", "Error occurred")
        }
    }

    @Test
    fun `clicks are cancelled, main hand only, throttled, cancellable by plug-ins and run the command`() {
        // The click cooldown here is 10 ticks.
        StandIn(folderWith("config.yml" to "clicks:\n  cooldown: 10\n")).use { s ->
            val api = Api(s)
            s.op().run("as Steve bd create npc", "as Steve bd sound block.note_block.pling", "as Steve bd cmd player say @p {player} @pretty @p[r=5]")
            val npc = s.uuidOf("Mannequin")
            // An off-hand click is cancelled but plays no sound and runs nothing. The single click
            // event the listener records comes from the next, main-hand click.
            val off = s.run("click Steve $npc off")
            assertHas(off, "$npc: cancelled")
            assertLacks(off, "hears", "runs")
            // With the listener cancelling, the click event fires but the sound and the command
            // are both skipped.
            api.cancel = true
            assertLacks(s.run("click Steve $npc"), "hears", "runs")
            assertEquals(listOf("BiteEntityClickEvent BiteEntityInfo(npc-1)"), api.seen.filter { "Click" in it })
            api.cancel = false
            // 11 ticks is more than the 10-tick cooldown.
            s.server.waitTicks(11)
            // {player} and a bare @p both become Steve, while @pretty and @p[r=5] stay as written.
            assertHas(s.run("click Steve $npc"), "[Steve] hears sound minecraft:block.note_block.pling", "[Steve] runs /say Steve Steve @pretty @p[r=5]")
            // 6 ticks is still inside the 10-tick cooldown, so this click is rejected.
            s.server.waitTicks(6)
            assertLacks(s.run("click Steve $npc"), "hears", "runs")

            // With no server command known, a player runner's "server lobby" is sent as a
            // BungeeCord Connect message naming lobby.
            s.run("as Steve bd cmd player server lobby")
            // 11 ticks after the accepted click, 5 after the rejected one, which did not restart the wait.
            s.server.waitTicks(5)
            assertHas(s.run("click Steve $npc"), "[Steve] gets plugin message on BungeeCord", ": Connect lobby")
            // Once a real server command is registered, the same click runs that command instead
            // of sending the plug-in message.
            s.server.getCommandMap().register("test", object : Command("server", "", "", listOf()) {
                override fun execute(sender: CommandSender, label: String, args: Array<String>): Boolean {
                    s.server.getConsoleSender().sendMessage("local server ${args.joinToString()} for ${sender.name}")
                    return true
                }
            })
            s.server.waitTicks(11)
            assertHas(s.run("click Steve $npc"), "local server lobby for Steve")
            // A console runner runs as CONSOLE, and {player} is filled in with whoever clicked.
            // Here that is Alex, on the text display's Interaction.
            s.run("join Alex", "as Steve bd create text Hi", "as Steve bd cmd console server {player}")
            assertHas(s.run("click Alex ${s.uuidOf("Interaction")}"), ": cancelled", "local server Alex for CONSOLE")
        }
    }

    @Test
    fun `damage and fire are cancelled for tracked NPCs only`() {
        StandIn().use { s ->
            s.op().run("as Steve bd create npc", "as Steve bd create text Hi")
            val npc = s.uuidOf("Mannequin")
            val text = s.uuidOf("TextDisplay")
            // This mannequin is spawned straight into the world, so it is not tracked. Its damage
            // and fire go ahead, as does damage to the tracked text display.
            val other = s.server.getWorld("world")!!.spawn(Location(null, 3.0, 64.0, 3.0), Mannequin::class.java, null).uniqueId
            assertHas(s.run("damage $npc", "burn $npc"), "damage to Mannequin $npc: cancelled", "fire on Mannequin $npc: cancelled")
            assertHas(s.run("damage $text", "damage $other", "burn $other"),
                "$text: went ahead", "damage to Mannequin $other: went ahead", "fire on Mannequin $other: went ahead")
        }
    }

    @Test
    fun `a player who leaves loses the selection and the click cooldown`() {
        // The 1200-tick cooldown keeps the second click silent, so a sound after the quit can only
        // come from the quit clearing it.
        StandIn(folderWith("config.yml" to "clicks:\n  cooldown: 1200\n")).use { s ->
            s.op().run("as Steve bd create npc", "as Steve bd sound ui.button.click")
            val npc = s.uuidOf("Mannequin")
            assertHas(s.run("click Steve $npc"), "hears")
            assertLacks(s.run("click Steve $npc"), "hears")
            s.run("quit Steve")
            // After the quit Steve's click sounds again, and bd name finds nothing selected.
            assertHas(s.op().run("click Steve $npc", "as Steve bd name Bob"), "hears", "Nothing is selected")
        }
    }

    @Test
    fun `a chunk that unloads drops its live entities and spawns them again when it loads`() {
        StandIn().use { s ->
            val api = Api(s)
            // x and z 100 lie in chunk 6, because 100 divided by 16 is 6.25, rounded down.
            s.op().run("tp Steve 100 64 100", "as Steve bd create npc Bob", "as Steve bd create text Hi", "as Steve bd cmd console say")
            // The NPC, the text and the text's Interaction all leave with the chunk, and a despawn
            // event is raised for the NPC.
            assertLacks(s.run("chunk world 6 6 unload", "entities"), "Mannequin", "TextDisplay", "Interaction")
            assertTrue("BiteEntityDespawnEvent BiteEntityInfo(npc-1)" in api.seen)
            assertHas(s.run("chunk world 6 6 load", "entities"), "Mannequin world 100.000", "customName=component \"Bob\"", "TextDisplay", "Interaction")
        }
    }

    @Test
    fun `entities of an unloaded world are held and saved, and spawn when it loads`() {
        val folder = folderWith()
        StandIn(folder).use { s ->
            s.op().run("world nether load", "tp Steve 0.5 64 0.5 nether", "as Steve bd create npc Bob", "tp Steve 0.5 64 0.5 world")
            assertLacks(s.run("world nether unload", "entities"), "Mannequin")
            assertHas(s.run("world nether load", "entities"), "Mannequin nether")
            // The nether is unloaded before the stop, so the next start finds Bob's world missing
            // and holds him from entities.json until it loads.
            s.run("world nether unload")
        }
        StandIn(folder).use { s ->
            assertHas(log(s), "1 entity waits for world 'nether' to load.")
            assertHas(s.run("world nether load", "entities"), "Loaded 1 entity in nether.", "Mannequin nether", "\"Bob\"")
        }
    }

    @Test
    fun `every field of every entity survives a restart`() {
        val folder = folderWith()
        // Each listing line loses its first word, and the lines are sorted, so listing order does
        // not matter. The info output of all four ids is added after them.
        fun state(s: StandIn): String = s.run("entities").lines().map { it.substringAfter(' ') }.sorted().joinToString("\n") +
            listOf("npc-1", "item-1", "block-1", "text-1").joinToString("\n") { s.run("as Steve bd select $it", "as Steve bd info") }
        // The first run sets every editable field on one entity of each type before the state is
        // taken.
        val before = StandIn(folder).use { s ->
            s.op().run("join Alex", "tp Steve 1.5 64 2.5 90 20", "as Steve bd create npc Bob", "as Steve bd skin Alex")
            s.server.waitTicks(5)
            s.run("as Steve bd desc Shop", "as Steve bd size 2", "as Steve bd glow red", "as Steve bd cmd player spawn",
                "as Steve bd sound ui.button.click", "as Steve bd equipment", "inv Steve set 4 diamond_helmet",
                "inv Steve set 13 diamond_chestplate", "inv Steve set 22 diamond_leggings", "inv Steve set 31 diamond_boots",
                "inv Steve set 12 diamond_sword", "inv Steve set 14 shield", "inv Steve close",
                "hold Steve diamond", "as Steve bd create item Gem", "as Steve bd rotate yaw 45", "as Steve bd bouncing true",
                "as Steve bd glow #FF5555", "as Steve bd size 3", "as Steve bd cmd console say hi",
                "hold Steve stone", "as Steve bd create block", "as Steve bd name Rock", "as Steve bd rotate pitch 30",
                "as Steve bd glow aqua", "as Steve bd size 2", "as Steve bd cmd player spawn",
                "as Steve bd create text Hi", "as Steve bd addline &aTwo", "as Steve bd background #80FF0000",
                "as Steve bd shadow true", "as Steve bd billboard false", "as Steve bd size 0.5", "as Steve bd cmd player spawn")
            state(s)
        }
        val after = StandIn(folder).use { s -> state(s.op()) }
        assertEquals(before, after)
        // These markers confirm that the state really holds the set values, not just empty text on
        // both sides.
        assertHas(before, "yaw 90.0", "Shop", "textures=", "boots", "glowing=true", "bd_", "yaw 45", "vertical", "Rock", "Two", "#80FF0000")
        assertHas(File(folder, "plugins/BiteDisplays/entities.json").readText(), "\"skinSignature\"")
    }

    @Test
    fun `autosave writes changes`() {
        // A tiny autosave interval makes the autosave run within a few ticks.
        StandIn(folderWith("config.yml" to "storage:\n  autosave: 0.005\n")).use { s ->
            s.op().run("as Steve bd create npc Bob")
            // No save command is run, so Bob can only be in the file if the autosave fired within
            // the 12 ticks.
            s.server.waitTicks(12)
            assertHas(File(s.dataFolder, "entities.json").readText(), "\"name\": \"Bob\"")
        }
    }

    @Test
    fun `another plug-in finds entities and hears their spawn, change, click and despawn`() {
        StandIn().use { s ->
            val api = Api(s)
            s.op().run("as Steve bd create text Hi", "as Steve bd cmd console say", "as Steve bd create npc Bob")
            val type = s.plugin.javaClass.classLoader.loadClass("gg.solmevan.displays.api.BiteDisplaysApi")
            // The API method is found by name and argument count, and called with no receiver, so
            // each method used must be static.
            fun call(name: String, vararg args: Any?) = type.methods.first { it.name == name && it.parameterCount == args.size }.invoke(null, *args)
            val npc = call("bukkitEntity", "npc-1") as Entity
            assertEquals(s.uuidOf("Mannequin"), npc.uniqueId.toString())
            // find ignores case in the id.
            assertEquals("BiteEntityInfo(npc-1)", call("find", "NPC-1").toString())
            // fromBukkit maps the text display's Interaction back to text-1.
            assertEquals("BiteEntityInfo(text-1)", call("fromBukkit", s.server.entities().first { it is Interaction }).toString())
            assertEquals(listOf("BiteEntityInfo(npc-1)", "BiteEntityInfo(text-1)"), (call("all") as List<*>).map { it.toString() }.sorted())
            assertEquals(true, call("isSpawned", "npc-1"))
            // A text of one line is 0.3 high, and an unknown id gives null.
            assertEquals(0.3, (call("bounds", "text-1") as BoundingBox).height, 1e-6)
            assertNull(call("bounds", "text-9"))
            // The click happens first so that it reaches the listener, and removing the NPC then
            // leaves it neither spawned nor findable.
            s.run("click Steve ${npc.uniqueId}", "as Steve bd remove")
            assertEquals(false, call("isSpawned", "npc-1"))
            assertNull(call("find", "npc-1"))
            // The order shows that adding a click command to the text counts as a change, and that
            // remove raises a despawn.
            assertEquals(listOf("Spawn text-1", "Change text-1", "Spawn npc-1", "Click npc-1", "Despawn npc-1"),
                api.seen.map { it.removePrefix("BiteEntity").replace(Regex("Event BiteEntityInfo\\((.*)\\)"), " $1") })
        }
    }

    @Test
    fun `Paper gets components and resolvable profiles, Spigot legacy strings and player profiles`() {
        for (spigot in listOf(false, true)) StandIn(spigot = spigot).use { s ->
            s.op().run("join Alex", "as Steve bd create npc &aBob", "as Steve bd desc Shop", "as Steve bd skin Alex")
            s.server.waitTicks(5)
            val out = log(s) + s.run("as Steve bd create text Hi", "entities")
            // Spigot stores plain legacy strings and a player profile. Paper stores components and
            // a resolvable profile.
            if (spigot) assertHas(out, "(Spigot support)", "customName=\"§aBob\"", "description=\"Shop\"", "text=\"Hi\"", "playerProfile=player-profile textures=ey")
            else assertHas(out, "(Paper support)", "customName=component \"§aBob\"", "description=component \"Shop\"", "text=component \"Hi\"", "profile=resolvable-profile textures=ey")
        }
    }

    @Test
    fun `config yml sets features, sight range, text defaults, bounce and view range, and falls back on a bad colour`() {
        // The config turns NPCs off, sets the sight range to 2, sets a bad background colour,
        // turns off billboard, sets bounce period and height, and sets a view range.
        val config = "features:\n  npc: false\nselection:\n  range: 2\ntext:\n  default-background: bad\n  default-billboard: false\n" +
            "animations:\n  bounce:\n    period: 8\n    height: 0.5\ndisplays:\n  view-range: 2\n"
        StandIn(folderWith("config.yml" to config)).use { s ->
            val out = s.op().run("as Steve bd create npc", "hold Steve stone", "as Steve bd create item", "as Steve bd bouncing true",
                "as Steve bd create text Hi", "tp Steve 0.5 63 -2.5 0 0", "as Steve bd select")
            // Two ticks let the bounce timer run on the bouncing item.
            s.server.tick()
            s.server.tick()
            assertHas(log(s) + out, "Unknown color 'bad' in text.default-background", "That type is turned off", "Nothing found within 2")
            // The bad background falls back to #40000000. The bounce height of 0.5 shows up as the
            // translation, and the view range of 2 applies to the displays.
            assertHas(s.run("entities"), "backgroundColor=#40000000", "billboard=fixed", "viewRange=2.0", "interpolationDuration=1", "translation (0 0.5 0)")
        }
    }

    @Test
    fun `bStats Metrics shuts down on stop`() {
        StandIn().use { s ->
            val scheduler = s.plugin.field("metrics").field("metricsBase").field("scheduler") as ScheduledExecutorService
            assertTrue(!scheduler.isShutdown)
            // Closing stops the plug-in, and the stop must shut this executor down.
            s.close()
            assertTrue(scheduler.isShutdown)
        }
    }
}
