/*
 * Checks the chat-colour, name-colour, prefix, suffix and toggle commands and how ranks combine. A
 * listener added in up() keeps the last chat message. p() stores ranks in The2b2tPluginConfig
 * before joining, so they apply at join. ok() runs a command and looks for a "> " confirmation
 * among only the lines received after it. Player names differ between tests because all tests
 * share one server.
 */
package xyz.torvalia.tbtt;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xyz.torvalia.tbtt.config.The2b2tPluginConfig;

import static org.junit.jupiter.api.Assertions.*;

class PlayerCommandsTest {
    /**
     * Written by the chat listener, which may run off the test thread; volatile makes the last
     * write visible to the assertions.
     */
    static volatile String msg;

    @BeforeAll
    static void up() throws Exception {
        TestServer.start();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(AsyncPlayerChatEvent e) {
                msg = e.getMessage();
            }
        }, null);
    }

    /** Joins a player; rank letters: v VIP, h HYPER_VIP, d DIAMOND, o op. */
    static CraftPlayer p(String name, String rank) {
        UUID id = Bukkit.getOfflinePlayer(name).getUniqueId();
        if (rank.contains("v")) The2b2tPluginConfig.vip.add(id);
        if (rank.contains("h")) The2b2tPluginConfig.hyperVip.add(id);
        if (rank.contains("d")) The2b2tPluginConfig.addDiamondRank(id, System.currentTimeMillis());
        CraftPlayer p = TestServer.join(name);
        p.setOp(rank.contains("o"));
        return p;
    }

    /** Runs the command; true if it confirmed ("> ... was set"). */
    static boolean ok(CraftPlayer p, String command) {
        List<String> r = p.getReceived();
        // Lines before index n belong to earlier commands, so the slice taken after chat() holds
        // only this command's replies.
        int n = r.size();
        p.chat("/" + command);
        return r.subList(n, r.size()).stream().anyMatch(l -> l.startsWith("> "));
    }

    @Test
    void chatColor() {
        assertFalse(ok(p("Cn", ""), "chatcolor f"));
        assertTrue(ok(p("Co", "o"), "chatcolor 6"));
        CraftPlayer d = p("Cd", "d"), v = p("Cv", "v");
        assertFalse(ok(d, "chatcolor a"));
        assertTrue(ok(d, "chatcolor 9"));
        assertFalse(ok(v, "chatcolor 6"));
        assertTrue(ok(v, "chatcolor e"));
        // With chat colour e set, the message itself is rewritten to start with §e, as the
        // listener records.
        v.chat("hi");
        assertEquals("§ehi", msg);
        assertTrue(d.getReceived().contains("<Cv> hi"));
    }

    @Test
    void nameColor() {
        assertFalse(ok(p("Nn", ""), "namecolor f"));
        // Each rank gets its own codes here: op 6, hyper VIP c but not 6, VIP a but not c, diamond
        // 9 but not a.
        CraftPlayer o = p("No", "o"), h = p("Nh", "h"), v = p("Nv", "v"), d = p("Nd", "d");
        assertTrue(ok(o, "namecolor 6"));
        assertFalse(ok(h, "namecolor 6"));
        assertTrue(ok(h, "namecolor c"));
        assertFalse(ok(v, "namecolor c"));
        assertTrue(ok(v, "namecolor a"));
        assertFalse(ok(d, "namecolor a"));
        assertTrue(ok(d, "namecolor 9"));
        // The display name ends in §f so text after it is white again; the tab list name has no
        // such reset.
        assertEquals("§6No§f", o.getDisplayName());
        assertEquals("§6No", o.getPlayerListName());
    }

    @Test
    void prefixSuffix() {
        CraftPlayer n = p("Pn", ""), d = p("Pd", "d");
        // || stops at the first true, so all four commands run only while each one is refused, and
        // the whole expression must be false.
        assertFalse(ok(n, "prefix !") || ok(n, "suffix !") || ok(d, "prefix !") || ok(d, "suffix !"));
        assertTrue(ok(p("Po", "o"), "suffix !"));
        CraftPlayer v = p("Pv", "v");
        assertFalse(ok(v, "prefix a"));
        // VIP is refused the prefix "a" and the suffix "!!" but accepted for "!" and "?", and gets
        // its default name colour a.
        assertFalse(ok(v, "suffix !!"));
        assertTrue(ok(v, "prefix !"));
        assertTrue(ok(v, "suffix ?"));
        assertEquals("§a!Pv?§f", v.getDisplayName());
        assertTrue(ok(v, "prefix reset"));
        assertEquals("§aPv?§f", v.getDisplayName());
    }

    @Test
    void toggleChat() {
        CraftPlayer a = p("Ta", ""), b = p("Tb", "");
        b.chat("/togglechat");
        a.chat("one");
        b.chat("mine");
        b.chat("/togglechat");
        a.chat("two");
        assertTrue(a.getReceived().contains("<Ta> one"));
        assertFalse(b.getReceived().contains("<Ta> one"));
        assertTrue(b.getReceived().contains("<Tb> mine"));
        assertTrue(b.getReceived().contains("<Ta> two"));
    }

    @Test
    void rankRules() {
        // hyper VIP over VIP over DIAMOND, op over any rank; a rank's colour is the default name colour
        assertTrue(ok(p("Rvh", "vh"), "namecolor c"));
        assertTrue(ok(p("Rdv", "dv"), "prefix !"));
        assertTrue(ok(p("Rdo", "do"), "chatcolor 6"));
        CraftPlayer d = p("Rd", "d");
        assertTrue(d.getDisplayName().startsWith("§9Rd"));
        // with no colour chosen, a new rank's colour shows on the next join
        Bukkit.getServer().quit(d, "");
        // Quitting and dropping the diamond record lets the rejoin as VIP take colour a instead of
        // diamond's 9.
        The2b2tPluginConfig.diamondRankData.remove(d.getUniqueId());
        assertTrue(p("Rd", "v").getDisplayName().startsWith("§aRd"));
    }
}
