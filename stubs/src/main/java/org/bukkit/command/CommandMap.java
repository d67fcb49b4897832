/* Stand-in for the Paper/Spigot server API: the server's table of commands. */
package org.bukkit.command;

public interface CommandMap {
    /** Registers under the name and aliases, and under "prefix:name"; false when the plain name was taken. */
    boolean register(String fallbackPrefix, Command command);
    Command getCommand(String name);
}
