package xyz.torvalia.tbtt.packetHandler;

public class SUseItemPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SUseItemPacketLimiter() {
        // The counter shared with all packets stays under ~200 for a busy client.
        super("PacketPlayInUseItem", 300);
    }
}
