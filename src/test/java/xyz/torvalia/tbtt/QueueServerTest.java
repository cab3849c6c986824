/*
 * Starts the plugin with queueServer: true and checks that it skips much of its work. No join IP
 * is recorded, no tab footer or TPS toggles appear, and moves get a looser speed limit.
 */
package xyz.torvalia.tbtt;

import java.net.InetSocketAddress;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xyz.torvalia.tbtt.tasks.player.TaskHyperSpeedMovementDetection4;
import xyz.torvalia.tbtt.util.Util;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.torvalia.tbtt.TestServer.*;

class QueueServerTest {
    @BeforeAll
    static void up() throws Exception {
        start("queueServer: true");
    }

    @Test
    void noCommandsListenerOrTasks() {
        CraftPlayer p = Bukkit.getServer().join("Queued", new InetSocketAddress("10.0.0.9", 4000));
        Main.console("2b2t");
        awaitConsole("/2b2t");
        assertFalse(Bukkit.getConsoleSender().getReceived().toString().contains("velocity"));
        assertTrue(TBTTPlugin.IP.isEmpty());
        tps(5);
        // Rounds up to the next multiple of 50, so tick 123 gives 150, then lets more than ten
        // ticks pass that point.
        long t = TBTTPlugin.ticks / 50 * 50 + 50;
        tickTo(t);
        await("ticks", () -> TBTTPlugin.ticks > t + 10);
        assertNull(p.getPlayerListFooter());
        assertFalse(Util.disableWitherSkullSpawn || Util.disableLiquidSpread);
        tps(20);
    }

    @Test
    void higherMoveThreshold() {
        CraftPlayer p = join("Runner");
        await("sampled", () -> TaskHyperSpeedMovementDetection4.previousLocation.containsKey(p.getUniqueId()));
        // 17.5 blocks in 2.5-block steps within one sample (the normal limit is 13, queue 20)
        TBTTPlugin.post(() -> {
            // Posted to the tick thread so all seven steps, from 0.5 to 18, land within one
            // movement sample.
            for (int i = 1; i <= 7; i++) p.move(new Location(p.getWorld(), 0.5 + 2.5 * i, 64, 0.5));
        });
        await("moved", () -> p.getLocation().getX() == 18);
        long t = TBTTPlugin.ticks;
        // Waits long enough for the check to run; the player must still be at x 18.
        await("ticks", () -> TBTTPlugin.ticks > t + 11);
        assertEquals(18, p.getLocation().getX());
    }
}
