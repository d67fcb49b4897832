/*
 * Declares the text and skin operations that callers use without knowing the server type, plus a
 * lazily chosen shared implementation. Detection runs once, on the first read of current, and
 * every later read returns that same instance.
 */
package gg.solmevan.displays.platform

import org.bukkit.entity.Entity
import org.bukkit.entity.Mannequin
import org.bukkit.entity.TextDisplay

/**
 * The operations whose API shape differs between server platforms.
 * [current] picks the implementation for the running server.
 */
interface Platform {

    /** Human-readable name of the platform. */
    val name: String

    /** Set the custom name of any entity. Null clears it. */
    fun setName(entity: Entity, text: String?)

    /** Set the text on a text display. */
    fun setText(display: TextDisplay, text: String)

    /** Set the description of a mannequin. Null clears it. */
    fun setDescription(mannequin: Mannequin, text: String?)

    /** Set the skin of a mannequin. */
    fun setSkin(mannequin: Mannequin, skin: Skin)

    /**
     * Fetch the current skin textures for a player name, or null if no
     * textures property is found.
     */
    fun fetchSkin(playerName: String): Skin?

    companion object {
        // Only whether this class can be loaded is tested; it is never used directly here.
        private const val PAPER_PROFILE = "io.papermc.paper.datacomponent.item.ResolvableProfile"
        private const val PAPER_PLATFORM = "gg.solmevan.displays.platform.PaperPlatform"

        /**
         * The platform the running server supports.
         *
         * Detected by looking up [PAPER_PROFILE] reflectively and then
         * instantiating [PAPER_PLATFORM] by name, so that PaperPlatform is never
         * linked on servers that lack the Paper API.
         */
        val current: Platform by lazy {
            // Any throwable raised while loading the class, not only a missing class, marks the
            // server as non-Paper.
            val isPaper = runCatching { Class.forName(PAPER_PROFILE) }.isSuccess
            if (isPaper) {
                // PaperPlatform must keep a no-argument constructor, or this reflective call
                // throws on Paper servers.
                Class.forName(PAPER_PLATFORM).getDeclaredConstructor().newInstance() as Platform
            } else {
                // The object itself is returned, so all non-Paper callers share one instance.
                SpigotPlatform
            }
        }
    }
}
