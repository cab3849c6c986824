package xyz.torvalia.tbtt.packetHandler;

public class SBlockDigPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SBlockDigPacketLimiter() {
        // The counter shared with all packets stays under ~200 for a busy client.
        super("PacketPlayInBlockDig", 300);
    }
}
