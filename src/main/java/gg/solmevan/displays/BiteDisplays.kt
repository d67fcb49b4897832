/*
 * Bootstraps the plugin. onLoad publishes the instance, onEnable brings up configs, storage,
 * commands, listeners, the outgoing BungeeCord channel, animations, autosave and metrics, and
 * onDisable tears them down again. The managers are singletons that share one entity registry, so
 * the order matters: configs load before the database reads entities, and on shutdown entities are
 * saved before they are despawned.
 */
package gg.solmevan.displays

import gg.solmevan.displays.libs.bstats.bukkit.Metrics
import gg.solmevan.displays.listeners.EntityInteractListener
import gg.solmevan.displays.listeners.GuiListener
import gg.solmevan.displays.listeners.PlayerListener
import gg.solmevan.displays.listeners.ProtectionListener
import gg.solmevan.displays.listeners.WorldListener
import gg.solmevan.displays.managers.AnimationManager
import gg.solmevan.displays.managers.CommandManager
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.platform.Platform
import gg.solmevan.displays.storage.EntityDatabase
import org.bukkit.plugin.java.JavaPlugin

/**
 * Plugin bootstrap.
 * Startup: config → load entities → register commands/listeners → start animations/autosave.
 * Shutdown: stop tasks → save → despawn all.
 */
class BiteDisplays : JavaPlugin() {

    companion object {
        /**
         * Set in onLoad, which runs before onEnable, so code reached from onEnable, such as the
         * lazy ID_KEY, can read it; reading it before onLoad throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: BiteDisplays

        // bStats plugin id
        private const val BSTATS_PLUGIN_ID = 34592
    }

    /**
     * Null until onEnable reaches its last steps; the safe call in onDisable covers an enable that
     * stopped earlier.
     */
    private var metrics: Metrics? = null

    override fun onLoad() {
        INSTANCE = this
    }

    override fun onEnable() {
        ConfigManager.loadConfigs()
        EntityDatabase.initialize()
        EntityDatabase.load()

        CommandManager.registerAll()
        CommandManager.syncCommands()

        server.pluginManager.run {
            registerEvents(EntityInteractListener, this@BiteDisplays)
            registerEvents(WorldListener, this@BiteDisplays)
            registerEvents(GuiListener, this@BiteDisplays)
            registerEvents(PlayerListener, this@BiteDisplays)
            registerEvents(ProtectionListener, this@BiteDisplays)
        }
        // Outgoing BungeeCord plugin channel.
        server.messenger.registerOutgoingPluginChannel(this, EntityInteractListener.PROXY_CHANNEL)

        AnimationManager.start()
        EntityDatabase.startAutosave()

        metrics = Metrics(this, BSTATS_PLUGIN_ID)

        logger.info("Loaded ${EntityManager.getAll().size} entities (${Platform.current.name} support).")
    }

    override fun onDisable() {
        metrics?.shutdown()
        CommandManager.shutdown()
        // Timed tasks are stopped before the final save, so the save and despawn below are the
        // last work done on the registry.
        AnimationManager.stop()
        EntityDatabase.stopAutosave()
        // Open equipment editors are closed while the GUI listener still hears it, so the NPCs
        // are dressed before the save; else what was put in is lost and what was taken stays on.
        server.onlinePlayers.filter { GuiListener.openGuis.containsKey(it.uniqueId) }.forEach { it.closeInventory() }
        EntityDatabase.saveNow()  // Save before despawn.
        EntityManager.despawnAll()
    }
}
