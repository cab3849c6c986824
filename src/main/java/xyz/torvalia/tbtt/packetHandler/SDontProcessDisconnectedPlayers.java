package xyz.torvalia.tbtt.packetHandler;

import xyz.torvalia.packetListener.packet.ReceivedPacket;
import xyz.torvalia.tbtt.TBTTPlugin;

public class SDontProcessDisconnectedPlayers implements ServerBoundPacketHandler {
    @Override
    public Boolean handle(ReceivedPacket packet) {
        // Registered first: packets of kicked or gone players reach no later handler.
        if (TBTTPlugin.disconnectQueue.contains(packet.getPlayer().getUniqueId()) || !packet.getPlayer().isOnline()) {
            packet.setCancelled(true);
            throw CancelSignal.INSTANCE;
        }
        return null;
    }
}
