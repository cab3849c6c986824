package xyz.torvalia.tbtt.packetHandler;

public class SUseItemPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SUseItemPacketLimiter() {
        // A busy client sends far fewer than 300 of these a second.
        super("PacketPlayInUseItem", 300);
    }
}
