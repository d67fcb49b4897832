/* Stand-in for the Paper/Spigot server API: a connected player. */
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, CommandSender {
    Location getEyeLocation();
    boolean performCommand(String command);
    void playSound(Location location, String sound, float volume, float pitch);
    void sendPluginMessage(Plugin source, String channel, byte[] message);
    Spigot spigot();

    /** Spigot's extra player calls: component chat. */
    class Spigot {
        public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException(); }
    }
}
