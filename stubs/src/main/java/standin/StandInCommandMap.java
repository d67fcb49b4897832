/*
 * Stand-in for the Paper/Spigot server: the command map, which registers commands by name,
 * alias and "prefix:name", runs command lines and completes their last word.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public class StandInCommandMap implements CommandMap {
    private final Map<String, Command> known = new ConcurrentHashMap<>();

    @Override public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        String name = command.getName().toLowerCase(Locale.ROOT);
        // The prefixed labels are always taken; a plain label already held stays with its owner.
        boolean plain = known.putIfAbsent(name, command) == null;
        known.put(prefix + ":" + name, command);
        for (String alias : command.getAliases()) {
            String label = alias.toLowerCase(Locale.ROOT);
            known.putIfAbsent(label, command);
            known.put(prefix + ":" + label, command);
        }
        command.register(this);
        return plain;
    }

    @Override public Command getCommand(String name) { return known.get(name.toLowerCase(Locale.ROOT)); }

    /** Every registered label, prefixed ones included, mapped to its command; as on the real servers, on this class and not on the interface. */
    public Map<String, Command> getKnownCommands() { return known; }

    /** False when no command has the line's first word as a label. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" ", -1);
        Command command = getCommand(words[0]);
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** Completes the line's last word; a trailing space starts a new, empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        if (words.length == 1) {
            List<String> labels = new ArrayList<>();
            known.forEach((label, command) -> { if (label.startsWith(words[0].toLowerCase(Locale.ROOT))) labels.add(label); });
            labels.sort(null);
            return labels;
        }
        Command command = getCommand(words[0]);
        if (command == null) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
