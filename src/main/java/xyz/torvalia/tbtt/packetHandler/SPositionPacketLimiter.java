package xyz.torvalia.tbtt.packetHandler;

public class SPositionPacketLimiter extends SAbstractTwoPacketLimiter implements ServerBoundPacketHandler {
    public SPositionPacketLimiter() {
        // A moving client sends 20 a second; 100 leaves room for lag bursts and low TPS.
        super("PacketPlayInPosition", "PacketPlayInPositionLook", 100);
    }
}
