/*
 * Lists who can run a click command, each with a lowercase key.
 */
package gg.solmevan.displays.models

enum class CommandRunner(val key: String) {
    CONSOLE("console"),
    PLAYER("player");

    companion object {
        /**
         * Lowercases the input first, so "PLAYER" matches; null or unknown keys return null.
         */
        fun fromKey(key: String?): CommandRunner? = entries.firstOrNull { it.key == key?.lowercase() }
    }
}
