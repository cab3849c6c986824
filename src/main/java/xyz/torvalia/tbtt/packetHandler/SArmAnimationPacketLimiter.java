/*
 * Arm-animation limiter built with max -1, which disables its check.
 */
package xyz.torvalia.tbtt.packetHandler;

public class SArmAnimationPacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SArmAnimationPacketLimiter() {
        super("PacketPlayInArmAnimation", -1);
    }
}
