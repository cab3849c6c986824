package xyz.torvalia.tbtt.packetHandler;

public class SWindowClickPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SWindowClickPacketLimiter() {
        // A busy client sends far fewer than 300 of these a second.
        super("PacketPlayInWindowClick", 300);
    }
}
