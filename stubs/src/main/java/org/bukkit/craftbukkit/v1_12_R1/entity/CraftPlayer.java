// Stand-in for the server's API (CraftBukkit v1_12_R1): a player, with drivers for what a client does.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.net.InetSocketAddress;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.PacketPlayInChat;
import net.minecraft.server.v1_12_R1.PacketPlayInPosition;
import net.minecraft.server.v1_12_R1.PacketPlayInPositionLook;
import net.minecraft.server.v1_12_R1.PacketPlayOutChat;
import net.minecraft.server.v1_12_R1.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.util.CraftChatMessage;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;

public class CraftPlayer extends CraftEntity implements Player {
    private final CraftServer server;
    private final String name;
    private final Inventory inventory = new Inventory(this, 36);
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile EntityPlayer handle;
    private volatile InetSocketAddress address;
    private volatile boolean op;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile String displayName;
    private volatile String listName;
    private volatile double health = 20;

    public CraftPlayer(CraftServer server, UUID uuid, String name) {
        super(EntityType.PLAYER, uuid);
        this.server = server;
        this.name = name;
        this.displayName = name;
        this.listName = name;
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    /** Stand-in, used by CraftServer.join: opens a new connection; a first join starts at spawn. */
    public void connect(InetSocketAddress address) {
        this.address = address;
        handle = new EntityPlayer(this);
        new PlayerConnection(handle);
        if (getLocation() == null) setLocation(Bukkit.getWorld("world").getSpawnLocation());
    }

    /** Driver: the player leaves (PlayerQuitEvent). */
    public void quit() {
        server.quit(this, "Disconnected");
    }

    /** Driver: the client sends a chat line or, starting with "/", a command. */
    public void chat(String message) {
        handle.playerConnection.receive(new PacketPlayInChat(message));
    }

    /** Driver: the client sends its new position and look. */
    public void move(Location to) {
        handle.playerConnection.receive(new PacketPlayInPositionLook(to.getX(), to.getY(), to.getZ(), to.getYaw(), to.getPitch()));
    }

    /** Driver: a dead player respawns (PlayerRespawnEvent) at the spawn of "world". */
    public void respawn() {
        PlayerRespawnEvent event = call(new PlayerRespawnEvent(this, Bukkit.getWorld("world").getSpawnLocation()));
        health = 20;
        dead = false;
        moveTo(event.getRespawnLocation());
    }

    /** Every line this player received (chat packets, kicks), colours stripped; safe to stream while lines arrive. */
    public List<String> getReceived() {
        return received;
    }

    /** The tab list header last received, colours stripped (null if none). */
    public String getPlayerListHeader() {
        return handle == null ? null : handle.playerConnection.header;
    }

    public String getPlayerListFooter() {
        return handle == null ? null : handle.playerConnection.footer;
    }

    /** Called by the connection: a chat line reached the client; printed as {@code [name] text}. */
    public void receive(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }

    /** Called by the connection: a command runs on the main thread, else AsyncPlayerChatEvent here. */
    public void handleChat(String message) {
        if (message.startsWith("/")) {
            server.getServer().sync(() -> Bukkit.dispatchCommand(this, message));
            return;
        }
        Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
        AsyncPlayerChatEvent event = call(new AsyncPlayerChatEvent(this, message, recipients));
        if (event.isCancelled()) return;
        String line = String.format(event.getFormat(), getDisplayName(), event.getMessage());
        for (Player player : event.getRecipients()) player.sendMessage(line);
        Bukkit.getConsoleSender().sendMessage(line);
    }

    /** Called by the connection: PlayerMoveEvent on the main thread; cancelled, the player stays. */
    public void handleMove(PacketPlayInPosition packet) {
        server.getServer().sync(() -> {
            Location from = getLocation();
            if (!isOnline()) return;
            boolean look = packet instanceof PacketPlayInPositionLook;
            Location to = new Location(from.getWorld(), packet.x, packet.y, packet.z,
                    look ? ((PacketPlayInPositionLook) packet).yaw : from.getYaw(),
                    look ? ((PacketPlayInPositionLook) packet).pitch : from.getPitch());
            PlayerMoveEvent event = call(new PlayerMoveEvent(this, from, to));
            if (!event.isCancelled()) moveTo(event.getTo());
        });
    }

    @Override
    public void sendMessage(String message) {
        EntityPlayer h = handle;
        if (h != null) h.playerConnection.sendPacket(new PacketPlayOutChat(CraftChatMessage.fromString(message)));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOnline() {
        return server.getOnlinePlayers().contains(this);
    }

    /** Prints {@code [name] kicked: reason}, then the player quits. */
    @Override
    public void kickPlayer(String message) {
        server.getServer().sync(() -> {
            if (!isOnline()) return;
            receive("kicked: " + ChatColor.stripColor(message));
            server.quit(this, message);
        });
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, TeleportCause.PLUGIN);
    }

    /** Fires PlayerTeleportEvent; unless cancelled, leaves the vehicle and moves. */
    @Override
    public boolean teleport(Location location, TeleportCause cause) {
        PlayerTeleportEvent event = call(new PlayerTeleportEvent(this, getLocation(), location.clone(), cause));
        if (event.isCancelled()) return false;
        dismount(true);
        moveTo(event.getTo());
        return true;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null ? this.name : name;
    }

    @Override
    public String getPlayerListName() {
        return listName;
    }

    @Override
    public void setPlayerListName(String name) {
        listName = name == null ? this.name : name;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    @Override
    public double getHealth() {
        return health;
    }

    /** 0 kills: PlayerDeathEvent, whose message (unless null) goes to everyone online. */
    @Override
    public void setHealth(double health) {
        this.health = health;
        if (health > 0 || dead) return;
        dead = true;
        server.broadcastMessage(call(new PlayerDeathEvent(this, name + " died")).getDeathMessage());
    }
}
