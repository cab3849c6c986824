package xyz.torvalia.tbtt.packetHandler;

public class SCustomPayloadHardPacketLimiter extends SAbstractTwoPacketLimiter30s implements ServerBoundPacketHandler {
    public SCustomPayloadHardPacketLimiter() {
        // A few at join, then one per anvil keystroke, book save or trade: far below 200.
        super("PacketPlayInCustomPayload", "PacketPlayInCustomPayload", 200);
    }
}
