package xyz.torvalia.tbtt.packetHandler;

public class SEntityActionPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SEntityActionPacketLimiter() {
        // A busy client sends far fewer than 300 of these a second.
        super("PacketPlayInEntityAction", 300);
    }
}
