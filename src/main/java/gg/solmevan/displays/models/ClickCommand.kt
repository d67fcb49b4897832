/*
 * Pairs a command string with who runs it, console or player.
 */
package gg.solmevan.displays.models

data class ClickCommand(
    val runner: CommandRunner,
    val command: String,
)
