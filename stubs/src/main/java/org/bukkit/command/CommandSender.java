/* Stand-in for the Paper/Spigot server API: whoever runs a command. */
package org.bukkit.command;

public interface CommandSender {
    String getName();
    void sendMessage(String message);
    boolean hasPermission(String permission);
}
