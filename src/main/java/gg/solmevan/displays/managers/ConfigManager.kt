/*
 * Loads config.yml and messages.yml from the plugin's data folder, first writing the defaults
 * shipped in the jar when a file is missing. The settings are parsed once per load, and the
 * FormatManager prefix is refreshed with them, so a reload changes both together.
 */
package gg.solmevan.displays.managers

import gg.solmevan.displays.BiteDisplays
import gg.solmevan.displays.config.Settings
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File

/**
 * Holds the parsed settings and the message texts, read by dotted keys such as `errors.no-item`.
 */
object ConfigManager {

    /** Set by loadConfigs, which onEnable runs before anything reads it. */
    lateinit var settings: Settings
        private set

    var prefix: String = ""
        private set

    /** Joined raw in front of every error text, so its tags style the message. */
    var errorPrefix: String = ""
        private set

    private var messages = YamlConfiguration()

    fun loadConfigs() {
        settings = Settings.load(load("config.yml"), BiteDisplays.INSTANCE.logger)
        messages = load("messages.yml")
        prefix = messages.getString("prefix", "")!!
        errorPrefix = messages.getString("error-prefix", "")!!
        FormatManager.reload()
    }

    /** The configured text of a dotted key; a key the file lacks shows as itself, so the gap is visible. */
    fun getMessage(key: String): String = messages.getString(key) ?: key

    private fun load(name: String): YamlConfiguration {
        val plugin = BiteDisplays.INSTANCE
        val file = File(plugin.dataFolder, name)
        // An existing file is never overwritten, so the admin's edits survive restarts.
        if (!file.exists()) plugin.saveResource(name, false)
        return YamlConfiguration.loadConfiguration(file)
    }
}
