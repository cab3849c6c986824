/*
 * Runs the plug-in's "2b2t" console command and its subcommands against the test server and checks
 * their replies and side effects. c() captures what the console receives while one line runs, and
 * tick() drives the plug-in's tick count forward. Listings run from their own thread, so those
 * tests use an op player and wait for its lines. The cases cover usage, permissions, speed
 * queries, IP counts, busiest chunks, the four toggles and the footer, the TPS check, timings,
 * restarting the tick thread, ranks, payment refresh and the disconnect queue.
 */
package xyz.torvalia.tbtt;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tbtt.util.Util;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.torvalia.tbtt.TestServer.*;

class MainCommandTest {
    private static World w;

    @BeforeAll
    static void up() throws Exception {
        start();
        w = Bukkit.getWorld("world");
    }

    /** Runs a console line; returns what the console received meanwhile. */
    private static String c(String line) {
        // The console sender's list is cleared first, so the result holds only output from this
        // command.
        List<String> r = Bukkit.getConsoleSender().getReceived();
        r.clear();
        Main.console(line);
        // Locked while joining because lines can be appended from another thread.
        synchronized (r) {
            return String.join("\n", r);
        }
    }

    /** Lets the plug-in's tick count pass the next multiple of n. */
    private static void tick(long n) {
        // Next multiple of n above the current count: with ticks 123 and n 50, 123 / 50 = 2, so t
        // = 100 + 50 = 150.
        long t = TBTTPlugin.ticks / n * n + n;
        tickTo(t);
        await("ticks", () -> TBTTPlugin.ticks > t);
    }

    private static UUID id(String name) {
        // The offline-mode UUID, built from "OfflinePlayer:" plus the name, matches what the
        // server gives those players.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void usageUnknownAndOpOnly() {
        String u = c("2b2t");
        // Usage starts with the velocity line and ends with the refreshPayments line.
        assertTrue(u.startsWith("/2b2t velocity <player>") && u.endsWith("/2b2t refreshPayments"), u);
        assertEquals("Unknown command: nope", c("2b2t nope"));
        CraftPlayer p = join("Nop");
        p.chat("/2b2t");
        // A non-op player is refused; the same command works after op.
        awaitLine(p, "You don't have permission");
        p.setOp(true);
        p.chat("/2b2t");
        awaitLine(p, "/2b2t velocity <player>");
    }

    @Test
    void speeds() {
        CraftPlayer p = join("Rider");
        // Each speed subcommand shows its usage without a player and a not-found line for an
        // unknown name.
        for (String s : new String[] {"velocity", "last20", "lastvehicle20old", "lastvehicle20"}) {
            assertEquals("/2b2t " + s + " <player>", c("2b2t " + s));
            assertEquals("Could not find player by Zzz", c("2b2t " + s + " Zzz"));
        }
        assertEquals("Rider's velocity: 0.0,0.0,0.0", c("2b2t velocity Rider"));
        assertTrue(c("2b2t last20 Rider").startsWith("Rider's last speed in a second: "));
        assertTrue(c("2b2t lastvehicle20old Rider").startsWith("Vehicle of Rider's last speed in a second: "));
        // Without a vehicle the subcommand reports that instead of a speed.
        assertEquals("The player is currently not riding on a vehicle.", c("2b2t lastvehicle20 Rider"));
        assertTrue(w.spawnEntity(p.getLocation(), EntityType.BOAT).addPassenger(p));
        assertTrue(c("2b2t lastvehicle20 Rider").matches("Vehicle of Rider's last speed in a second: .* blocks per second"));
    }

    // listings print from their own thread: an op player runs them, so late lines stay in its own list
    @Test
    void ips() {
        Bukkit.getServer().join("IpA", new InetSocketAddress("10.0.0.7", 5001));
        CraftPlayer p = Bukkit.getServer().join("IpB", new InetSocketAddress("10.0.0.7", 5002));
        Bukkit.getServer().join("IpC", new InetSocketAddress("10.0.0.70", 5003));
        p.setOp(true);
        p.chat("/2b2t ips");
        awaitLine(p, "10.0.0.7: 2");
        awaitLine(p, "10.0.0.70: 1");
    }

    @Test
    void busiestChunks() {
        CraftPlayer p = join("Bu");
        p.setOp(true);
        // more than 30 chunks tracked: the busiest one must be among the 30 sent
        for (int x = 110; x < 142; x++) w.getBlockAt(16 * x, 64, 0).setType(Material.STONE);
        for (int i = 0; i < 3; i++) w.getBlockAt(16 * 101, 64, 0).setType(Material.STONE);
        // Chunk 102 gets one redstone change and chunk 103 one piston move, each checked in its
        // own listing.
        w.getBlockAt(16 * 102, 64, 0).redstone(15);
        w.getBlockAt(16 * 103, 64, 0).pistonExtend();
        p.chat("/2b2t bu");
        awaitLine(p, "101, 0: ");
        p.chat("/2b2t redstones");
        awaitLine(p, "102, 0: 1");
        p.chat("/2b2t pistons");
        awaitLine(p, "103, 0: 1");
    }

    @Test
    void toggles() {
        CraftPlayer p = join("Foot");
        // Turns the TPS check off so it cannot reset the four flags during the test; it is turned
        // back on at the end.
        c("2b2t disableTPSCheck");
        String[] t = {"redstone", "piston", "liquidSpread", "witherSkull"};
        // Each call flips its flag; the reply says the new state.
        for (String s : t) assertTrue(c("2b2t " + s).endsWith(" now disabled."));
        assertEquals(0, w.getBlockAt(5, 64, 5).redstone(15));
        assertFalse(w.getBlockAt(6, 64, 5).pistonExtend());
        w.getBlockAt(7, 64, 5).setType(Material.WATER);
        assertFalse(w.getBlockAt(7, 64, 5).flowTo(w.getBlockAt(8, 64, 5)));
        assertTrue(w.spawnEntity(p.getLocation(), EntityType.WITHER_SKULL).isDead());
        // Passes the next multiple of 50 ticks before waiting for the footer to list all four
        // disabled features.
        tick(50);
        await("footer", () -> p.getPlayerListFooter().contains("Redstone is disabled, Piston is disabled\nLiquid spread is disabled, Wither skull spawning is disabled"));
        for (String s : t) assertTrue(c("2b2t " + s).endsWith(" now enabled."));
        assertEquals(15, w.getBlockAt(5, 64, 5).redstone(15));
        assertTrue(w.getBlockAt(6, 64, 5).pistonExtend());
        c("2b2t disableTPSCheck");
    }

    @Test
    void tpsCheckToggle() {
        assertEquals("TPS Check Task now disabled.", c("2b2t disableTPSCheck"));
        // With the check off, low TPS must leave both flags unset after two ten-tick steps.
        tps(5);
        tick(10);
        tick(10);
        assertFalse(Util.disableWitherSkullSpawn || Util.disableLiquidSpread);
        assertEquals("TPS Check Task now enabled.", c("2b2t disableTPSCheck"));
        // Turning the check back on at TPS 5 sets both flags; TPS 20 later clears them.
        await("flags", () -> Util.disableWitherSkullSpawn && Util.disableLiquidSpread);
        tps(20);
        await("flags cleared", () -> !Util.disableWitherSkullSpawn && !Util.disableLiquidSpread);
    }

    @Test
    void timings() throws Exception {
        assertEquals("Timings start & reset", c("2b2t resetTimings"));
        tick(10);
        tick(10);
        long n = fullTicks();
        assertTrue(n > 0);
        c("2b2t resetTimings");
        // A reset starts a new count, so the next report shows fewer full ticks.
        assertTrue(fullTicks() < n);
    }

    /** Writes a timings report and returns its full-tick count. */
    private static long fullTicks() throws Exception {
        c("2b2t timings");
        awaitConsole("Written timings to ");
        String line = Bukkit.getConsoleSender().getReceived().stream().filter(l -> l.startsWith("Written")).findFirst().get();
        // The report path is the part of the line from "./" onward.
        File f = new File(line.substring(line.indexOf("./")));
        assertTrue(f.getName().matches("timings\\d*\\.txt"));
        String r = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\*\\* Full 2b2t Plugin Tick Time: .* Count: (\\d+) ").matcher(r);
        assertTrue(r.startsWith("2b2t Plugin") && r.contains("Sample time"), r);
        // Returns 0 when the report has no full-tick line.
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    @Test
    void startTick() throws Exception {
        // Shuts down the plug-in's timer by reflection so ticks stop; startTick must restart them.
        Field f = TBTTPlugin.class.getDeclaredField("timer");
        f.setAccessible(true);
        ((ExecutorService) f.get(null)).shutdownNow();
        long t = TBTTPlugin.ticks;
        assertEquals("Started tick thread!", c("2b2t startTick"));
        await("ticks", () -> TBTTPlugin.ticks > t + 2);
    }

    @Test
    void ranks() {
        // Without a player name the usage line is returned.
        assertEquals("/2b2t rank <vip/hyper_vip/diamond> <player>", c("2b2t rank vip"));
        CraftPlayer p = join("Ranker");
        p.setOp(true);
        p.chat("/2b2t rank vip RkA");
        p.chat("/2b2t rank hyper_vip RkB");
        p.chat("/2b2t rank diamond RkC");
        awaitLine(p, "Granted vip rank to RkA");
        awaitLine(p, "Granted hyper_vip rank to RkB");
        awaitLine(p, "Granted diamond rank to RkC");
        // Vip and hyper_vip are stored as sets and diamond as a map, all keyed by the offline
        // UUID.
        assertTrue(The2b2tPluginConfig.vip.contains(id("RkA")) && The2b2tPluginConfig.hyperVip.contains(id("RkB"))
                && The2b2tPluginConfig.diamondRankData.containsKey(id("RkC")));
    }

    @Test
    void refreshPaymentsAndDisconnectQueue() {
        billing.getQueries().clear();
        // Any non-zero last check would normally limit the fetch; refreshPayments must make the
        // next fetch query since=0.
        The2b2tPluginConfig.lastCheck = 1;
        assertEquals("All payments will be fetched on next fetch", c("2b2t refreshPayments"));
        // Passes the next multiple of 600 ticks so the payment fetch runs.
        tick(600);
        await("since=0", () -> billing.getQueries().contains("since=0"));
        TBTTPlugin.disconnectQueue.add(UUID.randomUUID());
        assertEquals("Cleared disconnect queue", c("2b2t disconnectQueue"));
        // The command empties the whole queue, including the random UUID just added.
        assertTrue(TBTTPlugin.disconnectQueue.isEmpty());
    }
}
