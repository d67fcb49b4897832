/*
 * Routes the bitedisplays command (alias bd) to subcommands looked up by their first argument,
 * after a base permission check. Help and error text comes from ConfigManager under the help.* and
 * errors.* keys and is rendered by FormatManager. Edit subcommands are grouped by display type, so
 * they appear only in per-type help and not in the main list. Tab completion applies the same
 * permission and availability filters as execution, so users are not offered commands they cannot
 * run.
 */
package gg.solmevan.displays.commands

import gg.solmevan.displays.commands.sub.AddLineSubCommand
import gg.solmevan.displays.commands.sub.BackgroundSubCommand
import gg.solmevan.displays.commands.sub.CommandSubCommand
import gg.solmevan.displays.commands.sub.CreateSubCommand
import gg.solmevan.displays.commands.sub.DeleteLineSubCommand
import gg.solmevan.displays.commands.sub.DescriptionSubCommand
import gg.solmevan.displays.commands.sub.EditLineSubCommand
import gg.solmevan.displays.commands.sub.EquipmentSubCommand
import gg.solmevan.displays.commands.sub.GlowSubCommand
import gg.solmevan.displays.commands.sub.InfoSubCommand
import gg.solmevan.displays.commands.sub.ListSubCommand
import gg.solmevan.displays.commands.sub.MoveHereSubCommand
import gg.solmevan.displays.commands.sub.NameSubCommand
import gg.solmevan.displays.commands.sub.ReloadSubCommand
import gg.solmevan.displays.commands.sub.RemoveSubCommand
import gg.solmevan.displays.commands.sub.RotateSubCommand
import gg.solmevan.displays.commands.sub.SaveSubCommand
import gg.solmevan.displays.commands.sub.SelectSubCommand
import gg.solmevan.displays.commands.sub.SetBlockSubCommand
import gg.solmevan.displays.commands.sub.SetItemSubCommand
import gg.solmevan.displays.commands.sub.SetLocationSubCommand
import gg.solmevan.displays.commands.sub.SizeSubCommand
import gg.solmevan.displays.commands.sub.SkinSubCommand
import gg.solmevan.displays.commands.sub.SoundSubCommand
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import gg.solmevan.displays.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import gg.solmevan.displays.managers.ConfigManager
import gg.solmevan.displays.managers.FormatManager
import gg.solmevan.displays.models.BiteItem
import gg.solmevan.displays.models.BiteText
import gg.solmevan.displays.models.BiteType
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class DisplaysCommand : BaseCommand("bitedisplays", aliases = listOf("bd")) {

    /**
     * Keyed by each subcommand's name. associateBy keeps only the last entry for a duplicate name,
     * so names must be unique. Each ToggleSubCommand binds a boolean setter to one display type;
     * for example, "bouncing" only sets BiteItem.bouncing.
     */
    private val subCommands: Map<String, SubCommand> = listOf(
        CreateSubCommand(),
        NameSubCommand(),
        SetBlockSubCommand(),
        SetItemSubCommand(),
        DescriptionSubCommand(),
        AddLineSubCommand(),
        EditLineSubCommand(),
        DeleteLineSubCommand(),
        SkinSubCommand(),
        EquipmentSubCommand(),
        SizeSubCommand(),
        RotateSubCommand(),
        GlowSubCommand(),
        BackgroundSubCommand(),
        ToggleSubCommand("shadow", BiteType.TEXT) { text: BiteText, on -> text.shadow = on },
        ToggleSubCommand("billboard", BiteType.TEXT) { text: BiteText, on -> text.billboard = on },
        ToggleSubCommand("bouncing", BiteType.ITEM) { item: BiteItem, on -> item.bouncing = on },
        CommandSubCommand(),
        SoundSubCommand(),
        SelectSubCommand(),
        MoveHereSubCommand(),
        SetLocationSubCommand(),
        RemoveSubCommand(),
        InfoSubCommand(),
        ListSubCommand(),
        SaveSubCommand(),
        ReloadSubCommand(),
    ).associateBy { it.name }

    /**
     * The permission is set on the Command itself so the server knows it. execute still checks the
     * same node explicitly.
     */
    init { permission = Permissions.USE }

    /**
     * This is recomputed on every access. It holds the edit subcommands, which sendTypeHelp lists
     * per type.
     */
    private val editCommands get() = subCommands.values.filterIsInstance<EditSubCommand<*>>()

    /**
     * It always returns true, so Bukkit never prints the usage string. Every failure is reported
     * through an errors.* message instead.
     */
    override fun execute(sender: CommandSender, label: String, args: Array<String>): Boolean {
        if (!sender.hasPermission(Permissions.USE)) {
            error(sender, "no-permission"); return true
        }

        // Lowercasing makes subcommand names case-insensitive. No argument, or "help", shows help,
        // and an optional second argument selects a display type.
        val subName = args.firstOrNull()?.lowercase()
        if (subName == null || subName == "help") {
            sendHelp(sender, label, args.getOrNull(1))
            return true
        }

        val subCommand = subCommands[subName]
        // Checks run in order: unknown name, player-only, then permission. The subcommand receives
        // the arguments without its own name, so "/bd name foo" passes ["foo"].
        when {
            subCommand == null -> error(sender, "unknown-command")
            subCommand.playerOnly && sender !is Player -> error(sender, "players-only")
            !sender.hasPermission(subCommand.permission) -> error(sender, "no-permission")
            else -> subCommand.execute(sender, label, args.drop(1))
        }
        return true
    }

    override fun tabComplete(sender: CommandSender, alias: String, args: Array<String>): List<String> {
        if (!sender.hasPermission(Permissions.USE)) return emptyList()

        // For the first word, the list is "help" plus every allowed subcommand name. Edit
        // subcommands are filtered by isSuggestedTo rather than isAvailableTo. Prefix matching
        // ignores case, so "SH" matches "shadow".
        if (args.size <= 1) {
            val prefix = args.firstOrNull().orEmpty()
            val names = buildList {
                add("help")
                addAll(subCommands.values
                    .filter { if (it is EditSubCommand<*>) it.isSuggestedTo(sender) else it.isAvailableTo(sender) }
                    .map { it.name })
            }
            return names.filter { it.startsWith(prefix, ignoreCase = true) }
        }

        // Only the word right after "help" is completed, using the type keys the sender can use.
        // Further words complete to nothing.
        if (args[0].equals("help", ignoreCase = true)) {
            if (args.size != 2) return emptyList()
            return helpTypes(sender).map { it.key }.filter { it.startsWith(args[1], ignoreCase = true) }
        }

        // Unknown or unavailable subcommands complete to nothing. Otherwise the remaining
        // arguments go to the subcommand.
        val command = subCommands[args[0].lowercase()] ?: return emptyList()
        if (!command.isAvailableTo(sender)) return emptyList()
        return command.tabComplete(sender, args.drop(1))
    }

    private fun helpTypes(sender: CommandSender): List<BiteType> =
        BiteType.entries.filter { SubCommand.canUse(sender, it) }

    /**
     * A type key switches to per-type help. Otherwise it sends the header, one line per available
     * non-edit subcommand, and the "types" line only when some edit subcommand is available.
     */
    private fun sendHelp(sender: CommandSender, label: String, typeKey: String?) {
        val labelPlaceholder = Placeholder.unparsed("label", label)

        if (typeKey != null) {
            sendTypeHelp(sender, labelPlaceholder, typeKey)
            return
        }

        send(sender, "header", labelPlaceholder)
        subCommands.values
            .filter { it !is EditSubCommand<*> && it.isAvailableTo(sender) }
            .forEach { send(sender, it.name, labelPlaceholder) }
        if (editCommands.any { it.isAvailableTo(sender) }) send(sender, "types", labelPlaceholder)
    }

    private fun sendTypeHelp(sender: CommandSender, labelPlaceholder: TagResolver, typeKey: String) {
        // The key is compared after lowercasing. An unmatched key sends errors.usage-help with the
        // label placeholder.
        val type = BiteType.entries.find { it.key == typeKey.lowercase() }

        if (type == null) {
            FormatManager.error(sender, ConfigManager.getMessage("errors.usage-help"), labelPlaceholder)
            return
        }
        // Permission is checked before the enabled setting, so a sender without permission never
        // learns whether the type is disabled.
        if (!sender.hasPermission(Permissions.forType(type))) { error(sender, "no-permission"); return }
        if (!ConfigManager.settings.isEnabled(type)) { error(sender, "feature-disabled"); return }

        // Message keys are built from the type key. For a key k, the lines are help.k-header,
        // help.create-k, one line per edit subcommand covering the type, then help.optional-note.
        send(sender, "${type.key}-header", labelPlaceholder)
        send(sender, "create-${type.key}", labelPlaceholder)
        editCommands
            .filter { type in it.types }
            .forEach { send(sender, it.name, labelPlaceholder) }
        send(sender, "optional-note", labelPlaceholder)
    }

    /**
     * Only "header" or "-header" keys get the prefixed flag. The label is inserted unparsed, so
     * any MiniMessage tags in it are shown as literal text.
     */
    private fun send(sender: CommandSender, key: String, labelPlaceholder: TagResolver) {
        val prefixed = key == "header" || key.endsWith("-header")
        FormatManager.send(
            sender, ConfigManager.getMessage("help.$key"),
            prefixed, labelPlaceholder
        )
    }

    /**
     * Looks up errors.<key> and sends it without placeholders.
     */
    private fun error(sender: CommandSender, key: String) =
        FormatManager.error(sender, ConfigManager.getMessage("errors.$key"))
}
