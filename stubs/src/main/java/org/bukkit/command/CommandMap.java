/* Stand-in for the Paper/Spigot server API: the server's table of commands. */
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
    /** Registers under the name and aliases, and under "prefix:name"; false when the plain name was taken. */
    boolean register(String fallbackPrefix, Command command);
    Command getCommand(String name);
    boolean dispatch(CommandSender sender, String line);
    List<String> tabComplete(CommandSender sender, String line);
}
