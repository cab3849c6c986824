/*
 * Starts the server once and records every PlayerMoveEvent through an extra listener, then tests
 * EventListener and related plug-in behaviour. The cases cover the redstone limit, per-chunk
 * piston counting and the piston, liquid and wither skull flags, and movement rules. They also
 * cover what a join saves and restores, filtering of join, death and quit lines, and vehicle
 * tracking. Tests change shared static flags and reset them before returning so later tests see
 * the defaults.
 */
package xyz.torvalia.tbtt;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.minecraft.server.v1_12_R1.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xyz.torvalia.tbtt.config.UserConfig;
import xyz.torvalia.tbtt.events.EventListener;
import xyz.torvalia.tbtt.tasks.TaskCheckTPS;
import xyz.torvalia.tbtt.util.ImmutableIntEntry;
import xyz.torvalia.tbtt.util.Util;

import static org.junit.jupiter.api.Assertions.*;

class ListenerTest {
    /**
     * A copy-on-write list, so iterating it in moves() sees a fixed snapshot even while the
     * listener adds events.
     */
    static final List<PlayerMoveEvent> moves = new CopyOnWriteArrayList<>();
    static World w;

    @BeforeAll
    static void up() throws Exception {
        TestServer.start();
        TaskCheckTPS.disableCheck = true; // keeps the liquid and wither flags as the tests set them
        w = Bukkit.getWorld("world");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(PlayerMoveEvent e) {
                moves.add(e);
            }
        }, null);
    }

    @Test
    void redstone() {
        Block b = w.getBlockAt(4000, 64, 4000);
        b.setType(Material.REDSTONE_WIRE);
        // i % 2 * 15 alternates power 0, 15, 0, 15 and so on, giving 2049 changes to the one wire.
        for (int i = 0; i < 2049; i++) b.redstone(i % 2 * 15);
        int t = MinecraftServer.currentTick;
        TestServer.await("two ticks", () -> MinecraftServer.currentTick > t + 1);
        // The wire survives the burst itself; after two ticks the next single change breaks it to
        // air.
        assertEquals(Material.REDSTONE_WIRE, b.getType());
        b.redstone(15);
        TestServer.await("wire breaks", () -> b.getType() == Material.AIR);
        EventListener.disableRedstones = true;
        // With the flag set, a change in another chunk yields power 0.
        assertEquals(0, w.getBlockAt(0, 64, 4000).redstone(15));
        EventListener.disableRedstones = false;
    }

    @Test
    void pistonsLiquidSkulls() {
        Block pi = w.getBlockAt(-3000, 64, 0);
        assertTrue(pi.pistonExtend() && pi.pistonRetract());
        // x -3000 is in chunk -188; one extend plus one retract gives 2, read before the delayed
        // decrements run.
        assertEquals(2, EventListener.pistons.get(ImmutableIntEntry.of(-188, 0)).get());
        EventListener.disablePistons = true;
        // Both moves are refused while disabled and are not counted.
        assertFalse(pi.pistonExtend() || pi.pistonRetract());
        EventListener.disablePistons = false;
        Block water = w.getBlockAt(0, 70, 0), stone = w.getBlockAt(1, 70, 0), to = w.getBlockAt(2, 70, 0);
        water.setType(Material.WATER);
        stone.setType(Material.STONE);
        Util.disableLiquidSpread = true;
        assertFalse(water.flowTo(to));
        // Stone flowing is not cancelled even with liquid spread disabled, since the check also
        // looks at the source material.
        assertTrue(stone.flowTo(to));
        Util.disableLiquidSpread = false;
        assertTrue(water.flowTo(to));
        Location l = new Location(w, 0, 80, 0);
        Util.disableWitherSkullSpawn = true;
        // A cancelled spawn leaves a dead entity.
        assertTrue(w.spawnEntity(l, EntityType.WITHER_SKULL).isDead());
        assertFalse(w.spawnEntity(l, EntityType.ZOMBIE).isDead());
        Util.disableWitherSkullSpawn = false;
        assertFalse(w.spawnEntity(l, EntityType.WITHER_SKULL).isDead());
    }

    /** Moves the player dx blocks along x; true if the move event wasn't cancelled. */
    static boolean moves(CraftPlayer p, double dx) {
        p.move(p.getLocation().add(dx, 0, 0));
        PlayerMoveEvent last = null;
        // Players are compared by identity.
        for (PlayerMoveEvent e : moves) if (e.getPlayer() == p && !(e instanceof PlayerTeleportEvent)) last = e;
        return !last.isCancelled();
    }

    @Test
    void movement() {
        CraftPlayer a = TestServer.join("Ma"), b = TestServer.join("Mb"), c = TestServer.join("Mc"), d = TestServer.join("Md");
        Location from = a.getLocation();
        // A's 5-block move is cancelled and its position stays the same.
        assertFalse(moves(a, 5));
        assertEquals(from, a.getLocation());
        // A teleport back to the start position must have been fired for a.
        assertTrue(moves.stream().anyMatch(e -> e instanceof PlayerTeleportEvent && e.getPlayer() == a && from.equals(e.getTo())));
        Entity boat = w.spawnEntity(from, EntityType.BOAT);
        boat.addPassenger(b);
        assertFalse(moves(b, 5));
        // B's cancelled move while riding also removes the boat.
        assertTrue(boat.isDead());
        // C moves 2 and then 25 blocks and neither move is cancelled.
        assertTrue(moves(c, 2));
        assertTrue(moves(c, 25));
        d.setGameMode(GameMode.CREATIVE);
        // The same 5-block move that failed for a passes in creative mode.
        assertTrue(moves(d, 5));
    }

    @Test
    void join() {
        CraftPlayer p = TestServer.join("Ja");
        UUID id = p.getUniqueId();
        assertTrue(TBTTPlugin.config.containsKey(id));
        // Join writes the player's file under plugins/2b2t/players/, named by UUID.
        assertTrue(Files.exists(Paths.get("plugins/2b2t/players/" + id + ".yml")));
        assertEquals("127.0.0.1:" + p.getAddress().getPort(), TBTTPlugin.IP.get(id));
        assertNotNull(p.getPlayerListFooter());
        p.setOp(true);
        p.chat("/namecolor b");
        p.chat("/prefix !");
        p.chat("/suffix ?");
        // The big book's page has 80001 characters; the small one has one character and must
        // survive the rejoin unchanged.
        ItemStack big = new ItemStack(Material.WRITTEN_BOOK), small = new ItemStack(Material.WRITTEN_BOOK);
        ((BookMeta) big.getItemMeta()).addPage(new String(new char[80001]).replace('\0', 'x'));
        ((BookMeta) small.getItemMeta()).addPage("x");
        p.getInventory().setItem(3, big);
        p.getInventory().setItem(4, small);
        p.quit();
        // Names are cleared, so the values checked below must be rebuilt on rejoin from the saved
        // colour, prefix and suffix.
        p.setDisplayName(null);
        p.setPlayerListName(null);
        TestServer.join("Ja");
        TestServer.await("big book removed", () -> p.getInventory().getItem(3) == null);
        assertSame(small, p.getInventory().getItem(4));
        // Colour b, then prefix "!", name and suffix "?"; the list name carries only the colour.
        assertEquals("§b!Ja?§f", p.getDisplayName());
        assertEquals("§bJa", p.getPlayerListName());
    }

    @Test
    void logLines() {
        // Only "on" enables the three log toggles; "off" keeps its defaults and must get none of
        // Lj's lines.
        CraftPlayer on = TestServer.join("Lon"), off = TestServer.join("Loff");
        UserConfig c = TBTTPlugin.config.get(on.getUniqueId());
        c.setShowPlayerJoinLog(true);
        c.setShowPlayerLeftLog(true);
        c.setShowDeathMessages(true);
        CraftPlayer j = TestServer.join("Lj");
        j.setHealth(0);
        j.quit();
        // Lines must arrive in event order: join, death, quit.
        assertEquals(Arrays.asList("Lj joined the game", "Lj died", "Lj left the game"),
                on.getReceived().stream().filter(l -> l.contains("Lj")).collect(Collectors.toList()));
        assertTrue(off.getReceived().stream().noneMatch(l -> l.contains("Lj")));
    }

    @Test
    void vehicles() {
        Location l = new Location(w, 0, 64, 30);
        Entity boat = w.spawnEntity(l, EntityType.BOAT), zombie = w.spawnEntity(l, EntityType.ZOMBIE);
        assertTrue(boat.addPassenger(zombie));
        // A boat with a passenger is tracked.
        assertTrue(TBTTPlugin.trackingVehicles.containsKey(boat));
        TBTTPlugin.trackingVehicles.remove(boat);
        zombie.leaveVehicle();
        // Leaving the vehicle adds the boat back after it was removed by hand.
        assertTrue(TBTTPlugin.trackingVehicles.containsKey(boat));
        Entity cart = w.spawnEntity(l, EntityType.MINECART);
        TBTTPlugin.notRideableVehicles.add(cart.getUniqueId());
        CraftPlayer p = TestServer.join("Va");
        // A minecart listed as not rideable refuses the player.
        assertFalse(cart.addPassenger(p));
        assertNull(p.getVehicle());
    }
}
