package xyz.torvalia.tbtt.packetHandler;

public class SCustomPayloadPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SCustomPayloadPacketLimiter() {
        // A busy client sends far fewer than 300 of these a second.
        super("PacketPlayInCustomPayload", 300);
    }
}
