/*
 * Exercises the plugin's repeating tasks on one shared test server. It covers movement and vehicle
 * speed checks, entity caps, the lag-spike detector, the tab list, TPS-driven toggles,
 * diamond-rank expiry and timings. Tests read the tasks' static maps and flags, poll with await(),
 * use tickTo() to reach chosen ticks and tps() to fake load. Each test uses its own player names
 * and area. Tests that change shared flags reset them in finally blocks.
 */
package xyz.torvalia.tbtt;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tbtt.events.EventListener;
import xyz.torvalia.tbtt.tasks.TaskTrackVehicles;
import xyz.torvalia.tbtt.tasks.player.TaskHyperSpeedMovementDetection4;
import xyz.torvalia.tbtt.tasks.player.TaskLongDistanceMoveDetection;
import xyz.torvalia.tbtt.timings.TimingsHandler;
import xyz.torvalia.tbtt.util.DiamondRankData;
import xyz.torvalia.tbtt.util.LagSpikeDetector;
import xyz.torvalia.tbtt.util.Util;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.torvalia.tbtt.TestServer.*;

class TasksTest {
    static World w;

    @BeforeAll
    static void up() throws Exception {
        start();
        w = Bukkit.getWorld("world");
    }

    static Location at(double x, double z) {
        return new Location(w, x, 64, z);
    }

    static void nap(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void hyperSpeed() {
        CraftPlayer p = join("Speedy");
        UUID id = p.getUniqueId();
        // Waits until the short-sample check has a previous position to compare with.
        await("short baseline", () -> TaskHyperSpeedMovementDetection4.previousLocation.containsKey(id));
        // A 25-block jump in one sample exceeds the limit, so the player is put back at x 0.5.
        p.move(at(25.5, 0.5));
        await("sent back", () -> p.getLocation().getX() == 0.5);
        await("long baseline", () -> at(0.5, 0.5).equals(TaskLongDistanceMoveDetection.prevLocations.get(id)));
        // a plug-in teleport clears the short-sample baselines: only the long-distance check sees it
        TBTTPlugin.post(() -> p.teleport(at(100.5, 0.5)));
        await("jumped", () -> p.getLocation().getX() == 100.5);
        await("sent back from jump", () -> p.getLocation().getX() == 0.5);
        // positions in another world are not compared
        await("long baseline again", () -> at(0.5, 0.5).equals(TaskLongDistanceMoveDetection.prevLocations.get(id)));
        Location nether = new Location(Bukkit.getWorld("world_nether"), 100.5, 64, 0.5);
        TBTTPlugin.post(() -> p.teleport(nether));
        // The nether position becomes the new baseline, and after a few ticks the player must
        // still be there.
        await("nether baseline", () -> nether.equals(TaskLongDistanceMoveDetection.prevLocations.get(id)));
        ranTicks();
        assertEquals(nether, p.getLocation());
    }

    static Entity ride(String name, double x, double z) {
        // Spawns a boat, seats a new player in it and waits until the vehicle task has recorded
        // the boat's position.
        Entity v = w.spawnEntity(at(x, z), EntityType.BOAT);
        assertTrue(v.addPassenger(join(name)));
        await("vehicle baseline", () -> TaskTrackVehicles.previousVehicleLocation.containsKey(v.getUniqueId()));
        return v;
    }

    @Test
    void vehicleSpeed() {
        Entity boat = ride("Boater", 2.5, 2.5), ice = ride("IceBoater", 1.5, 1.5);
        CraftPlayer a = (CraftPlayer) boat.getPassengers().get(0);
        w.getBlockAt(15, 63, 15).setType(Material.ICE);
        // About 15.6 blocks from (2.5, 2.5), so the rider is ejected and returned to the boat's
        // old spot.
        boat.teleport(at(14.5, 12.5));
        // About 19.8 blocks from (1.5, 1.5), yet accepted because the destination has ice beneath
        // it at y 63.
        ice.teleport(at(15.5, 15.5));
        await("ejected and sent back", () -> boat.getPassengers().isEmpty() && a.getLocation().equals(at(2.5, 2.5)));
        await("ice move accepted", () -> at(15.5, 15.5).equals(TaskTrackVehicles.previousVehicleLocation.get(ice.getUniqueId())));
        assertEquals(1, ice.getPassengers().size());
    }

    static List<Entity> spawn(int x, int n, EntityType t) {
        List<Entity> l = new ArrayList<>();
        for (int i = 0; i < n; i++) l.add(w.spawnEntity(at(x + 0.5, 0.5), t));
        return l;
    }

    static long alive(List<Entity> l) {
        return l.stream().filter(e -> !e.isDead()).count();
    }

    @Test
    void entityLimits() {
        CraftPlayer p = join("Crowd");
        p.setGameMode(GameMode.CREATIVE);
        p.teleport(at(200.5, 0.5));
        List<Entity> z = spawn(200, 80, EntityType.ZOMBIE), v = spawn(200, 5, EntityType.VILLAGER);
        List<Entity> b = spawn(300, 35, EntityType.BOAT), wi = spawn(400, 5, EntityType.WITHER);
        // The caps cut 80 zombies to 75, 35 boats to 30 and 5 withers to 3, while all 5 villagers
        // stay.
        await("limits", () -> alive(z) == 75 && alive(b) == 30 && alive(wi) == 3);
        assertEquals(5, alive(v));
        assertFalse(p.isDead());
    }

    @Test
    void lagSpike() {
        AtomicBoolean go = new AtomicBoolean();
        // Blocks the server thread in a sleep loop until go is set; the detector's thread dump
        // should then show Thread.sleep.
        Bukkit.getScheduler().runTask(null, () -> {
            while (!go.get()) nap(20);
        });
        try {
            awaitOutput("Server is not responding");
            awaitOutput("Current Thread: Server thread");
            awaitOutput("Thread.sleep");
        } finally {
            // Released in finally so the server thread resumes even when an expected line never
            // appears.
            go.set(true);
        }
        await("recovered", () -> !LagSpikeDetector.hasProbablyLagSpikes());
    }

    @Test
    void tabList() {
        CraftPlayer p = join("Tabby");
        // Sets the ping directly on the handle so the footer must show 123.
        p.getHandle().ping = 123;
        // Both are switched off so the footer lists them, and reset afterwards so other tests are
        // not affected.
        EventListener.disableRedstones = EventListener.disablePistons = true;
        try {
            await("footer", () -> String.valueOf(p.getPlayerListFooter()).contains("123 ping"));
        } finally {
            EventListener.disableRedstones = EventListener.disablePistons = false;
        }
        String f = p.getPlayerListFooter();
        assertTrue(f.matches("(?s).*[\\d.]+ \\(5s\\) TPS - [\\d.]+ \\(1m\\) TPS - " + Bukkit.getOnlinePlayers().size()
                + " players - 123 ping.*Redstone is disabled, Piston is disabled.*"), f);
        assertTrue(p.getPlayerListHeader().contains("Useful commands"));
    }

    @Test
    void tpsCheck() {
        try {
            // At 5 TPS both flags are set, at 20 both clear, and at 10 only the wither-skull flag
            // is set.
            tps(5);
            await("both off", () -> Util.disableWitherSkullSpawn && Util.disableLiquidSpread);
            tps(20);
            await("both on", () -> !Util.disableWitherSkullSpawn && !Util.disableLiquidSpread);
            tps(10);
            await("only skulls off", () -> Util.disableWitherSkullSpawn && !Util.disableLiquidSpread);
        } finally {
            // Restores a normal average so later tests do not run under low TPS.
            tps(20);
        }
    }

    static void diamond(CraftPlayer p, long expires) {
        The2b2tPluginConfig.diamondRankData.add(p.getUniqueId(), new DiamondRankData(p.getUniqueId(), 0, expires));
    }

    @Test
    void diamondExpiry() {
        CraftPlayer soon = join("DiaSoon"), gone = join("DiaGone"), late = join("DiaLate");
        long now = System.currentTimeMillis();
        diamond(soon, now + 3_600_000L);
        diamond(gone, now - 1000);
        // Moving to tick 3000 triggers the expiry check. soon, one hour from expiry, is warned.
        // gone, a second past expiry, is told and removed.
        tickTo(3000);
        awaitLine(soon, "Your diamond rank will expire within a day.");
        awaitLine(gone, "Your diamond rank expired.");
        await("removed", () -> !The2b2tPluginConfig.diamondRankData.containsKey(gone.getUniqueId()));
        diamond(late, now - 1000);
        // late is caught by the check at 6000, while soon must not be warned a second time and
        // must keep the rank.
        tickTo(6000);
        awaitLine(late, "Your diamond rank expired.");
        assertEquals(1, soon.getReceived().stream().filter(l -> l.contains("within a day")).count());
        assertTrue(The2b2tPluginConfig.diamondRankData.containsKey(soon.getUniqueId()));
    }

    static boolean has(String re) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Renders the timings report into memory and searches it with the regex.
        TimingsHandler.printTimings(new PrintStream(o));
        return Pattern.compile(re).matcher(o.toString()).find();
    }

    @Test
    void timings() {
        // A 250 ms stall on the plugin's tick thread must be counted as a tick-time violation.
        TBTTPlugin.post(() -> nap(250));
        await("violation", () -> has("\\*\\* Full 2b2t Plugin Tick Time: .*Violations: [1-9]"));
        for (String t : new String[] {"ForEach All Players", "Check Tracking Vehicles", "Track Entities"}) {
            await(t, () -> has("Task: " + t + " Time: \\d+ .*Count: [1-9]"));
        }
    }
}
