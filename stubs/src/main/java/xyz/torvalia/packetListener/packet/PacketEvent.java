// Replacement for the maker's packetListener library (not served by any registry): a packet to or from a player.
package xyz.torvalia.packetListener.packet;

import net.minecraft.server.v1_12_R1.Packet;

import org.bukkit.entity.Player;

public abstract class PacketEvent {
    private final Player player;
    private final Packet packet;
    private boolean cancelled;

    protected PacketEvent(Player player, Packet packet) {
        this.player = player;
        this.packet = packet;
    }

    public Player getPlayer() {
        return player;
    }

    /** The packet class's simple name, e.g. "PacketPlayOutChat". */
    public String getPacketName() {
        return packet.getClass().getSimpleName();
    }

    public Packet getPacket() {
        return packet;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
