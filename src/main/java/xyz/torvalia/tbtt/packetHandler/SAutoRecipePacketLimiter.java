/*
 * Cancels a player's PacketPlayInAutoRecipe from the 20th within 20 ticks, never kicking.
 */
package xyz.torvalia.tbtt.packetHandler;

public class SAutoRecipePacketLimiter extends SAbstractPacketLimiter implements ServerBoundPacketHandler {
    public SAutoRecipePacketLimiter() {
        super("PacketPlayInAutoRecipe", 20, false);
    }
}
