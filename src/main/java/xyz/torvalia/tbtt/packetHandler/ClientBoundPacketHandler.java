package xyz.torvalia.tbtt.packetHandler;

import org.jetbrains.annotations.Nullable;

import xyz.torvalia.packetListener.packet.SentPacket;

/**
 * Handlers return null when they make no decision on a packet.
 */
public interface ClientBoundPacketHandler {
    /**
     * Allow or disallow the outgoing packet.
     * @param packet packet
     * @return allow or not
     */
    @Nullable
    Boolean handle(SentPacket packet);
}
