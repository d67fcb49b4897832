/*
 * Converts chat text between legacy & or § color codes, MiniMessage tags and Adventure components,
 * then renders components back to §-coded strings for CommandSender output. Every parse first
 * rewrites legacy codes into MiniMessage tags, so config and message strings may mix both styles.
 * The prefix component is cached and only changes when reload reads the configured prefix.
 */
package gg.solmevan.displays.managers

import gg.solmevan.displays.libs.kyori.adventure.text.Component
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.MiniMessage
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import gg.solmevan.displays.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.command.CommandSender

object FormatManager {

    private val miniMessage = MiniMessage.miniMessage()
    /**
     * Writes hex colors in the §x§R§R§G§G§B§B form, so true colors survive as plain string
     * messages.
     */
    private val legacySerializer = LegacyComponentSerializer.builder()
        .character('§')
        .hexColors()
        .useUnusualXRepeatedCharacterHexFormat()
        .build()

    /**
     * Stays empty until reload runs, so messages sent earlier carry no prefix.
     */
    var prefix: Component = Component.empty()
        private set

    fun reload() {
        prefix = parseMiniMessage(ConfigManager.prefix)
    }

    /**
     * Text with no & or § is returned untouched. Repeated-hex runs are rewritten before single
     * codes, because legacyCode would otherwise turn each &f or &0 inside &x&f&f&0&0&0&0 into a
     * color tag; that input becomes <reset><#ff0000>.
     */
    fun legacyToMiniMessage(text: String): String {
        if (!text.contains('&') && !text.contains('§')) return text
        var out = text
        out = legacyRepeatedHex.replace(out) { match ->
            val body = match.groupValues[1].filter { it != '&' && it != '§' }
            "<reset><#$body>"
        }
        out = legacyHex.replace(out) { match -> "<reset><#${match.groupValues[1]}>" }
        // Every character the legacyCode class accepts lowercases to a map key, so getValue cannot
        // miss; &aHi &lB becomes <reset><green>Hi <bold>B.
        out = legacyCode.replace(out) { match -> legacyTags.getValue(match.groupValues[1].lowercase()[0]) }
        return out
    }

    fun stripFormatting(text: String): String {
        return miniMessage.stripTags(legacyToMiniMessage(text))
    }

    fun parseMiniMessage(text: String, vararg placeholders: TagResolver): Component {
        return miniMessage.deserialize(legacyToMiniMessage(text), *placeholders)
    }

    fun toLegacy(component: Component): String {
        return legacySerializer.serialize(component)
    }

    fun toLegacy(text: String, vararg placeholders: TagResolver): String {
        return toLegacy(parseMiniMessage(text, *placeholders))
    }

    fun send(sender: CommandSender, text: String, usePrefix: Boolean = true, vararg placeholders: TagResolver) {
        var final: Component = parseMiniMessage(text, *placeholders)
        if (usePrefix) {
            final = Component.text().append(prefix, final).build()
        }
        sender.sendMessage(toLegacy(final))
    }

    fun error(sender: CommandSender, text: String, vararg placeholders: TagResolver) {
        // errorPrefix is joined as raw text before parsing, so its tags or legacy codes style the
        // message that follows.
        send(sender, ConfigManager.errorPrefix + text, true, *placeholders)
    }

    private val legacyRepeatedHex = Regex("[&§][xX]((?:[&§][0-9a-fA-F]){6})")
    private val legacyHex = Regex("[&§]#([0-9a-fA-F]{6})")
    private val legacyCode = Regex("[&§]([0-9a-fA-Fk-oK-OrR])")
    /**
     * Color codes lead with <reset>, matching legacy behaviour where a color clears earlier
     * decorations; k to o only add a decoration.
     */
    private val legacyTags = mapOf(
        '0' to "<reset><black>",
        '1' to "<reset><dark_blue>",
        '2' to "<reset><dark_green>",
        '3' to "<reset><dark_aqua>",
        '4' to "<reset><dark_red>",
        '5' to "<reset><dark_purple>",
        '6' to "<reset><gold>",
        '7' to "<reset><gray>",
        '8' to "<reset><dark_gray>",
        '9' to "<reset><blue>",
        'a' to "<reset><green>",
        'b' to "<reset><aqua>",
        'c' to "<reset><red>",
        'd' to "<reset><light_purple>",
        'e' to "<reset><yellow>",
        'f' to "<reset><white>",
        'k' to "<obfuscated>",
        'l' to "<bold>",
        'm' to "<strikethrough>",
        'n' to "<underlined>",
        'o' to "<italic>",
        'r' to "<reset>",
    )
}
