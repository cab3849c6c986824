package xyz.torvalia.tbtt.packetHandler;

public class SBlockPlacePacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SBlockPlacePacketLimiter() {
        // The counter shared with all packets stays under ~200 for a busy client.
        super("PacketPlayInBlockPlace", 300);
    }
}
