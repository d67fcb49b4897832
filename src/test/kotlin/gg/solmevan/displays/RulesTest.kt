/*
 * The rules the jobs rest on: legacy-code conversion, colour parsing, settings clamping and
 * defaults, placement, click-runner keys (called directly), and, through the running plug-in,
 * entity numbering, entities.json loading, text bounds and sight ranking.
 */
package gg.solmevan.displays

import gg.solmevan.displays.config.Settings
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.managers.FormatManager
import gg.solmevan.displays.models.BiteType
import gg.solmevan.displays.models.CommandRunner
import gg.solmevan.displays.util.Colors
import java.io.File
import java.io.StringReader
import java.util.UUID
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.bukkit.ChatColor
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.util.BoundingBox
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RulesTest {
    /**
     * Builds one entities.json record with a random id. The number fragment, when given, has to
     * end in a comma so that it joins the world field that follows.
     */
    private fun record(type: String, world: String, number: String = "") =
        """{"type":"$type","id":"${UUID.randomUUID()}",$number"world":"$world","x":0.5,"y":64,"z":0.5,"yaw":0,"pitch":0,"lines":["L"]}"""

    @Test
    fun `legacy codes become MiniMessage tags and plain text stays`() {
        val f = FormatManager::legacyToMiniMessage
        // &x followed by six &-prefixed digits is the long hex form and becomes <#ff0000>, keeping
        // the case it was given. Each colour tag starts with <reset>.
        assertEquals("<reset><#ff0000>Hi", f("&x&f&f&0&0&0&0Hi"))
        // §# followed by six digits is the short hex form, and the digits keep their case.
        assertEquals("<reset><#00FF00>Hi", f("§#00FF00Hi"))
        // Codes ignore case: &A is green and &L is bold, and bold adds no reset.
        assertEquals("<reset><green>Hi <bold>B", f("&AHi &LB"))
        // Text that has angle brackets but no codes comes back unchanged.
        assertEquals("a <b> c", f("a <b> c"))
    }

    @Test
    fun `colours parse names, aliases and hex, and refuse the rest`() {
        // Colour names use the chat palette, so red is FF5555.
        assertEquals(Color.fromRGB(0xFF5555), Colors.parse("red"))
        // GREY is accepted as another spelling of gray, and case is ignored.
        assertEquals(Color.fromRGB(0xAAAAAA), Colors.parse("GREY"))
        assertEquals(Color.fromRGB(0x12AB34), Colors.parse("#12ab34"))
        // Eight hex digits are read alpha first: FF000080 is fully opaque, with 0x80 blue.
        assertEquals(Color.fromARGB(0xFF000080.toInt()), Colors.parse("FF000080"))
        // Non-hex letters, five digits, a plain word and a minus sign are each refused.
        for (bad in listOf("zzzzzz", "#12345", "nope", "-12345")) assertNull(Colors.parse(bad), bad)
        assertEquals(ChatColor.LIGHT_PURPLE, Colors.teamColor("Pink"))
        // A team colour must be a named chat colour, so a hex value gives null.
        assertNull(Colors.teamColor("#FF0000"))
    }

    @Test
    fun `settings clamp, default missing keys and fall back on a bad background with a warning`() {
        val warnings = mutableListOf<String>()
        // The logger keeps its messages in a list and does not pass them to parent handlers, so
        // warnings can be counted.
        val logger = Logger.getAnonymousLogger().apply {
            useParentHandlers = false
            addHandler(object : Handler() {
                override fun publish(record: LogRecord) { warnings += record.message }
                override fun flush() {}
                override fun close() {}
            })
        }
        // An empty config gives every default and logs no warning.
        val defaults = Settings.load(YamlConfiguration(), logger)
        assertEquals(5.0, defaults.selectionRange)
        assertEquals(0L, defaults.clickCooldown)
        assertEquals(160L, defaults.bouncePeriod)
        assertEquals(0.12f, defaults.bounceHeight)
        assertEquals(1f, defaults.displayViewRange)
        assertEquals(6000L, defaults.autosaveTicks)
        assertTrue(defaults.defaultTextBillboard)
        assertEquals(Color.fromARGB(64, 0, 0, 0), defaults.defaultTextBackground)
        assertTrue(BiteType.entries.all(defaults::isEnabled))
        assertEquals(emptyList<String>(), warnings)

        val yaml = """
            features: {npc: false}
            selection: {range: 0.2}
            clicks: {cooldown: -5}
            text: {default-background: nope, default-billboard: false}
            animations: {bounce: {period: 3}}
            displays: {view-range: 20}
            storage: {autosave: -1}
        """.trimIndent()
        // The range of 0.2 rises to 1.0, the cooldown of -5 to 0, and the period of 3 to 8. The
        // view range of 20 falls to 10 and the autosave of -1 rises to 0. The bad background takes
        // the default, with a single warning that names nope.
        val s = Settings.load(YamlConfiguration.loadConfiguration(StringReader(yaml)), logger)
        assertFalse(s.isEnabled(BiteType.NPC))
        assertTrue(s.isEnabled(BiteType.TEXT))
        assertEquals(1.0, s.selectionRange)
        assertEquals(0L, s.clickCooldown)
        assertEquals(8L, s.bouncePeriod)
        assertEquals(10f, s.displayViewRange)
        assertEquals(0L, s.autosaveTicks)
        assertFalse(s.defaultTextBillboard)
        assertEquals(Color.fromARGB(64, 0, 0, 0), s.defaultTextBackground)
        assertTrue(warnings.single().contains("'nope'"), warnings.toString())
    }

    @Test
    fun `blocks snap yaw to quarter turns, every type loses pitch, and runner keys ignore case`() {
        fun place(type: BiteType, yaw: Float) = EntityManager.placement(type, Location(null, 1.0, 2.0, 3.0, yaw, 30f))
        // 100 snaps to 90. -50 is 40 from -90 but 50 from 0, so it snaps to -90.
        assertEquals(90f, place(BiteType.BLOCK, 100f).yaw)
        assertEquals(-90f, place(BiteType.BLOCK, -50f).yaw)
        val text = place(BiteType.TEXT, 100f)
        assertEquals(100f, text.yaw)
        assertEquals(0f, text.pitch)
        // Runner keys ignore case, and a null or unknown key gives null.
        assertEquals(CommandRunner.PLAYER, CommandRunner.fromKey("PLAYER"))
        assertNull(CommandRunner.fromKey(null))
        assertNull(CommandRunner.fromKey("op"))
    }

    @Test
    fun `entities json loads, numbers the unnumbered and keeps what it cannot spawn`() {
        // The leading null is skipped, and text-3 keeps its number. The two unnumbered texts take
        // 4 and 5, counting on from the highest number. ghost, an unknown type, and the NPC in the
        // unloaded nether both stay in memory.
        val json = "[null," + listOf(
            record("text", "world", "\"number\":3,"), record("text", "world"), record("text", "world"),
            record("ghost", "world", "\"number\":1,"), record("npc", "nether", "\"number\":4,"),
        ).joinToString(",") + "]"
        StandIn(folderWith("entities.json" to json)).use { s ->
            assertHas(s.run("bd list"), "text-3", "text-4", "text-5")
            s.op()
            // New numbers carry on from there: text-6, and npc-5 after the held NPC's 4.
            assertHas(s.run("as Steve bd create text New"), "text-6")
            assertHas(s.run("as Steve bd create npc"), "npc-5")
            s.run("bd save")
            s.server.waitTicks(5)
            // Five loaded records plus two created ones make 7 saved, and the null is not counted.
            assertHas(s.server.log.joinToString("\n"), "Saved §b7§a entities")
            assertHas(File(s.dataFolder, "entities.json").readText(), "\"ghost\"", "\"nether\"")
        }
    }

    @Test
    fun `an unreadable entities json is never saved over`() {
        val broken = "[{\"type\": \"text\", oops"
        val s = StandIn(folderWith("entities.json" to broken, "entities.json.bak" to "[]"))
        // The read failure is logged at start. After close the log says the file wasn't read at
        // startup, and the broken file is left as it was.
        s.use { assertHas(s.server.log.joinToString("\n"), "Couldn't read entities.json") }
        assertHas(s.server.log.joinToString("\n"), "wasn't read at startup")
        assertEquals(broken, File(s.dataFolder, "entities.json").readText())
        // The last good backup, which the error tells the admin to restore, is kept.
        assertEquals("[]", File(s.dataFolder, "entities.json.bak").readText())
    }

    @Test
    fun `text bounds follow the stripped text and sight picks the nearest box outside the eye`() {
        StandIn().use { s ->
            s.op().run("tp Steve 20.5 64 20.5 0 0", "as Steve bd create text &aHello", "as Steve bd billboard false")
            val api = s.plugin.javaClass.classLoader.loadClass("gg.solmevan.displays.api.BiteDisplaysApi")
            fun bounds() = api.getMethod("bounds", String::class.java).invoke(null, "text-1") as BoundingBox
            // Hello, with its &a code stripped, is 0.8 wide, and one line is 0.3 high.
            assertEquals(0.8, bounds().widthX, 1e-4)
            assertEquals(0.3, bounds().height, 1e-4)
            // A 40-character line widens the box to 5.05, and the second line raises it to 0.8.
            s.run("as Steve bd addline " + "x".repeat(40))
            assertEquals(5.05, bounds().widthX, 1e-4)
            assertEquals(0.8, bounds().height, 1e-4)

            // Near becomes text-2, Far text-3 and Around text-4, each placed along z from x 0.5.
            for ((z, name) in listOf(2.5 to "Near", 4.5 to "Far", 0.5 to "Around"))
                s.run("tp Steve 0.5 64 $z 0 0", "as Steve bd create text $name")
            // The eye, 1.62 above the feet, stands inside Around's box.
            s.run("tp Steve 0.5 62.5 0.5 0 0")
            // Around holds the eye, so it is passed over, and Near, closer than Far, is picked.
            assertHas(s.run("as Steve bd select"), "Selected text display §btext-2")
        }
    }
}
