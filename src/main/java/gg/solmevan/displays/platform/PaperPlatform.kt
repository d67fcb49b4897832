/*
 * Implements the platform operations with Paper's component API. Every string passed in is parsed
 * as MiniMessage into a component before it reaches the entity. Skins move as a Skin pair that is
 * built into, or read out of, a textures profile property. The class holds one shared MiniMessage
 * parser and no other state.
 */
package gg.solmevan.displays.platform

import com.destroystokyo.paper.profile.PlayerProfile
import com.destroystokyo.paper.profile.ProfileProperty
import io.papermc.paper.datacomponent.item.ResolvableProfile
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.bukkit.entity.Mannequin
import org.bukkit.entity.TextDisplay

/**
 * [Platform] for Paper servers (and anything that ships the
 * `io.papermc.paper.datacomponent.item.ResolvableProfile` API).
 *
 * Names and text are rendered as [MiniMessage].
 *
 * This class is only instantiated when the Paper API is present, so the calls
 * inside it link directly against that API.
 */
class PaperPlatform : Platform {

    override val name = "Paper"

    /**
     * One parser instance is reused by every setter, so each call only deserializes and never
     * builds a new parser.
     */
    private val miniMessage = MiniMessage.miniMessage()

    override fun setName(entity: Entity, text: String?) {
        // A null text becomes a null component through the safe call, which clears the name
        // instead of setting empty text.
        entity.customName(text?.let(miniMessage::deserialize))
    }

    override fun setText(display: TextDisplay, text: String) {
        display.text(miniMessage.deserialize(text))
    }

    override fun setDescription(mannequin: Mannequin, text: String?) {
        mannequin.setDescription(text?.let(miniMessage::deserialize))
    }

    override fun setSkin(mannequin: Mannequin, skin: Skin) {
        // The built profile carries only the textures property, with no name or id, so the
        // mannequin takes just the skin.
        val profile = ResolvableProfile.resolvableProfile()
            .addProperty(ProfileProperty("textures", skin.value, skin.signature))
            .build()
        mannequin.setProfile(profile)
    }

    override fun fetchSkin(playerName: String): Skin? {
        val profile: PlayerProfile = Bukkit.createProfile(playerName)
        profile.complete() // blocking lookup
        // Only the first property named textures is used, and a profile that completes without one
        // yields null.
        return profile.properties.firstOrNull { it.name == "textures" }
            ?.let { Skin(value = it.value, signature = it.signature) }
    }
}
