/*
 * Job 1 and 2: the plug-in starts and stops in the stand-in server, and help answers by
 * permission.
 */
package gg.solmevan.displays

import org.junit.jupiter.api.Test

class StartTest {
    @Test
    fun `help lists commands with the prefix and refuses players without permission`() {
        StandIn().use { s ->
            val help = s.op().run("as Steve bd help")
            assertHas(help, "[Steve] §3[BiteDisplays]§r §bCommands:", "/bd create")
            s.run("join Alex")
            assertHas(s.run("as Alex bd help"), "You don't have permission")
        }
    }
}
