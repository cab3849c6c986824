/*
 * Starts the test server with a player already online and a clashing recipe registered before the
 * plug-in enables, then checks the startup warning and that the plug-in made a UserConfig for that
 * player. It then checks console command usage, that ticks advance and that a move is undone, and
 * that a later join gets a tab-list footer while its join line never reaches the earlier player.
 */
package xyz.torvalia.tbtt;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.torvalia.tbtt.TestServer.*;

class EnableTest {
    @Test
    void enable() throws Exception {
        // Registered before start so the recipe with the same key clashes and logs the
        // duplicate-recipe warning awaited below.
        Bukkit.addRecipe(new ShapedRecipe(new NamespacedKey(() -> "TBTT", "enchanted_golden_apple"), new ItemStack(Material.APPLE)));
        // Joins before start, so the UserConfig checked below must be made during enable.
        CraftPlayer early = join("Early");
        start();
        awaitOutput("WARN] [2b2t] Do not report this error: Duplicate recipe");
        awaitOutput("Timings start & reset");
        assertNotNull(TBTTPlugin.config.get(early.getUniqueId()));
        Main.console("2b2t");
        awaitConsole("/2b2t velocity <player>");
        long t = TBTTPlugin.ticks;
        await("ticks", () -> TBTTPlugin.ticks > t + 2);
        Location from = early.getLocation();
        early.move(from.clone().add(5, 0, 0));
        // The move is reverted, so the position still equals the one taken before it.
        assertEquals(from, early.getLocation());
        // EventListener sends the tab list on join; the client-bound handler drops the yellow join line
        assertNotNull(join("Late").getPlayerListFooter());
        assertFalse(early.getReceived().toString().contains("Late joined"));
    }
}
