package xyz.torvalia.tbtt.packetHandler;

public class SBlockPlacePacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SBlockPlacePacketLimiter() {
        // A busy client sends far fewer than 300 of these a second.
        super("PacketPlayInBlockPlace", 300);
    }
}
