// Stand-in for the server's API (CraftBukkit v1_12_R1): the server, its players, worlds and commands.
package org.bukkit.craftbukkit.v1_12_R1;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.minecraft.server.v1_12_R1.MinecraftServer;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Holds the server's state in memory: every player seen and those online, three fixed worlds,
 * recipes by key, one command map, plug-in manager and scheduler; joins and quits run on the
 * MinecraftServer main thread through sync and fire PlayerJoinEvent and PlayerQuitEvent through
 * the plug-in manager.
 */
public class CraftServer {
    private final MinecraftServer console = MinecraftServer.getServer();
    private final Logger logger = Logger.getLogger("Minecraft");
    /** Every player the server has seen, by UUID. */
    private final Map<UUID, CraftPlayer> players = new ConcurrentHashMap<>();
    private final List<CraftPlayer> online = new CopyOnWriteArrayList<>();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new ConcurrentHashMap<>();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender();

    public CraftServer() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.WARNING ? "WARN" : record.getLevel().getName();
                String time = new SimpleDateFormat("HH:mm:ss").format(new Date(record.getMillis()));
                System.out.println("[" + time + " " + level + "] [Server] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // The worlds are always these three, made here in the constructor, whereas CraftBukkit
        // loads its worlds from disk.
        for (String name : new String[] {"world", "world_nether", "world_the_end"}) worlds.add(new World(name));
        // Only op and deop are registered, each under minecraft:name and plain name, while the
        // real server registers the full set of vanilla commands.
        commandMap.register("minecraft", opCommand("op", true));
        commandMap.register("minecraft", opCommand("deop", false));
    }

    public MinecraftServer getServer() {
        return console;
    }

    public String getVersion() {
        // A fixed string, whereas CraftBukkit's version string comes from the running build.
        return "stand-in (MC: 1.12.2)";
    }

    public Logger getLogger() {
        return logger;
    }

    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<World> getWorlds() {
        return Collections.unmodifiableList(worlds);
    }

    public World getWorld(String name) {
        for (World world : worlds) if (world.getName().equals(name)) return world;
        return null;
    }

    /** Online players in join order (a snapshot when iterated). */
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    public Player getPlayerExact(String name) {
        for (CraftPlayer player : online) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** The online player of that name, else the one whose name starts with it most closely. */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String prefix = name.toLowerCase(Locale.ROOT);
        for (CraftPlayer player : online) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(prefix)
                    && (found == null || player.getName().length() < found.getName().length())) found = player;
        }
        return found;
    }

    public Player getPlayer(UUID uuid) {
        CraftPlayer player = players.get(uuid);
        return player != null && online.contains(player) ? player : null;
    }

    /** A player the server knows by that name, else a new one with the offline-mode UUID. */
    public OfflinePlayer getOfflinePlayer(String name) {
        for (CraftPlayer player : players.values()) if (player.getName().equalsIgnoreCase(name)) return player;
        return players.computeIfAbsent(offlineUUID(name), uuid -> new CraftPlayer(this, uuid, name));
    }

    public Set<OfflinePlayer> getOperators() {
        Set<OfflinePlayer> ops = new HashSet<>();
        for (CraftPlayer player : players.values()) if (player.isOp()) ops.add(player);
        return ops;
    }

    /** A second recipe under the same key throws IllegalStateException, as the 1.12 server does. */
    public boolean addRecipe(ShapedRecipe recipe) {
        if (recipes.putIfAbsent(recipe.getKey(), recipe) != null) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.getKey());
        }
        return true;
    }

    /** Sends the message to every online player and the console; null sends nothing. */
    public void broadcastMessage(String message) {
        // Returns nothing, whereas Bukkit's broadcastMessage returns the number of recipients.
        if (message == null) return;
        for (CraftPlayer player : online) player.sendMessage(message);
        consoleSender.sendMessage(message);
    }

    /** Driver: a player joins from 127.0.0.1 (random port). */
    public CraftPlayer join(String name) {
        return join(name, new InetSocketAddress("127.0.0.1", 1024 + (int) (Math.random() * 60000)));
    }

    /** Driver (on the main thread): the player joins; a rejoin reuses the same CraftPlayer. */
    public CraftPlayer join(String name, InetSocketAddress address) {
        return console.sync(() -> {
            CraftPlayer player = players.computeIfAbsent(offlineUUID(name), uuid -> new CraftPlayer(this, uuid, name));
            if (online.contains(player)) return player;
            player.connect(address);
            online.add(player);
            player.getWorld().entities.add(player);
            player.getChunk();
            logger.info(name + "[/" + address.getAddress().getHostAddress() + ":" + address.getPort() + "] logged in");
            broadcastMessage(call(new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game")).getJoinMessage());
            return player;
        });
    }

    /** The player leaves (PlayerQuitEvent, on the main thread); its connection closes. */
    public void quit(CraftPlayer player, String reason) {
        console.sync(() -> {
            if (!online.contains(player)) return;
            PlayerQuitEvent event = call(new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game"));
            online.remove(player);
            player.leaveVehicle();
            player.getWorld().entities.remove(player);
            player.getHandle().playerConnection.closed = true;
            logger.info(player.getName() + " lost connection: " + ChatColor.stripColor(reason));
            broadcastMessage(event.getQuitMessage());
        });
    }

    private static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private <T extends Event> T call(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    private Command opCommand(String name, boolean op) {
        Command command = new Command(name) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (args.length < 1) {
                    sender.sendMessage(ChatColor.RED + "Usage: /" + name + " <player>");
                    return false;
                }
                getOfflinePlayer(args[0]).setOp(op);
                sender.sendMessage((op ? "Opped " : "De-opped ") + args[0]);
                return true;
            }
        };
        command.setPermission("minecraft.command." + name);
        return command;
    }
}
