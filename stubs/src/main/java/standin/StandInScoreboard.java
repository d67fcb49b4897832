/*
 * Stand-in for the Paper/Spigot server: the scoreboard manager with one main scoreboard and its
 * teams.
 */
package standin;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.ChatColor;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class StandInScoreboard implements ScoreboardManager, Scoreboard {
    private final Map<String, Team> teams = new ConcurrentHashMap<>();

    @Override public Scoreboard getMainScoreboard() { return this; }

    @Override public Team getTeam(String name) { return teams.get(name); }

    @Override public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " already exists");
        Team team = new StandInTeam(name);
        teams.put(name, team);
        return team;
    }

    /** The team an entry belongs to, or null. */
    public Team teamOf(String entry) {
        return teams.values().stream().filter(t -> t.getEntries().contains(entry)).findFirst().orElse(null);
    }

    private final class StandInTeam implements Team {
        private final String name;
        private final Set<String> entries = ConcurrentHashMap.newKeySet();
        private ChatColor color = ChatColor.WHITE;

        StandInTeam(String name) { this.name = name; }

        @Override public ChatColor getColor() { return color; }
        @Override public void setColor(ChatColor color) { this.color = color; }
        /** An entry is in one team at a time, as on a real scoreboard. */
        @Override public void addEntry(String entry) {
            teams.values().forEach(t -> t.getEntries().remove(entry));
            entries.add(entry);
        }
        @Override public Set<String> getEntries() { return entries; }
        @Override public void unregister() { teams.remove(name); }
        @Override public String toString() { return name + "(" + color.name().toLowerCase() + ")"; }
    }
}
