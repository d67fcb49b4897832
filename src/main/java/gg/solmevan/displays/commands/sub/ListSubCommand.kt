/*
 * Lists the display entities from EntityManager, optionally filtered to one type, sorted by type
 * and then number, and paged ten at a time. execute parses the arguments, works out the page and
 * sends a header, one entry per entity and a footer with the page buttons. Players get clickable
 * select and page buttons, spliced into the configured message text by sendWithButtons. Console
 * senders get the same messages with those slots left blank.
 */
package gg.solmevan.displays.commands.sub

import gg.solmevan.displays.commands.Permissions
import gg.solmevan.displays.commands.SubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.managers.FormatManager
import gg.solmevan.displays.models.BiteBlock
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteItem
import gg.solmevan.displays.models.BiteNpc
import gg.solmevan.displays.models.BiteText
import gg.solmevan.displays.models.BiteType
import net.md_5.bungee.api.chat.BaseComponent
import net.md_5.bungee.api.chat.ClickEvent
import net.md_5.bungee.api.chat.HoverEvent
import net.md_5.bungee.api.chat.TextComponent
import net.md_5.bungee.api.chat.hover.content.Text
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import kotlin.math.min

class ListSubCommand : SubCommand("list", Permissions.MANAGE, false) {

    private val typeKeys = BiteType.entries.map { it.key }

    override fun execute(sender: CommandSender, label: String, args: List<String>) {
        // A first argument counts as a type only if it is not an integer, so "list 3" means page 3
        // with no filter.
        val typeArg = args.firstOrNull()?.takeIf { it.toIntOrNull() == null }
        // Type keys are matched in lowercase, and an unknown type stops with the usage message
        // instead of silently listing everything.
        val type = typeArg?.let { key -> BiteType.entries.firstOrNull { it.key == key.lowercase() } } ?: run {
            if (typeArg != null) {
                sendUsage(sender, label)
                return
            }
            null
        }
        // The page argument comes after the type when one is given; more arguments than that are
        // rejected.
        val pageArg = args.getOrNull(if (typeArg != null) 1 else 0)
        if (args.size > (if (typeArg != null) 2 else 1)) {
            sendUsage(sender, label)
            return
        }

        val entities = EntityManager.getAll()
            .filter { type == null || it.type == type }
            .sortedWith(compareBy({ it.type }, { it.number }))

        if (entities.isEmpty()) {
            error(sender, "no-entities")
            return
        }

        // This is ceiling division: 25 entities give (25 + 9) / 10 = 3 pages.
        val pages = (entities.size + PAGE_SIZE - 1) / PAGE_SIZE
        val page = if (pageArg != null) {
            val requested = pageArg.toIntOrNull()
            // A page that is not numeric or is outside 1..pages is rejected, and the error reports
            // the page count.
            if (requested == null || requested !in 1..pages) {
                error(sender, "invalid-page", Placeholder.unparsed("pages", pages.toString()))
                return
            }
            requested
        } else 1

        FormatManager.send(sender, ConfigManager.getMessage("info.list-header"), usePrefix = true,
            Placeholder.unparsed("count", entities.size.toString()))

        // min clamps the last page, so page 3 of 25 entities shows indices 20 to 24.
        entities.subList((page - 1) * PAGE_SIZE, min(page * PAGE_SIZE, entities.size)).forEach { entity ->
            val extra = arrayOf<TagResolver>(entityPlaceholders(entity), locationPlaceholders(entity.location), details(entity))
            if (sender is Player) {
                val select = button(
                    "info.list-select",
                    FormatManager.toLegacy(ConfigManager.getMessage("info.list-select-hover"), entityPlaceholders(entity)),
                    "/$label select ${entity.displayId}"
                )
                sendWithButtons(sender, "info.list-entry", mapOf("select" to select), extra)
            } else {
                // The console gets an empty select slot, since it has no clickable text.
                FormatManager.send(sender, ConfigManager.getMessage("info.list-entry"), usePrefix = false,
                    Placeholder.unparsed("select", ""), *extra)
            }
        }

        if (pages > 1) sendPageFooter(sender, label, type, page, pages)
    }

    /**
     * Builds the "details" text for each entity: the styled name for NPCs, the lowercase material
     * for blocks and items, and a line count for text displays.
     */
    private fun details(entity: BiteEntity): TagResolver = when (entity) {
        is BiteNpc -> styledPlaceholder("details", entity.name ?: "")
        is BiteBlock -> Placeholder.unparsed("details", entity.itemStack.type.name.lowercase())
        is BiteItem -> Placeholder.unparsed("details", entity.itemStack.type.name.lowercase())
        is BiteText -> Placeholder.component(
            "details",
            FormatManager.parseMiniMessage(
                ConfigManager.getMessage("info.list-lines"),
                Placeholder.unparsed("count", entity.lines.size.toString())
            )
        )
        else -> Placeholder.unparsed("details", "")
    }

    private fun sendPageFooter(sender: CommandSender, label: String, type: BiteType?, page: Int, pages: Int) {
        val pagePlaceholders = arrayOf<TagResolver>(
            Placeholder.unparsed("page", page.toString()),
            Placeholder.unparsed("pages", pages.toString())
        )

        if (sender !is Player) {
            FormatManager.send(sender, ConfigManager.getMessage("info.list-page"), usePrefix = false,
                Placeholder.unparsed("previous", ""),
                Placeholder.unparsed("next", ""),
                *pagePlaceholders)
            return
        }

        // The base command keeps the type filter, so the page links keep filtering, for example
        // "/label list npc 3".
        val base = "/$label list${type?.let { " ${it.key}" } ?: ""}"
        val buttons = mapOf(
            "previous" to pageButton(pages, base, "info.list-previous", page - 1),
            "next" to pageButton(pages, base, "info.list-next", page + 1)
        )
        sendWithButtons(sender, "info.list-page", buttons, pagePlaceholders)
    }

    private fun pageButton(pages: Int, command: String, key: String, target: Int): BaseComponent? {
        // Returns null on the first and last pages, which sendWithButtons turns into an empty
        // slot.
        if (target !in 1..pages) return null
        val hover = FormatManager.toLegacy(
            ConfigManager.getMessage("info.list-page-hover"),
            Placeholder.unparsed("page", target.toString())
        )
        return button(key, hover, "$command $target")
    }

    /**
     * Builds a button from a config message's legacy text; clicking runs the command and hovering
     * shows the given legacy text.
     */
    private fun button(key: String, hover: String, command: String): BaseComponent =
        TextComponent(*TextComponent.fromLegacyText(FormatManager.toLegacy(ConfigManager.getMessage(key)))).apply {
            clickEvent = ClickEvent(ClickEvent.Action.RUN_COMMAND, command)
            hoverEvent = HoverEvent(HoverEvent.Action.SHOW_TEXT, Text(TextComponent.fromLegacyText(hover)))
        }

    // Each button is rendered as a private-use marker character; the legacy line is then
    // split at those markers and the clickable button components are inserted in their place.
    private fun sendWithButtons(
        player: Player,
        key: String,
        buttons: Map<String, BaseComponent?>,
        placeholders: Array<TagResolver>
    ) {
        // Each button name gets its own character, MARKER_BASE plus the button's index, so
        // different buttons never share a marker.
        val markers = buttons.keys.mapIndexed { i, name -> name to (MARKER_BASE + i).toString() }.toMap()
        val resolvers = buttons.map { (name, button) ->
            Placeholder.unparsed(name, if (button == null) "" else markers.getValue(name))
        }
        // The button resolvers come before the caller's placeholders when the line is turned into
        // legacy text.
        val line = FormatManager.toLegacy(ConfigManager.getMessage(key), *resolvers.toTypedArray(), *placeholders)
        val byMarker = buttons.mapNotNull { (name, button) -> button?.let { markers.getValue(name) to it } }
        // fromLegacyText splits the line into one component per formatting run, so a marker can
        // land inside any of them.
        var parts: List<BaseComponent> = TextComponent.fromLegacyText(line).toList()
        for ((marker, button) in byMarker) {
            parts = parts.flatMap { part ->
                val text = (part as? TextComponent)?.text ?: return@flatMap listOf(part)
                // The identity check keeps a button that was already inserted from being split
                // again.
                if (part === button || !text.contains(marker)) return@flatMap listOf(part)
                buildList {
                    // "a" + marker + "b" splits into ["a", "b"] and yields a, button, b; a marker
                    // at the end leaves an empty piece, which is dropped.
                    text.split(marker).forEachIndexed { i, piece ->
                        if (i > 0) add(button)
                        // duplicate keeps the original part's colour and formatting on each piece
                        // of text.
                        if (piece.isNotEmpty()) add((part as TextComponent).duplicate().apply { this.text = piece })
                    }
                }
            }
        }
        player.spigot().sendMessage(*parts.toTypedArray())
    }

    override fun tabComplete(sender: CommandSender, args: List<String>): List<String> = when {
        // The first argument can be a type key or a page number, so both are offered.
        args.size == 1 -> matching(args[0], typeKeys) + hint(args[0], "[page]")
        // A second argument is only hinted when the first one was a type.
        args.size == 2 && args[0].toIntOrNull() == null -> hint(args[1], "[page]")
        else -> emptyList()
    }

    private companion object {
        /**
         * The number of entities shown on each page.
         */
        const val PAGE_SIZE = 10
        const val MARKER_BASE = '\uE000'
    }
}
