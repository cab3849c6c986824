package xyz.torvalia.tbtt.packetHandler;

public class SEntityActionPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SEntityActionPacketLimiter() {
        // The counter shared with all packets stays under ~200 for a busy client.
        super("PacketPlayInEntityAction", 300);
    }
}
