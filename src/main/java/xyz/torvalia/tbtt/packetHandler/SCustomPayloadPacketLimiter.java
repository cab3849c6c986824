package xyz.torvalia.tbtt.packetHandler;

public class SCustomPayloadPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SCustomPayloadPacketLimiter() {
        // The counter shared with all packets stays under ~200 for a busy client.
        super("PacketPlayInCustomPayload", 300);
    }
}
