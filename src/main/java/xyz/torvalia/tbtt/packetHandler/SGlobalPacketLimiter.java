package xyz.torvalia.tbtt.packetHandler;

public class SGlobalPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SGlobalPacketLimiter() {
        // A busy client sends up to ~100 packets a second, ~200 when low TPS stretches the window.
        super(null, 400);
    }
}
