// Stand-in for the server's internals (NMS v1_12_R1): a player's network connection, in memory.
package net.minecraft.server.v1_12_R1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class PlayerConnection {
    /** Every packet received from / sent to a player passes these in order; false drops it. */
    public static final List<BiPredicate<Player, Packet>> RECEIVE_HOOKS = new CopyOnWriteArrayList<>();
    public static final List<BiPredicate<Player, Packet>> SEND_HOOKS = new CopyOnWriteArrayList<>();

    public final EntityPlayer player;
    /** Set when the player disconnects; nothing is sent or handled afterwards. */
    public volatile boolean closed;
    /** The tab list's last header and footer, colours stripped. */
    public volatile String header;
    public volatile String footer;

    public PlayerConnection(EntityPlayer player) {
        this.player = player;
        player.playerConnection = this;
    }

    /** Passes SEND_HOOKS, then delivers: a chat line is printed and kept by the player. */
    public void sendPacket(Packet packet) {
        CraftPlayer bukkit = player.getBukkitEntity();
        if (closed) return;
        for (BiPredicate<Player, Packet> hook : SEND_HOOKS) {
            if (!hook.test(bukkit, packet)) return;
        }
        if (packet instanceof PacketPlayOutChat) {
            bukkit.receive(plain(((PacketPlayOutChat) packet).component()));
        } else if (packet instanceof PacketPlayOutPlayerListHeaderFooter) {
            header = plain(((PacketPlayOutPlayerListHeaderFooter) packet).header());
            footer = plain(((PacketPlayOutPlayerListHeaderFooter) packet).footer());
        }
    }

    /** A packet from the client (any thread): passes RECEIVE_HOOKS, then is handled unless disconnected. */
    public void receive(Packet packet) {
        CraftPlayer bukkit = player.getBukkitEntity();
        for (BiPredicate<Player, Packet> hook : RECEIVE_HOOKS) {
            if (!hook.test(bukkit, packet)) return;
        }
        if (closed) return;
        if (packet instanceof PacketPlayInChat) {
            bukkit.handleChat(((PacketPlayInChat) packet).a());
        } else if (packet instanceof PacketPlayInPosition) {
            bukkit.handleMove((PacketPlayInPosition) packet);
        }
    }

    /** A packet arriving with its raw bytes: a window click is decoded first; a decoder that throws drops it. */
    public void receive(Packet packet, PacketDataSerializer data) {
        if (packet instanceof PacketPlayInWindowClick) {
            try {
                PacketPlayInWindowClick.SERVER_BOUND.decode((PacketPlayInWindowClick) packet, data);
            } catch (RuntimeException e) {
                Bukkit.getLogger().warning(player.getBukkitEntity().getName() + " sent a bad packet: " + e.getMessage());
                return;
            }
        }
        receive(packet);
    }

    private static String plain(IChatBaseComponent component) {
        return component == null ? null : ChatColor.stripColor(component.toPlainText());
    }
}
