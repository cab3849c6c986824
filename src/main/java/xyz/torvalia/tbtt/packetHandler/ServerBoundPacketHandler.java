package xyz.torvalia.tbtt.packetHandler;

import org.jetbrains.annotations.Nullable;

import xyz.torvalia.packetListener.packet.ReceivedPacket;

/**
 * Handlers return null when they make no decision on a packet.
 */
public interface ServerBoundPacketHandler {
    /**
     * Allow or disallow the incoming packet. Throwing CancelSignal skips all later handlers.
     * @param packet packet
     * @return allow or not
     */
    @Nullable
    Boolean handle(ReceivedPacket packet);
}
