/* Stand-in for the Paper/Spigot server API: the server the plug-ins run in. */
package org.bukkit;

import java.util.Collection;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    String getName();
    String getVersion();
    boolean getOnlineMode();
    Collection<? extends Player> getOnlinePlayers();
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    Messenger getMessenger();
    ScoreboardManager getScoreboardManager();
    World getWorld(String name);
    ConsoleCommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String line);
    Inventory createInventory(InventoryHolder holder, int size, String title);
    <T extends Keyed> Registry<T> getRegistry(Class<T> type);
    /**
     * Only Paper's Server has createProfile, while Spigot's offers createPlayerProfile alone; this
     * stub declares both.
     */
    com.destroystokyo.paper.profile.PlayerProfile createProfile(String name);
    org.bukkit.profile.PlayerProfile createPlayerProfile(String name);
}
