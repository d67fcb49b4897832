/*
 * Base for plugin subcommands: each holds a name, a permission node and whether only players may
 * run it, and subclasses implement execute and, optionally, tabComplete. The helpers send messages
 * through FormatManager, looking keys up under the "errors." or "messages." prefix. They also
 * build MiniMessage placeholders for labels, types, entities, runners and locations, and read the
 * sender's current selection from EntityManager. Settings are read from ConfigManager on each
 * access, so a reload takes effect without rebuilding the commands.
 */
package gg.solmevan.displays.commands

import gg.solmevan.displays.config.Settings
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.managers.FormatManager
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteType
import gg.solmevan.displays.models.CommandRunner
import java.math.BigDecimal
import java.math.RoundingMode
import org.bukkit.Location
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

abstract class SubCommand(
    val name: String,
    val permission: String,
    val playerOnly: Boolean = true
) {
    /**
     * A getter rather than a stored value, so every access sees the current
     * ConfigManager.settings.
     */
    protected val settings: Settings get() = ConfigManager.settings

    abstract fun execute(sender: CommandSender, label: String, args: List<String>)

    open fun tabComplete(sender: CommandSender, args: List<String>): List<String> {
        return emptyList()
    }

    /**
     * Non-player senders pass only when playerOnly is false, and the permission is checked in
     * every case.
     */
    open fun isAvailableTo(sender: CommandSender): Boolean = (!playerOnly || sender is Player) && sender.hasPermission(permission)

    /**
     * Permission is checked before the enabled state, so a sender failing both sees only
     * "no-permission". The error is already sent when false is returned, so callers can simply
     * return.
     */
    protected fun checkType(sender: CommandSender, type: BiteType): Boolean {
        if (!sender.hasPermission(Permissions.forType(type))) {
            error(sender, "no-permission")
            return false
        } else if (!settings.isEnabled(type)) {
            error(sender, "feature-disabled")
            return false
        }
        return true
    }

    protected fun error(sender: CommandSender, key: String, vararg placeholders: TagResolver) {
        FormatManager.error(sender, ConfigManager.getMessage("errors.$key"), *placeholders)
    }

    protected fun success(sender: CommandSender, key: String, vararg placeholders: TagResolver) {
        FormatManager.send(sender, ConfigManager.getMessage("messages.$key"), true, *placeholders)
    }

    /**
     * The key becomes "errors.usage-" plus usageKey, which defaults to the subcommand name, so a
     * name of "glow" gives "errors.usage-glow".
     */
    protected fun sendUsage(sender: CommandSender, label: String, usageKey: String = name) {
        error(
            sender,
            "usage-$usageKey",
            labelPlaceholder(label)
        )
    }

    /**
     * Unparsed, so the label is inserted as literal text and any tags typed in it are not
     * interpreted.
     */
    protected fun labelPlaceholder(label: String): TagResolver = Placeholder.unparsed("label", label)

    /**
     * Case-insensitive prefix filter, so an empty input matches every option.
     */
    protected fun matching(input: String, options: Iterable<String>): List<String> = options.filter { it.startsWith(input, ignoreCase = true) }

    /**
     * Offers the hint only while the argument is still empty.
     */
    protected fun hint(input: String, hint: String): List<String> = if (input.isEmpty()) listOf(hint) else emptyList()

    /**
     * Sends "no-selection" and returns null when nothing is selected, so callers can write "?:
     * return".
     */
    protected fun selection(player: Player, label: String): BiteEntity? {
        val selected = EntityManager.getSelection(player.uniqueId)
        if (selected == null) error(player, "no-selection", labelPlaceholder(label))
        return selected
    }

    protected fun typeName(type: BiteType): String = ConfigManager.getMessage("types.${type.key}")

    /**
     * Parsed, unlike the id and label placeholders, so formatting tags in the configured type name
     * are rendered.
     */
    protected fun typePlaceholder(type: BiteType): TagResolver = Placeholder.parsed("type", typeName(type))

    protected fun entityPlaceholders(entity: BiteEntity): TagResolver = TagResolver.resolver(
        typePlaceholder(entity.type),
        Placeholder.unparsed("id", entity.displayId)
    )

    protected fun styledPlaceholder(key: String, text: String): TagResolver = Placeholder.component(key, FormatManager.parseMiniMessage(text))

    protected fun runnerPlaceholder(runner: CommandRunner): TagResolver = Placeholder.parsed("runner", ConfigManager.getMessage("runners.${runner.key}"))

    /**
     * Sorted by type and then by number within a type, so suggestions come out grouped.
     */
    protected fun entityIds(): List<String> = EntityManager.getAll().sortedWith(compareBy(BiteEntity::type, BiteEntity::number)).map { it.displayId }

    /**
     * With exact false, coordinates are block values, so x 12.7 shows "12" and -0.5 shows "-1".
     * With exact true they are rounded to three decimals. A missing world shows "?".
     */
    protected fun locationPlaceholders(location: Location, exact: Boolean = false): TagResolver {
        val world = location.world?.name ?: "?"
        fun value(precise: Double, block: Int): String = if (exact) coordinate(precise) else block.toString()
        return TagResolver.resolver(
            Placeholder.unparsed("world", world),
            Placeholder.unparsed("x", value(location.x, location.blockX)),
            Placeholder.unparsed("y", value(location.y, location.blockY)),
            Placeholder.unparsed("z", value(location.z, location.blockZ))
        )
    }

    /**
     * Rounds the exact binary value half-up to three places, then trims zeros, so 1.5 gives "1.5"
     * and 2.0 gives "2".
     */
    protected fun coordinate(value: Double): String {
        return number(BigDecimal(value).setScale(3, RoundingMode.HALF_UP))
    }

    /**
     * Going through toString keeps a Double such as 0.1 in its short decimal form. toPlainString
     * avoids exponent notation after stripping, so 100 stays "100" instead of "1E+2".
     */
    protected fun number(value: Number): String = BigDecimal(value.toString()).stripTrailingZeros().toPlainString()

    companion object {
        // Same checks as checkType, but it sends no message.
        fun canUse(sender: CommandSender, type: BiteType): Boolean = sender.hasPermission(Permissions.forType(type)) && ConfigManager.settings.isEnabled(type)
    }
}
