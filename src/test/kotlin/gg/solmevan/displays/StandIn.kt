/*
 * Test helper: starts the built plug-in jar in the stand-in server, with a fresh data folder, and
 * runs console lines against it, returning what they printed.
 */
package gg.solmevan.displays

import java.io.File
import java.nio.file.Files
import standin.StandInServer

/** One server run; [folder] may be reused by a later run to test a restart. */
class StandIn(
    val folder: File = folderWith(),
    spigot: Boolean = false,
) : AutoCloseable {
    val server = StandInServer(folder, spigot).apply { start(listOf(File(System.getProperty("plugin.jar")))) }
    val plugin get() = server.plugin("BiteDisplays")!!
    val dataFolder get() = File(folder, "plugins/BiteDisplays")

    /** Runs the lines and returns everything they printed, one string. */
    fun run(vararg lines: String): String = lines.joinToString("\n") { server.handle(it).joinToString("\n") }

    /** Joins an op player, the usual starting point. */
    fun op(name: String = "Steve"): StandIn = apply { run("join $name", "op $name") }

    /** The uuid of the live entity whose "entities" line contains [marker]. */
    fun uuidOf(marker: String): String = run("entities").lines().first { marker in it }.substringBefore(' ')

    override fun close() = server.stop()
}

/** A new working folder whose plug-in data folder already holds the given files, by name. */
fun folderWith(vararg files: Pair<String, String>): File = Files.createTempDirectory("bitedisplays").toFile().also {
    for ((name, text) in files) File(it, "plugins/BiteDisplays/$name").apply { parentFile.mkdirs(); writeText(text) }
}

/** Fails with the whole output when [part] is missing from it. */
fun assertHas(output: String, vararg parts: String) {
    for (part in parts) if (part !in output) throw AssertionError("Expected \"$part\" in:\n$output")
}

/** Fails with the whole output when [part] appears in it. */
fun assertLacks(output: String, vararg parts: String) {
    for (part in parts) if (part in output) throw AssertionError("Did not expect \"$part\" in:\n$output")
}
