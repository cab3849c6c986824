/*
 * Limits how often a player may send one named inbound packet. Each matching packet raises that
 * player's counter and schedules a decrement 20 ticks later, so the counter is the number received
 * within the last 20 ticks. From the max-th such packet on, handle cancels it and returns false.
 * Unless kicking is off or LagSpikeDetector reports spikes, a main-thread task kicks the player,
 * and TBTTPlugin.disconnectQueue skips repeat kicks.
 */
package xyz.torvalia.tbtt.packetHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

import xyz.torvalia.packetListener.packet.ReceivedPacket;
import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.util.LagSpikeDetector;
import xyz.torvalia.tomeito_api.utils.Log;

public class SAbstractPacketLimiter implements ServerBoundPacketHandler {
    /**
     * Shared with the two-packet limiters, so each limiter gets a distinct id for the kick
     * message.
     */
    static final AtomicInteger NEXT_ID = new AtomicInteger(0);
    /**
     * Keyed by player; each limiter keeps its own counters.
     */
    private final Map<UUID, AtomicInteger> pps = new HashMap<>();
    private final String name;
    private final int max;
    private final boolean kick;
    private final int id;
    private String message;

    public SAbstractPacketLimiter(String name, int max) {
        this(name, max, true);
    }

    public SAbstractPacketLimiter(String name, int max, boolean kick) {
        // A max of -1 turns the limiter off: handle returns null at once.
        if (max == -1) {
            Log.with("2b2t").warn(name + "'s max packets is -1, disabling check");
        }
        this.name = name;
        this.max = max;
        this.kick = kick;
        this.id = NEXT_ID.getAndIncrement();
    }

    public SAbstractPacketLimiter message(String message) {
        this.message = message;
        return this;
    }

    @Override
    public Boolean handle(ReceivedPacket packet) {
        if (max == -1) return null;
        // A null name makes this test pass for every packet, so all inbound packets are counted.
        if (!packet.getPacketName().equals(name) && name != null) return null;
        if (!pps.containsKey(packet.getPlayer().getUniqueId())) pps.put(packet.getPlayer().getUniqueId(), new AtomicInteger());
        int curr = pps.get(packet.getPlayer().getUniqueId()).incrementAndGet();
        boolean doAdd = true;
        // The count includes this packet, so with max 20 the 20th packet in the window is already
        // cancelled.
        if (curr >= max) {
            // do not kick during lag spikes.
            if (kick && !LagSpikeDetector.hasLagSpikes()) {
                Bukkit.getScheduler().runTask(TBTTPlugin.plugin, () -> {
                    // Only the first kick task for a player inside the disconnectQueue window
                    // kicks; its removal is posted with a delay of 10.
                    boolean contains = TBTTPlugin.disconnectQueue.contains(packet.getPlayer().getUniqueId());
                    if (!contains) {
                        if (packet.getPlayer().isOnline()) packet.getPlayer().kickPlayer("You are sending too many packets! [" + id + ", " + curr + "]");
                        TBTTPlugin.disconnectQueue.add(packet.getPlayer().getUniqueId());
                        TBTTPlugin.post(() -> TBTTPlugin.disconnectQueue.remove(packet.getPlayer().getUniqueId()), 10L);
                    }
                    // After the first kick, logging repeats only when curr is a multiple of max*4,
                    // e.g. 80 or 160 for max 20.
                    if (!contains || curr % (max * 4) == 0) {
                        Log.with("2b2t").warning(packet.getPlayer().getName() + " was kicked for sending too many " +
                                name + " packets! (" + curr + " pps)");
                    }
                    if (!contains && message != null && !message.isEmpty()) {
                        Bukkit.getLogger().warning(message);
                    }
                });
            } else if (curr == max || curr % (max * 4) == 0) {
                Log.with("2b2t").warning(packet.getPlayer().getName() + " is sending too many " + name + " packets! (" + curr + " pps)");
            }
            packet.setCancelled(true);
            doAdd = false;
        }
        // Cancelled packets are counted and decremented too, so a flood keeps the counter high.
        Bukkit.getScheduler().runTaskLater(TBTTPlugin.plugin, () -> pps.get(packet.getPlayer().getUniqueId()).decrementAndGet(), 20L);
        return doAdd ? null : false;
    }

    @Contract("_, _ -> new")
    public static @NotNull SAbstractPacketLimiter of(String name, int max) {
        return of(name, max, true);
    }

    @Contract("_, _, _ -> new")
    public static @NotNull SAbstractPacketLimiter of(String name, int max, boolean kick) {
        return new SAbstractPacketLimiter(name, max, kick);
    }
}
