/*
 * Implements the platform operations with Bukkit's string-based and serialization APIs. Text is
 * turned into legacy formatted strings by FormatManager. Skins move in and out of PlayerProfile
 * through its serialized map form rather than through typed property calls. The object keeps no
 * mutable state.
 */
package gg.solmevan.displays.platform

import gg.solmevan.displays.managers.FormatManager
import org.bukkit.Bukkit
import org.bukkit.configuration.serialization.ConfigurationSerialization
import org.bukkit.entity.Entity
import org.bukkit.entity.Mannequin
import org.bukkit.entity.TextDisplay
import org.bukkit.profile.PlayerProfile

/**
 * [Platform] for servers without the Paper API (see [PaperPlatform]).
 *
 * Text is converted to the legacy format through [FormatManager].
 */
object SpigotPlatform : Platform {

    override val name = "Spigot"

    private const val NIL_UUID = "00000000-0000-0000-0000-000000000000"

    override fun setName(entity: Entity, text: String?) {
        entity.customName = text?.let { FormatManager.toLegacy(it) }
    }

    override fun setText(display: TextDisplay, text: String) {
        // The String-typed text setter is deprecated, and it is used here because this path passes
        // legacy strings rather than components.
        @Suppress("DEPRECATION")
        display.text = FormatManager.toLegacy(text)
    }

    override fun setDescription(mannequin: Mannequin, text: String?) {
        mannequin.description = text?.let { FormatManager.toLegacy(it) }
        // The description is hidden whenever text is null and shown again whenever text is set, so
        // clearing and hiding always happen together.
        mannequin.isHideDescription = text == null
    }

    override fun setSkin(mannequin: Mannequin, skin: Skin) {
        // The skin is reassembled into a serialized PlayerProfile carrying only
        // the textures property. The uniqueId is a fixed nil UUID: the
        // mannequin only needs the skin, not an identity.
        val property = buildMap<String, Any> {
            put("name", "textures")
            put("value", skin.value)
            // Omitted when the skin has no signature.
            skin.signature?.let { put("signature", it) }
        }
        // The == key names the serialized type, so deserializeObject builds a PlayerProfile from
        // the map, and the cast throws if it gets anything else.
        val profile = ConfigurationSerialization.deserializeObject(
            mapOf(
                "==" to "PlayerProfile",
                "uniqueId" to NIL_UUID,
                "properties" to listOf(property),
            )
        ) as PlayerProfile
        mannequin.playerProfile = profile
    }

    @Suppress("DEPRECATION")
    override fun fetchSkin(playerName: String): Skin? {
        // update() returns a future and get() waits on it, so this call blocks the calling thread
        // until the lookup finishes.
        val profile = Bukkit.createPlayerProfile(playerName).update().get()
        // Reads the textures property back out of the serialized map and skips entries that are
        // not maps. Any missing or mistyped part ends in null.
        val textures = (profile.serialize()["properties"] as? List<*>)
            ?.filterIsInstance<Map<*, *>>()
            ?.firstOrNull { it["name"] == "textures" }
            ?: return null
        val value = textures["value"] as? String ?: return null
        // A missing signature stays null, which matches the optional signature that setSkin leaves
        // out of the map.
        return Skin(value = value, signature = textures["signature"] as? String)
    }
}
