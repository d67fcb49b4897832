/*
 * Stand-in for the Paper/Spigot server: a connected player. What the player is sent (chat,
 * clickable components, sounds, plugin messages, opened inventories) is printed with their name.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class StandInPlayer extends StandInEntity {
    private final String name;
    final Set<String> permissions = ConcurrentHashMap.newKeySet();
    /**
     * Only 36 slots, without the four armour slots and the off-hand slot a server's player
     * inventory adds to make 41.
     */
    final StandInInventory inventory = new StandInInventory(36, "Inventory");
    boolean op;
    /** The window the player has open, or null. */
    InventoryView view;

    StandInPlayer(StandInServer server, String name, Location location) {
        // The offline-mode id, so a player who joins again is the same player, as on a server.
        super(server, Player.class, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    private void say(String text) { server.out("[" + name + "] " + text); }

    public String getName() { return name; }
    public void sendMessage(String message) { say(message); }
    /** Ops have every permission; others only those given to them. */
    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    public Location getEyeLocation() {
        Location eye = getLocation();
        // A fixed 1.62 above the feet, where a server uses the current eye height, which sneaking
        // and scale change.
        eye.setY(eye.getY() + 1.62);
        return eye;
    }
    public PlayerInventory getInventory() { return inventory; }

    public boolean performCommand(String command) {
        say("runs /" + command);
        return server.dispatchCommand(proxy(), command);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        say("hears sound " + sound + " at " + location + " (volume " + volume + ", pitch " + pitch + ")");
    }

    /** Refused on a channel the plug-in never registered, as a server does. */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " hasn't registered the outgoing channel " + channel);
        }
        StringBuilder text = new StringBuilder("gets plugin message on " + channel + " (" + message.length + " bytes)");
        if (channel.equals("BungeeCord")) {
            List<String> strings = new ArrayList<>();
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
                while (in.available() > 0) strings.add(in.readUTF());
            } catch (IOException e) {
                strings.add("<unreadable>");
            }
            text.append(": ").append(String.join(" ", strings));
        }
        say(text.toString());
    }

    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override public void sendMessage(BaseComponent... components) {
                say(BaseComponent.toLegacyText(components));
                for (BaseComponent part : components) {
                    if (part.getClickEvent() == null) continue;
                    StringBuilder hover = new StringBuilder();
                    if (part.getHoverEvent() != null) {
                        for (Content content : part.getHoverEvent().getContents()) {
                            Object value = content instanceof Text t ? t.getValue() : null;
                            hover.append(value instanceof BaseComponent[] parts ? BaseComponent.toLegacyText(parts) : String.valueOf(value));
                        }
                    }
                    say("  button \"" + part.toLegacyText() + "\" " + part.getClickEvent().getAction().name().toLowerCase()
                        + " \"" + part.getClickEvent().getValue() + "\" hover \"" + hover + "\"");
                }
            }
        };
    }

    public InventoryView openInventory(Inventory top) {
        // No open event is fired and a window already open is replaced without its close event,
        // both of which a server fires.
        view = new StandInInventory.View(top, inventory, ((StandInInventory) top).title);
        say("opens inventory \"" + view.getTitle() + "\" (" + top.getSize() + " slots)");
        return view;
    }

    /** Closes the open window, if any, with the close event a server fires. */
    public void closeInventory() {
        InventoryView closed = view;
        if (closed == null) return;
        view = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(proxy(), closed.getTopInventory()));
        server.out(name + " closed \"" + closed.getTitle() + "\"");
    }

    Player proxy() { return (Player) proxy; }
}
