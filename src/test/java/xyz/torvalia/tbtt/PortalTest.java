/*
 * Checks the end-portal list and /regenerate: adding and removing a portal at the player's block,
 * restoring recorded portal blocks, and the cooldowns that limit non-op players.
 */
package xyz.torvalia.tbtt;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.torvalia.tbtt.config.The2b2tPluginConfig.END_PORTALS;

class PortalTest {
    @BeforeAll
    static void up() throws Exception {
        TestServer.start();
    }

    /** Joins at spawn (0.5, 64, 0.5). */
    static CraftPlayer join(String name, boolean op) {
        CraftPlayer p = TestServer.join(name);
        p.setOp(op);
        return p;
    }

    static long count(CraftPlayer p, String text) {
        return p.getReceived().stream().filter(l -> l.contains(text)).count();
    }

    @Test
    void addRemove() {
        CraftPlayer p = join("Pa", true);
        // Portals are keyed by block location: the player standing at (0.5, 64, 0.5) adds (0, 64,
        // 0).
        Location at = new Location(p.getWorld(), 0, 64, 0);
        p.chat("/2b2t addportal");
        assertTrue(END_PORTALS.containsKey(at));
        p.chat("/2b2t removeportal");
        assertFalse(END_PORTALS.containsKey(at));
    }

    @Test
    void regenerate() {
        World w = Bukkit.getWorld("world");
        Block near = w.getBlockAt(0, 64, 50), lit = w.getBlockAt(1, 64, 50), far = w.getBlockAt(0, 64, 51);
        Block nether = Bukkit.getWorld("world_nether").getBlockAt(0, 64, 0);
        lit.setType(Material.ENDER_PORTAL);
        // Of these four recorded spots only near, beside the lit portal block, is expected back,
        // giving a count of 1. Far and the nether spot stay air.
        for (Block b : new Block[] {near, lit, far, nether}) END_PORTALS.put(b.getLocation(), 1);
        CraftPlayer p = join("Rg", true);
        p.chat("/regenerate");
        TestServer.awaitLine(p, "Regenerated 1 portals.");
        TestServer.await("portal restored", () -> near.getType() == Material.ENDER_PORTAL);
        assertEquals(Material.AIR, far.getType());
        assertEquals(Material.AIR, nether.getType());
    }

    @Test
    void cooldown() {
        CraftPlayer n = join("Cn", false), m = join("Cm", false), o = join("Co", true);
        n.chat("/regenerate");
        n.chat("/regenerate");
        m.chat("/regenerate");
        o.chat("/regenerate");
        o.chat("/regenerate");
        // n's second call is refused for 10 minutes. m, who never ran the command, is told to wait
        // up to a minute after n's run. Op o runs it twice with no cooldown message.
        assertEquals(1, count(n, "10 minutes"));
        assertEquals(1, count(m, "up to a minute"));
        TestServer.await("op regenerates twice", () -> count(o, "Regenerated") == 2);
        assertEquals(1, count(n, "Regenerated"));
        assertEquals(0, count(o, "cooldown"));
    }
}
