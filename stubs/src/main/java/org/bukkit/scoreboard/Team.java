/* Stand-in for the Paper/Spigot server API: a scoreboard team, whose colour tints its members' glow. */
package org.bukkit.scoreboard;

import java.util.Set;
import org.bukkit.ChatColor;

public interface Team {
    ChatColor getColor();
    void setColor(ChatColor color);
    void addEntry(String entry);
    Set<String> getEntries();
    void unregister();
}
