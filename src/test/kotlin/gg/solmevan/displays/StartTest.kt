/*
 * The first run through the stand-in server: the plug-in enables, help answers by permission,
 * and the plug-in disables cleanly.
 */
package gg.solmevan.displays

import org.junit.jupiter.api.Test

class StartTest {
    @Test
    fun `enables, lists help with the prefix, refuses players without permission, disables cleanly`() {
        val s = StandIn()
        s.use {
            val help = s.op().run("as Steve bd help")
            assertHas(help, "[Steve] §3[BiteDisplays]§r §bCommands:", "/bd create")
            s.run("join Alex")
            assertHas(s.run("as Alex bd help"), "You don't have permission")
        }
        val log = s.server.log.joinToString("\n")
        assertHas(log, "Enabling BiteDisplays", "Disabling BiteDisplays", "Stopped.")
        assertLacks(log, "SEVERE", "Error occurred")
    }
}
