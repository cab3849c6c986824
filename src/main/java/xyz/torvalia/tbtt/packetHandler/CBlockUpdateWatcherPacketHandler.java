/*
 * Counts outgoing block-change packets in TBTTPlugin.blockUpdates, keyed by
 * ImmutableIntEntry.fromBlockPos of the changed position. Each increment is undone by a post after
 * a delay of 60, so a counter holds only recent updates. handle returns null for every packet, so
 * it never blocks one.
 */
package xyz.torvalia.tbtt.packetHandler;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.PacketPlayOutBlockChange;

import org.jetbrains.annotations.Nullable;

import util.reflect.Ref;
import util.reflect.RefField;

import xyz.torvalia.packetListener.packet.SentPacket;
import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.util.ImmutableIntEntry;

public class CBlockUpdateWatcherPacketHandler implements ClientBoundPacketHandler {
    /**
     * Reflective handle on the packet's field a, read as its BlockPosition.
     */
    private static final RefField<PacketPlayOutBlockChange> blockPosition = Ref.getClass(PacketPlayOutBlockChange.class).getDeclaredField("a").accessible(true);

    @Override
    @Nullable
    public Boolean handle(SentPacket packet) {
        if (packet.getPacket() instanceof PacketPlayOutBlockChange) {
            PacketPlayOutBlockChange nms = (PacketPlayOutBlockChange) packet.getPacket();
            BlockPosition pos = getBlockPosition(nms);
            if (pos == null) return null;
            ImmutableIntEntry entry = ImmutableIntEntry.fromBlockPos(pos);
            // One AtomicInteger is stored per key and reused, so the posted decrement below hits
            // the live counter; entries stay in the map at zero.
            AtomicInteger count = TBTTPlugin.blockUpdates.getOrDefault(entry, new AtomicInteger());
            if (!TBTTPlugin.blockUpdates.containsKey(entry))
                TBTTPlugin.blockUpdates.put(entry, count);
            count.incrementAndGet();
            TBTTPlugin.post(count::decrementAndGet, 60L);
        }
        return null;
    }

    private static BlockPosition getBlockPosition(PacketPlayOutBlockChange packet) {
        return (BlockPosition) blockPosition.get(packet);
    }
}
