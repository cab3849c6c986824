// Replacement for the maker's packetListener library (not served by any registry): a packet received from a player.
package xyz.torvalia.packetListener.packet;

import net.minecraft.server.v1_12_R1.Packet;

import org.bukkit.entity.Player;

public class ReceivedPacket extends PacketEvent {
    public ReceivedPacket(Player player, Packet packet) {
        super(player, packet);
    }
}
