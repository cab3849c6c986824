/*
 * Feeds server-bound packets through PlayerConnection.receive and checks which ones get past the
 * plug-in's handlers, using a receive hook added after start. The cases cover flood kicks, no kick
 * during a lag spike, normal traffic passing, pair limiters counting apart, the disconnect queue,
 * oversized payloads and window clicks. A final case checks client-bound behaviour: chat is
 * delivered but the join line is not, and block updates are counted per chunk.
 */
package xyz.torvalia.tbtt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketDataSerializer;
import net.minecraft.server.v1_12_R1.PacketPlayInBlockDig;
import net.minecraft.server.v1_12_R1.PacketPlayInBlockPlace;
import net.minecraft.server.v1_12_R1.PacketPlayInCustomPayload;
import net.minecraft.server.v1_12_R1.PacketPlayInPosition;
import net.minecraft.server.v1_12_R1.PacketPlayInUseItem;
import net.minecraft.server.v1_12_R1.PacketPlayInWindowClick;
import net.minecraft.server.v1_12_R1.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xyz.torvalia.packetListener.packet.ReceivedPacket;
import xyz.torvalia.tbtt.packetHandler.SAbstractTwoPacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SAbstractTwoPacketLimiter30s;
import xyz.torvalia.tbtt.packetHandler.ServerBoundPacketHandler;
import xyz.torvalia.tbtt.util.ImmutableIntEntry;
import xyz.torvalia.tbtt.util.LagSpikeDetector;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.torvalia.tbtt.TestServer.*;

class PacketsTest {
    /** Packets that got past every plug-in hook. */
    static final List<Packet> seen = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void up() throws Exception {
        start();
        // Added after the plug-in started, so it records only packets that were not cancelled
        // earlier.
        PlayerConnection.RECEIVE_HOOKS.add((p, k) -> seen.add(k));
    }

    static boolean in(CraftPlayer p, Packet k) {
        p.getHandle().playerConnection.receive(k);
        // True only if the packet reached the recording hook.
        return seen.contains(k);
    }

    @Test
    void flood() {
        CraftPlayer p = join("Flooder");
        int passed = 0;
        // 400 use-item packets exceed the limit of 300, so some are dropped and the player is
        // kicked with a message.
        for (int i = 0; i < 400; i++) if (in(p, new PacketPlayInUseItem())) passed++;
        assertTrue(passed < 400);
        awaitLine(p, "You are sending too many packets!");
        await("offline", () -> !p.isOnline());
    }

    @Test
    void noKickInLagSpike() {
        CraftPlayer p = join("Laggy");
        AtomicBoolean go = new AtomicBoolean();
        // Parks the server thread in 20 ms steps until released, causing a lag spike.
        Bukkit.getScheduler().runTask(null, () -> {
            while (!go.get()) LockSupport.parkNanos(20_000_000L);
        });
        try {
            await("lag spike", LagSpikeDetector::hasLagSpikes);
            for (int i = 0; i < 400; i++) in(p, new PacketPlayInUseItem());
        } finally {
            // Released in finally, so the server resumes even if the await fails.
            go.set(true);
        }
        ranTicks();
        // Packets sent during the spike must not get the player kicked.
        assertTrue(p.isOnline());
        await("recovered", () -> !LagSpikeDetector.hasProbablyLagSpikes());
    }

    @Test
    void normalClient() throws Exception {
        CraftPlayer p = join("Normal");
        // 40 position packets 50 ms apart is 20 a second, plus four each of dig, click and
        // use-item.
        for (int i = 0; i < 40; i++) {
            assertTrue(in(p, new PacketPlayInPosition(0.5 + i * 0.1, 64, 0.5)));
            if (i % 10 == 0) {
                assertTrue(in(p, new PacketPlayInBlockDig()));
                assertTrue(in(p, new PacketPlayInWindowClick()));
                assertTrue(in(p, new PacketPlayInUseItem()));
            }
            Thread.sleep(50);
        }
        // each limiter counts its own packets: 100 of two kinds stay under each limit
        for (int i = 0; i < 100; i++) {
            assertTrue(in(p, new PacketPlayInBlockDig()));
            assertTrue(in(p, new PacketPlayInBlockPlace()));
        }
        ranTicks();
        assertTrue(p.isOnline());
        assertFalse(p.getReceived().stream().anyMatch(l -> l.contains("kicked")));
    }

    @Test
    void pairLimitersCountApart() {
        CraftPlayer p = join("Pairs");
        // Two limiters of the same kind with a limit of 3 each; two packets through each make 4 in
        // all, so null from every call shows each limiter keeps its own count.
        ServerBoundPacketHandler[][] limiters = {
                {new SAbstractTwoPacketLimiter("PacketPlayInBlockDig", "PacketPlayInUseItem", 3, false),
                        new SAbstractTwoPacketLimiter("PacketPlayInWindowClick", "PacketPlayInEntityAction", 3, false)},
                {new SAbstractTwoPacketLimiter30s("PacketPlayInBlockDig", "PacketPlayInUseItem", 3, false),
                        new SAbstractTwoPacketLimiter30s("PacketPlayInWindowClick", "PacketPlayInEntityAction", 3, false)}};
        for (ServerBoundPacketHandler[] l : limiters) {
            for (int i = 0; i < 2; i++) {
                assertNull(l[0].handle(new ReceivedPacket(p, new PacketPlayInBlockDig())));
                assertNull(l[1].handle(new ReceivedPacket(p, new PacketPlayInWindowClick())));
            }
        }
    }

    @Test
    void disconnectQueue() {
        CraftPlayer p = join("Leaving");
        TBTTPlugin.disconnectQueue.add(p.getUniqueId());
        // 300 use-item packets would reach the use-item limit of 300 if a limiter counted them
        for (int i = 0; i < 300; i++) assertFalse(in(p, new PacketPlayInUseItem()));
        TBTTPlugin.disconnectQueue.remove(p.getUniqueId());
        // Once removed from the queue, the player's packets pass again.
        assertTrue(in(p, new PacketPlayInUseItem()));
    }

    static Packet payload(String channel, int size) {
        // The payload is all zero bytes of the given size.
        return new PacketPlayInCustomPayload(channel, new PacketDataSerializer(new byte[size]));
    }

    @Test
    void oversized() {
        CraftPlayer p = join("Writer");
        // A 40000-byte book edit is dropped, a 2000-byte one passes, and a 40000-byte brand
        // payload passes, so the size limit depends on the channel.
        assertFalse(in(p, payload("MC|BEdit", 40000)));
        assertTrue(in(p, payload("MC|BEdit", 2000)));
        assertTrue(in(p, payload("MC|Brand", 40000)));
        PacketPlayInWindowClick big = new PacketPlayInWindowClick(), small = new PacketPlayInWindowClick();
        // A window click read from 20001 bytes is dropped; one from 100 bytes passes.
        p.getHandle().playerConnection.receive(big, new PacketDataSerializer(new byte[20001]));
        p.getHandle().playerConnection.receive(small, new PacketDataSerializer(new byte[100]));
        assertFalse(seen.contains(big));
        assertTrue(seen.contains(small));
    }

    @Test
    void clientBound() {
        CraftPlayer a = join("Watcher");
        join("Newcomer").chat("hello all");
        awaitLine(a, "hello all");
        // Chat from the newcomer arrives, but its join line does not.
        assertFalse(a.getReceived().stream().anyMatch(l -> l.contains("Newcomer joined the game")));
        World w = Bukkit.getWorld("world");
        // n is the number of online players in this world; each block change is counted once per
        // such player.
        long n = Bukkit.getOnlinePlayers().stream().filter(q -> q.getWorld() == w).count();
        w.getBlockAt(320, 70, 320).setType(Material.STONE);
        w.getBlockAt(335, 70, 335).setType(Material.STONE);
        w.getBlockAt(336, 70, 320).setType(Material.STONE);
        // Blocks at 320,320 and 335,335 are both in chunk 20,20 (335 / 16 floors to 20), giving
        // 2n; 336,320 is in chunk 21,20, giving n.
        assertEquals(2 * n, TBTTPlugin.blockUpdates.get(ImmutableIntEntry.of(20, 20)).get());
        assertEquals(n, TBTTPlugin.blockUpdates.get(ImmutableIntEntry.of(21, 20)).get());
    }
}
