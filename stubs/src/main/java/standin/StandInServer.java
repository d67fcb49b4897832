/*
 * Stand-in for the Paper/Spigot server: the host program. It loads plug-in jars as a server does
 * (plugin.yml, main class, onLoad, onEnable; onDisable at stop), ticks 20 times a second on its
 * main thread, and takes console lines between ticks: server commands, or host actions that play
 * the part of players and of the world (join, click, chunk and world loading, ...). Everything
 * sent to players and the console is printed. It is no game server: nothing moves, falls or
 * renders.
 */
package standin;

import com.destroystokyo.paper.profile.ProfileProperty;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import io.papermc.paper.datacomponent.item.ResolvableProfile;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;

/** One running stand-in server; Bukkit's static calls reach the newest one. */
public class StandInServer implements Server {
    /** The sound registry's keys, all in the minecraft namespace. */
    private static final List<String> SOUNDS = List.of("block.note_block.pling", "block.note_block.bell",
        "entity.experience_orb.pickup", "entity.player.levelup", "entity.villager.yes", "ui.button.click");
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
        .character('\u00a7').hexColors().useUnusualXRepeatedCharacterHexFormat().build();
    private static volatile StandInServer current;

    private final File folder;
    private final boolean spigot;
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInCommandMap commandMap = new StandInCommandMap();
    final StandInScoreboard scoreboard = new StandInScoreboard();
    private final Map<String, StandInWorld> worlds = new ConcurrentHashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    /** Textures of every player who has joined, by lowercased name. */
    private final Map<String, ProfileProperty> seen = new ConcurrentHashMap<>();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();
    /** Everything printed, in order; tests read what a step printed from here. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(String message) { out(message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };
    private int commandSyncs;
    private volatile boolean running = true;

    /** folder: the working folder, holding plugins/; spigot: hide the Paper-only API from plug-ins. */
    public StandInServer(File folder, boolean spigot) {
        this.folder = folder;
        this.spigot = spigot;
        current = this;
        Bukkit.setServer(this);
        ConfigurationSerialization.registerClass(StandInProfile.class, "PlayerProfile");
        installLogHandler();
        // Startup makes only this one world, named "world"; a Paper or Spigot server by default
        // also loads a nether and an end world.
        worlds.put("world", new StandInWorld(this, "world"));
    }

    static StandInServer instance() { return current; }

    public static void main(String[] args) throws Exception {
        boolean spigot = Arrays.asList(args).contains("--spigot");
        List<File> jars = new ArrayList<>();
        for (String arg : args) if (!arg.startsWith("--")) jars.add(new File(arg));
        File folder = new File(System.getProperty("user.dir"));
        if (jars.isEmpty()) {
            File[] found = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
            if (found != null) jars.addAll(Arrays.asList(found));
        }
        StandInServer server = new StandInServer(folder, spigot);
        server.start(jars);
        server.runConsole(System.in);
    }

    // region Plug-ins

    /** Loads every jar (onLoad), then enables them all, as a server does at startup. */
    public void start(List<File> jars) throws IOException {
        out("Starting the stand-in server (" + (spigot ? "Spigot" : "Paper") + " API) in " + folder.getAbsolutePath());
        File bStats = new File(folder, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            // No run of the stand-in sends metrics out.
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        Map<PluginDescriptionFile, File> waiting = new LinkedHashMap<>();
        for (File jar : jars) {
            try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
                waiting.put(new PluginDescriptionFile(in), jar);
            }
        }
        // A plug-in loads, and so enables, after those here that it depends or soft-depends on; a cycle goes in given order.
        while (!waiting.isEmpty()) {
            Set<String> pending = waiting.keySet().stream().map(PluginDescriptionFile::getName).collect(Collectors.toSet());
            // Only names still waiting in this map hold a plug-in back, so a depend on a plug-in
            // that no given jar provides is passed over and the plug-in loads anyway; a real
            // server refuses to load a plug-in whose hard dependency is missing.
            PluginDescriptionFile next = waiting.keySet().stream()
                .filter(d -> d.getDepend().stream().noneMatch(pending::contains) && d.getSoftDepend().stream().noneMatch(pending::contains))
                .findFirst().orElse(waiting.keySet().iterator().next());
            load(waiting.remove(next), next);
        }
        // Every plug-in is enabled here, after all of them have loaded, with no regard to the load
        // setting in plugin.yml; a real server enables plug-ins marked load: STARTUP before the
        // worlds load and the rest after.
        for (JavaPlugin plugin : plugins) enable(plugin);
    }

    private void load(File jar, PluginDescriptionFile description) throws IOException {
        String main = description.getMain();
        String ownPackage = main.substring(0, main.lastIndexOf('.') + 1);
        PluginClassLoader loader = new PluginClassLoader(jar.toURI().toURL(), getClass().getClassLoader(), ownPackage, spigot, loaders);
        loaders.add(loader);
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
            out("Loading " + description.getName() + " " + description.getVersion());
            plugin.onLoad();
            plugins.add(plugin);
        } catch (ReflectiveOperationException e) {
            throw new IOException("Couldn't load " + main + " from " + jar, e);
        }
    }

    private void enable(JavaPlugin plugin) {
        out("Enabling " + plugin.getName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            // As on a server: the error is logged and the plug-in disabled again.
            Logger.getLogger("Server").log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            disable(plugin);
        }
    }

    private void disable(JavaPlugin plugin) {
        out("Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    /** The loaded plug-in of that name, or null. */
    public JavaPlugin plugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** Disables the plug-ins, newest first, and stops the async worker. */
    public void stop() {
        if (!running) return;
        running = false;
        for (int i = plugins.size() - 1; i >= 0; i--) if (plugins.get(i).isEnabled()) disable(plugins.get(i));
        scheduler.shutdown();
        out("Stopped.");
    }

    // endregion

    // region Console

    /** Reads console lines on their own thread and handles them on this one, between ticks. */
    public void runConsole(InputStream input) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = new String("end of input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                out("Console input failed: " + e.getMessage());
            }
            lines.add(end);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        while (running) {
            long next = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(50);
            tick();
            for (String line; running && (line = lines.poll()) != null; ) {
                if (line == end) stop(); else { out("> " + line); handle(line); }
            }
            long left = next - System.nanoTime();
            if (left > 0) TimeUnit.NANOSECONDS.sleep(left);
        }
    }

    /** One tick of the main thread. */
    public void tick() { scheduler.tick(); }

    /** Handles one console line and returns what it printed. */
    public List<String> handle(String line) {
        int start = log.size();
        try {
            run(line.stripLeading());
        } catch (RuntimeException e) {
            out("error: " + e.getMessage());
        }
        return new ArrayList<>(log.subList(start, log.size()));
    }

    private void run(String line) {
        String[] w = line.trim().split("\\s+");
        // What follows the first two words, as typed: a command line, trailing space included.
        String rest = w.length > 2 ? line.split("\\s+", 3)[2] : "";
        switch (w[0]) {
            case "" -> { }
            case "join" -> join(w[1]);
            case "quit" -> {
                StandInPlayer player = player(w[1]);
                pluginManager.callEvent(new PlayerQuitEvent(player.proxy()));
                players.remove(player.getName().toLowerCase(Locale.ROOT));
                player.remove();
                out(player.getName() + " left the game");
            }
            case "op" -> { player(w[1]).op = true; out("Made " + w[1] + " a server operator"); }
            case "perm" -> { player(w[1]).permissions.add(w[2]); out("Gave " + w[1] + " " + w[2]); }
            case "tp" -> teleport(player(w[1]), Arrays.copyOfRange(w, 2, w.length));
            case "hold" -> {
                Material material = w[2].equalsIgnoreCase("empty") ? Material.AIR : material(w[2]);
                player(w[1]).inventory.setItemInMainHand(new ItemStack(material));
                out(w[1] + " holds " + material.name().toLowerCase(Locale.ROOT));
            }
            case "as" -> player(w[1]).performCommand(rest);
            case "tab" -> {
                CommandSender sender = w[1].equalsIgnoreCase("console") ? console : player(w[1]).proxy();
                out("completions: " + commandMap.tabComplete(sender, rest));
            }
            case "click" -> {
                Entity target = entity(w[2]);
                EquipmentSlot hand = w.length > 3 && w[3].equals("off") ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
                report("click on " + target, new PlayerInteractEntityEvent(player(w[1]).proxy(), target, hand));
            }
            case "damage" -> report("damage to " + entity(w[1]), new EntityDamageEvent(entity(w[1])));
            case "burn" -> report("fire on " + entity(w[1]), new EntityCombustEvent(entity(w[1])));
            case "entities" -> entities().forEach(e -> out(state(e).describe()));
            case "inv" -> inventory(player(w[1]), w);
            case "chunk" -> {
                StandInWorld world = world(w[1]);
                int x = Integer.parseInt(w[2]), z = Integer.parseInt(w[3]);
                if (w[4].equals("load")) loadChunk(world, x, z); else unloadChunk(world, x, z);
            }
            case "world" -> {
                if (w[2].equals("load")) loadWorld(w[1]); else unloadWorld(world(w[1]));
            }
            case "wait" -> waitTicks(Integer.parseInt(w[1]));
            case "stop" -> stop();
            default -> dispatchCommand(console, line);
        }
    }

    /** Lets the given number of ticks pass, in real time, so async work can finish meanwhile. */
    public void waitTicks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
            tick();
        }
    }

    private void report(String what, Event event) {
        pluginManager.callEvent(event);
        out(what + ": " + (((Cancellable) event).isCancelled() ? "cancelled" : "went ahead"));
    }

    /** A player joins at the spawn of the first world, carrying textures made from their name. */
    public Player join(String name) {
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) throw new IllegalArgumentException(name + " is already online");
        StandInWorld world = worlds.get("world");
        StandInPlayer player = new StandInPlayer(this, name, new Location(world, 0.5, 64, 0.5));
        player.create();
        world.entities.add(player.proxy);
        players.put(name.toLowerCase(Locale.ROOT), player);
        String json = "{\"profileName\":\"" + name + "\",\"textures\":{\"SKIN\":{\"url\":\"standin:skin/" + name + "\"}}}";
        Base64.Encoder base64 = Base64.getEncoder();
        seen.put(name.toLowerCase(Locale.ROOT), new ProfileProperty("textures",
            base64.encodeToString(json.getBytes(StandardCharsets.UTF_8)),
            base64.encodeToString(("standin-signature:" + name).getBytes(StandardCharsets.UTF_8))));
        out(name + " joined the game");
        return player.proxy();
    }

    ProfileProperty texturesOf(String name) { return seen.get(name.toLowerCase(Locale.ROOT)); }

    private void teleport(StandInPlayer player, String[] a) {
        double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]), z = Double.parseDouble(a[2]);
        Location from = player.getLocation();
        float yaw = a.length >= 5 ? Float.parseFloat(a[3]) : from.getYaw();
        float pitch = a.length >= 5 ? Float.parseFloat(a[4]) : from.getPitch();
        StandInWorld world = a.length == 4 || a.length == 6 ? world(a[a.length - 1]) : (StandInWorld) from.getWorld();
        Location to = new Location(world, x, y, z, yaw, pitch);
        loadChunk(world, to.getBlockX() >> 4, to.getBlockZ() >> 4);
        player.teleport(to);
        out(player.getName() + " is at " + to);
    }

    private void inventory(StandInPlayer player, String[] w) {
        var view = player.view;
        if (view == null) throw new IllegalArgumentException(player.getName() + " has no inventory open");
        Inventory top = view.getTopInventory();
        switch (w.length > 2 ? w[2] : "") {
            case "" -> {
                out(player.getName() + " has \"" + view.getTitle() + "\" open:");
                for (int slot = 0; slot < top.getSize(); slot++) {
                    if (top.getItem(slot) != null) out("  " + slot + ": " + top.getItem(slot));
                }
            }
            case "set" -> {
                int slot = Integer.parseInt(w[3]);
                Inventory clicked = slot < top.getSize() ? top : view.getBottomInventory();
                InventoryClickEvent event = new InventoryClickEvent(view, player.proxy(), clicked, slot);
                report("click on slot " + slot, event);
                if (!event.isCancelled()) clicked.setItem(slot < top.getSize() ? slot : slot - top.getSize(), item(w[4]));
            }
            case "drag" -> {
                Set<Integer> slots = new java.util.TreeSet<>();
                for (String s : w[3].split(",")) slots.add(Integer.parseInt(s));
                InventoryDragEvent event = new InventoryDragEvent(player.proxy(), slots);
                report("drag over slots " + slots, event);
                if (!event.isCancelled()) for (int slot : slots) {
                    if (slot < top.getSize()) top.setItem(slot, item(w[4])); else view.getBottomInventory().setItem(slot - top.getSize(), item(w[4]));
                }
            }
            case "close" -> player.closeInventory();
            default -> throw new IllegalArgumentException("inv <player> [set <slot> <material|empty> | drag <slot,...> <material> | close]");
        }
    }

    private static ItemStack item(String name) { return name.equalsIgnoreCase("empty") ? null : new ItemStack(material(name)); }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("Unknown material " + name);
        return material;
    }

    // endregion

    // region Worlds and chunks

    public void loadChunk(StandInWorld world, int x, int z) {
        if (!world.loadedChunks.add(StandInWorld.key(x, z))) return;
        out("chunk " + world.getName() + " " + x + " " + z + " loaded");
        pluginManager.callEvent(new ChunkLoadEvent(world.chunk(x, z)));
    }

    /** Unloading drops the chunk's non-persistent entities, which a server doesn't save. */
    public void unloadChunk(StandInWorld world, int x, int z) {
        if (!world.isChunkLoaded(x, z)) return;
        pluginManager.callEvent(new ChunkUnloadEvent(world.chunk(x, z)));
        world.loadedChunks.remove(StandInWorld.key(x, z));
        for (Entity e : world.entities) {
            Location at = e.getLocation();
            if (!(e instanceof Player) && !e.isPersistent() && at.getBlockX() >> 4 == x && at.getBlockZ() >> 4 == z) e.remove();
        }
        out("chunk " + world.getName() + " " + x + " " + z + " unloaded");
    }

    public void loadWorld(String name) {
        if (worlds.containsKey(name)) throw new IllegalArgumentException("World " + name + " is already loaded");
        StandInWorld world = new StandInWorld(this, name);
        worlds.put(name, world);
        out("world " + name + " loaded");
        pluginManager.callEvent(new WorldLoadEvent(world));
    }

    /** Refused while players are there, or when a handler cancels it. */
    public void unloadWorld(StandInWorld world) {
        // A real server's unloadWorld answers false for a world that still holds players, or for
        // the main world; this host action throws for players instead and lets the main world
        // "world" be unloaded like any other.
        if (world.entities.stream().anyMatch(e -> e instanceof Player)) throw new IllegalArgumentException("Players are in " + world.getName());
        WorldUnloadEvent event = new WorldUnloadEvent(world);
        pluginManager.callEvent(event);
        if (event.isCancelled()) { out("unloading " + world.getName() + " was cancelled"); return; }
        world.entities.forEach(Entity::remove);
        worlds.remove(world.getName());
        out("world " + world.getName() + " unloaded");
    }

    private StandInWorld world(String name) {
        StandInWorld world = worlds.get(name);
        if (world == null) throw new IllegalArgumentException("No world " + name + " is loaded");
        return world;
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException("No player " + name + " is online");
        return player;
    }

    private Entity entity(String uuid) {
        UUID id = UUID.fromString(uuid);
        return worlds.values().stream().flatMap(w -> w.entities.stream()).filter(e -> e.getUniqueId().equals(id))
            .findFirst().orElseThrow(() -> new IllegalArgumentException("No entity " + uuid));
    }

    /** Every live entity that isn't a player. */
    public List<Entity> entities() {
        return worlds.values().stream().flatMap(w -> w.entities.stream()).filter(e -> !(e instanceof Player)).toList();
    }

    /** The state behind an entity, for the console's "entities". */
    static StandInEntity state(Entity entity) { return (StandInEntity) java.lang.reflect.Proxy.getInvocationHandler(entity); }

    // endregion

    // region Output

    void out(String line) {
        log.add(line);
        System.out.println(line);
    }

    /** How "entities" shows a value: components and profiles say which API set them. */
    static String show(Object value) {
        // Line breaks show as \n, so each entity stays on one line.
        if (value instanceof Component c) return "component \"" + LEGACY.serialize(c).replace("\n", "\\n") + "\"";
        if (value instanceof String s) return "\"" + s.replace("\n", "\\n") + "\"";
        if (value instanceof StandInProfile p) return "player-profile textures=" + StandInProfile.textures(p.getProperties());
        if (value instanceof ResolvableProfile p) return "resolvable-profile textures=" + StandInProfile.textures(p.properties());
        if (value instanceof BlockData b) return "block " + b.getMaterial().name().toLowerCase(Locale.ROOT);
        if (value instanceof Enum<?> e) return e.name().toLowerCase(Locale.ROOT);
        if (value instanceof Color || value instanceof ItemStack) return value.toString();
        return String.valueOf(value);
    }

    /** Plug-in and server log records are printed as "[LEVEL] [logger] message". */
    private static void installLogHandler() {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) if (!(h instanceof ServerLog)) root.removeHandler(h);
        if (Arrays.stream(root.getHandlers()).noneMatch(h -> h instanceof ServerLog)) root.addHandler(new ServerLog());
    }

    private static final class ServerLog extends Handler {
        private final SimpleFormatter formatter = new SimpleFormatter();

        @Override public void publish(LogRecord record) {
            StringBuilder line = new StringBuilder("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + formatter.formatMessage(record));
            for (Throwable t = record.getThrown(); t != null; t = t.getCause()) line.append(" | ").append(t);
            StandInServer server = current;
            if (server != null) server.out(line.toString()); else System.out.println(line);
        }
        @Override public void flush() { }
        @Override public void close() { }
    }

    // endregion

    // region Server

    /** What servers expose on their implementation class, outside the API. */
    public StandInCommandMap getCommandMap() { return commandMap; }

    /** Resends the command tree; here, only counted and printed. */
    public void syncCommands() {
        commandSyncs++;
        out("command tree sent to " + players.size() + " players");
    }

    public int commandSyncs() { return commandSyncs; }

    /**
     * A fixed name, where a real server reports the name of its own implementation.
     */
    @Override public String getName() { return "StandIn"; }
    @Override public String getVersion() { return "1.21.10-standin (" + (spigot ? "Spigot" : "Paper") + " API)"; }
    /**
     * Always offline mode, whatever the settings; a real server takes this from the online-mode
     * entry of its server.properties.
     */
    @Override public boolean getOnlineMode() { return false; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return players.values().stream().map(StandInPlayer::proxy).toList(); }
    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public StandInScoreboard getScoreboardManager() { return scoreboard; }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    /**
     * Each call builds a new messenger, though all of them share the one channel set of this
     * server; only outgoing registrations are remembered, keyed by plug-in name and channel, where
     * a server hands out one messenger that also tracks incoming channels and listeners.
     */
    @Override public Messenger getMessenger() {
        return new Messenger() {
            @Override public void registerOutgoingPluginChannel(Plugin plugin, String channel) { channels.add(plugin.getName() + " " + channel); }
            @Override public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return channels.contains(plugin.getName() + " " + channel); }
        };
    }

    /** An unknown command is told to the sender; a failing one is logged, as a server does. */
    @Override public boolean dispatchCommand(CommandSender sender, String line) {
        try {
            if (commandMap.dispatch(sender, line)) return true;
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } catch (RuntimeException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Command /" + line + " failed", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return false;
    }

    /**
     * The holder isn't passed on to the inventory, where a server's inventory returns the holder
     * it was created with from getHolder.
     */
    @Override public Inventory createInventory(InventoryHolder holder, int size, String title) { return new StandInInventory(size, title); }

    @SuppressWarnings("unchecked")
    @Override public <T extends Keyed> Registry<T> getRegistry(Class<T> type) {
        // Only the sound registry exists, holding just the six keys of SOUNDS and built anew on
        // each call; a server has a registry for each keyed type and every sound of the game in
        // it.
        if (type != Sound.class) return null;
        List<Sound> sounds = SOUNDS.stream().<Sound>map(key -> () -> NamespacedKey.minecraft(key)).toList();
        return () -> (java.util.Iterator<T>) sounds.iterator();
    }

    @Override public com.destroystokyo.paper.profile.PlayerProfile createProfile(String name) { return new StandInProfile(null, name); }
    @Override public org.bukkit.profile.PlayerProfile createPlayerProfile(String name) { return new StandInProfile(null, name); }

    // endregion
}
