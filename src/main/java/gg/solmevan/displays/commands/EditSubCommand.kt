/*
 * Gives edit subcommands one shared execution path. `execute` needs a player with a selection for
 * the label. It rejects entities whose type is outside `types` with an "unsupported" error naming
 * the allowed types, then runs `checkType`. Only then does it hand the entity to the subclass's
 * `edit` and mark the entity database dirty. Suggestion and tab completion use the same selection
 * and type gate. `parseToggle` and `parseSize` read the first argument and return null after
 * sending usage or an error, so `edit` can stop early.
 */
package gg.solmevan.displays.commands

import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.managers.EntityManager
import gg.solmevan.displays.models.BiteEntity
import gg.solmevan.displays.models.BiteType
import gg.solmevan.displays.storage.EntityDatabase
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.joml.Vector3f

/**
 * A subcommand that edits one kind of [BiteEntity] (or a group of kinds), sharing the selection
 * and type checks, tab completion and the boolean and size argument parsing.
 */
@Suppress("UNCHECKED_CAST") // every edit command gates on its own types before casting
abstract class EditSubCommand<T : BiteEntity>(
    name: String,
    vararg types: BiteType
) : SubCommand(name, Permissions.USE) {

    /** The entity types this edit applies to. */
    val types: Set<BiteType> = types.toSet()

    /**
     * Offered by `toggleCompletions`; `parseToggle` lowercases input first, so "TRUE" is accepted
     * too.
     */
    private val booleans = listOf("true", "false")

    override fun isAvailableTo(sender: CommandSender): Boolean {
        // The sender must pass the parent check and `canUse` for at least one of `types`.
        return super.isAvailableTo(sender) && types.any { canUse(sender, it) }
    }

    /**
     * True when this subcommand is available to the sender and, for a player with a selection,
     * applies to the selected entity's type.
     */
    fun isSuggestedTo(sender: CommandSender): Boolean {
        if (!isAvailableTo(sender)) return false
        // A non-player, or a player with nothing selected, still gets the suggestion because there
        // is no entity to filter by.
        val player = sender as? Player ?: return true
        val selected = EntityManager.getSelection(player.uniqueId) ?: return true
        // Filter by the player's currently selected entity when there is one.
        return selected.type in types
    }

    final override fun execute(sender: CommandSender, label: String, args: List<String>) {
        val player = sender as Player
        val entity = selection(player, label) ?: return
        if (entity.type !in types) {
            error(player, "unsupported", labelPlaceholder(label), Placeholder.unparsed("action", name), Placeholder.parsed("types", typeList()))
            return
        }
        // A false result ends the command before `edit`, so the database is not marked dirty.
        if (!checkType(player, entity.type)) return
        edit(player, entity as T, label, args)
        // Runs after every `edit` that returns, including ones that stopped on a bad argument.
        EntityDatabase.markDirty()
    }

    protected abstract fun edit(player: Player, entity: T, label: String, args: List<String>)

    final override fun tabComplete(sender: CommandSender, args: List<String>): List<String> {
        val player = sender as? Player ?: return emptyList()
        // No selection, or a selected type outside `types`, yields no completions, so `complete`
        // only ever sees a matching entity.
        val selected = EntityManager.getSelection(player.uniqueId) ?: return emptyList()
        if (selected.type !in types) return emptyList()
        @Suppress("UNCHECKED_CAST")
        return complete(selected as T, args)
    }

    /** Tab completions for the selected [entity]; none by default. */
    protected open fun complete(entity: T, args: List<String>): List<String> = emptyList()

    /** The configured plural names of [types], joined with commas and the configured "and". */
    private fun typeList(): String {
        // Walks `BiteType.entries` rather than the set, so names come out in enum order whatever
        // order the constructor received.
        val names = BiteType.entries.filter { it in types }.map { ConfigManager.getMessage("types-plural.${it.key}") }
        if (names.size == 1) return names[0]
        // With names A, B and C this gives "A, B" + the "and" message + "C". No spaces are added
        // around that message, so it must carry its own.
        return names.dropLast(1).joinToString(", ") + ConfigManager.getMessage("types-plural.and") + names.last()
    }

    /** Parses the leading true/false argument shared by every boolean toggle. */
    protected fun parseToggle(player: Player, label: String, args: List<String>): Boolean? {
        val raw = args.firstOrNull()
        if (raw == null) {
            sendUsage(player, label)
            return null
        }
        // `toBooleanStrictOrNull` accepts only exact "true" or "false", so "True" passes after
        // lowercasing but "yes" or "1" gives invalid-boolean.
        return raw.lowercase().toBooleanStrictOrNull() ?: run {
            error(player, "invalid-boolean")
            null
        }
    }

    /** Parses the leading size argument as a positive, finite uniform scale. */
    protected fun parseSize(player: Player, label: String, args: List<String>): Vector3f? {
        val raw = args.firstOrNull()
        if (raw == null) {
            sendUsage(player, label)
            return null
        }
        val size = raw.toFloatOrNull()
        // Rejects zero, negatives, NaN and infinity. For example, "1e40" overflows Float to
        // Infinity and is refused, while "2" yields (2, 2, 2).
        if (size == null || size <= 0f || !size.isFinite()) {
            error(player, "invalid-size")
            return null
        }
        return Vector3f(size, size, size)
    }

    /** Shared tab completions for a boolean-toggle subcommand. */
    protected fun toggleCompletions(args: List<String>): List<String> =
        if (args.size == 1) matching(args[0], booleans) else emptyList()
}
