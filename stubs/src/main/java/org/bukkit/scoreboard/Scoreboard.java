/* Stand-in for the Paper/Spigot server API: a scoreboard and its teams. */
package org.bukkit.scoreboard;

public interface Scoreboard {
    Team getTeam(String name);
    Team registerNewTeam(String name);
}
