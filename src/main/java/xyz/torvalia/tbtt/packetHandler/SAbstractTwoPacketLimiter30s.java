/*
 * Keeps the same two-name counter as the 20-tick limiter, but each increment is undone by
 * TBTTPlugin.post after a delay of 300, so the count spans that posted delay instead of 20
 * scheduler ticks. It also kicks whenever kick is set, with no lag-spike exemption. From the
 * max-th combined packet inside the window, packets are cancelled and handle returns false.
 */
package xyz.torvalia.tbtt.packetHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;

import xyz.torvalia.packetListener.packet.ReceivedPacket;
import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tomeito_api.utils.Log;

public class SAbstractTwoPacketLimiter30s implements ServerBoundPacketHandler {
    /**
     * Each limiter keeps its own map, so the longer window here is tracked on its own.
     */
    private final Map<UUID, AtomicInteger> pps = new HashMap<>();
    private final String name;
    private final String name2;
    private final int max;
    private final boolean kick;
    private final int id;
    private String message;

    public SAbstractTwoPacketLimiter30s(String name, String name2, int max) {
        this(name, name2, max, true);
    }

    public SAbstractTwoPacketLimiter30s(String name, String name2, int max, boolean kick) {
        if (max == -1) {
            Log.with("2b2t").warn(name + " and " + name2 + "'s max packets is -1, disabling check");
        }
        this.name = name;
        this.name2 = name2;
        this.max = max;
        this.kick = kick;
        // The id comes from the shared counter in SAbstractPacketLimiter.
        this.id = SAbstractPacketLimiter.NEXT_ID.getAndIncrement();
    }

    public SAbstractTwoPacketLimiter30s message(String message) {
        this.message = message;
        return this;
    }

    @Override
    public Boolean handle(ReceivedPacket packet) {
        // A max of -1 disables the limiter entirely.
        if (max == -1) return null;
        if (!packet.getPacketName().equals(name) && !packet.getPacketName().equals(name2)) return null;
        if (!pps.containsKey(packet.getPlayer().getUniqueId())) pps.put(packet.getPlayer().getUniqueId(), new AtomicInteger());
        int curr = pps.get(packet.getPlayer().getUniqueId()).incrementAndGet();
        boolean doAdd = true;
        if (curr >= max) {
            // Kicking does not consult LagSpikeDetector here, so spikes do not delay a kick.
            if (kick) {
                Bukkit.getScheduler().runTask(TBTTPlugin.plugin, () -> {
                    boolean contains = TBTTPlugin.disconnectQueue.contains(packet.getPlayer().getUniqueId());
                    // disconnectQueue limits this to one kick per player until the removal posted
                    // with a delay of 10 runs.
                    if (!contains) {
                        if (packet.getPlayer().isOnline()) packet.getPlayer().kickPlayer("You are sending too many packets! [" + id + ", " + curr + "]");
                        TBTTPlugin.disconnectQueue.add(packet.getPlayer().getUniqueId());
                        TBTTPlugin.post(() -> TBTTPlugin.disconnectQueue.remove(packet.getPlayer().getUniqueId()), 10L);
                    }
                    // Later over-limit packets after the kick log only at multiples of max*4.
                    if (!contains || curr % (max * 4) == 0) {
                        Log.with("2b2t").warning(packet.getPlayer().getName() + " was kicked for sending too many " +
                                name + " and " + name2 + " packets! (" + curr + " pps)");
                    }
                    if (!contains && message != null && !message.isEmpty()) {
                        Bukkit.getLogger().warning(message);
                    }
                });
            } else if (curr == max || curr % (max * 4) == 0) {
                Log.with("2b2t").warning(packet.getPlayer().getName() + " is sending too many " + name + " and " + name2 + " packets! (" + curr + " pps)");
            }
            packet.setCancelled(true);
            doAdd = false;
        }
        // Cancelled packets also schedule a decrement, so continued sending keeps the player over
        // the limit.
        TBTTPlugin.post(() -> pps.get(packet.getPlayer().getUniqueId()).decrementAndGet(), 300L);
        return doAdd ? null : false;
    }
}
