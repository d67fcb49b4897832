/* Stand-in for the Paper/Spigot server API: static access to the running server. */
package org.bukkit;

import java.util.Collection;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** Forwards every call to the one server set by the host. */
public final class Bukkit {
    /**
     * setServer replaces this at any time, unlike Bukkit, which throws once a server is set.
     */
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    /** Set by the host before it loads plug-ins. */
    public static void setServer(Server value) { server = value; }
    public static String getName() { return server.getName(); }
    public static String getVersion() { return server.getVersion(); }
    public static boolean getOnlineMode() { return server.getOnlineMode(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return server.createInventory(holder, size, title); }
    /** Paper's profile look-up. */
    public static com.destroystokyo.paper.profile.PlayerProfile createProfile(String name) { return server.createProfile(name); }
    /** Spigot's profile look-up. */
    public static org.bukkit.profile.PlayerProfile createPlayerProfile(String name) { return server.createPlayerProfile(name); }
}
