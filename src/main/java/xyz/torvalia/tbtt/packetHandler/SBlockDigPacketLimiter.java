package xyz.torvalia.tbtt.packetHandler;

public class SBlockDigPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SBlockDigPacketLimiter() {
        // A busy client sends far fewer than 300 of these a second.
        super("PacketPlayInBlockDig", 300);
    }
}
