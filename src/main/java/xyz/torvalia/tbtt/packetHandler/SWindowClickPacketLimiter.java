package xyz.torvalia.tbtt.packetHandler;

public class SWindowClickPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SWindowClickPacketLimiter() {
        // The counter shared with all packets stays under ~200 for a busy client.
        super("PacketPlayInWindowClick", 300);
    }
}
