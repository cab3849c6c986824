// Replacement for the maker's packetListener library (not served by any registry): packet handlers.
package xyz.torvalia.packetListener;

import java.util.function.Consumer;

import net.minecraft.server.v1_12_R1.PlayerConnection;

import org.bukkit.plugin.Plugin;

import xyz.torvalia.packetListener.packet.ReceivedPacket;
import xyz.torvalia.packetListener.packet.SentPacket;

/** Handlers see every packet in registration order; a cancelled packet goes no further. */
public final class SimplePacketListenerAPI {
    private SimplePacketListenerAPI() {
    }

    public static void addReceivedPacketHandler(Plugin plugin, Consumer<ReceivedPacket> handler) {
        PlayerConnection.RECEIVE_HOOKS.add((player, packet) -> {
            ReceivedPacket p = new ReceivedPacket(player, packet);
            handler.accept(p);
            return !p.isCancelled();
        });
    }

    public static void addSentPacketHandler(Plugin plugin, Consumer<SentPacket> handler) {
        PlayerConnection.SEND_HOOKS.add((player, packet) -> {
            SentPacket p = new SentPacket(player, packet);
            handler.accept(p);
            return !p.isCancelled();
        });
    }
}
