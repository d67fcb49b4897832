/* Stand-in for the Paper/Spigot server API: the server's scoreboards. */
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();
}
