/*
 * Handles the end-portal regeneration command. Non-operators are held back by a shared cooldown
 * and a longer per-player cooldown. After the checks, a main-thread task visits every location in
 * The2b2tPluginConfig.END_PORTALS that is in the player's world and within 50 blocks. It sets any
 * of those blocks that is not already an end portal, then reports how many were set.
 */
package xyz.torvalia.tbtt.commands;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.command.PlayerCommandExecutor;

public class RegenerateCommand extends PlayerCommandExecutor {
    public static final RegenerateCommand INSTANCE = new RegenerateCommand();
    /**
     * Shared by all players. It is set on each non-operator use and cleared by a task posted with
     * delay 600.
     */
    private static final AtomicBoolean COOLDOWN = new AtomicBoolean();
    /**
     * Holds players who used the command recently. Each entry is removed by a task posted with
     * delay 6000, ten times the shared cooldown's delay.
     */
    private static final Set<UUID> PLAYER_COOLDOWNS = new HashSet<>();

    @Override
    public void onCommand(@NotNull Player player, @NotNull String[] args) {
        // The per-player check runs first, so a player caught by both cooldowns gets the
        // longer-wait message.
        if (PLAYER_COOLDOWNS.contains(player.getUniqueId()) && !player.isOp()) {
            player.sendMessage(ChatColor.RED + "End Portal regeneration is in cooldown! Please wait for up to 10 minutes to use this command!");
            return;
        }
        if (COOLDOWN.get() && !player.isOp()) {
            player.sendMessage(ChatColor.RED + "End Portal regeneration is in cooldown! Please wait for up to a minute to use this command!");
            return;
        }
        // Operators neither wait nor start either cooldown.
        if (!player.isOp()) {
            COOLDOWN.set(true);
            PLAYER_COOLDOWNS.add(player.getUniqueId());
            TBTTPlugin.post(() -> COOLDOWN.set(false), 600);
            TBTTPlugin.post(() -> PLAYER_COOLDOWNS.remove(player.getUniqueId()), 6000);
        }
        // Copied now so the search centres on where the command was issued, not where the player
        // is when the task runs.
        Location loc = player.getLocation().clone();
        // Blocks are read and set on the main thread.
        TomeitoAPI.run(() -> {
            player.sendMessage(ChatColor.YELLOW + "Looking for nearby portals...");
            // A counter object is needed because the lambda cannot assign to a local variable.
            AtomicInteger replaced = new AtomicInteger();
            The2b2tPluginConfig.END_PORTALS.keySet().forEach(portalLoc -> {
                // The world check must come before distance, since Location.distance throws when
                // the two locations are in different worlds.
                if (!loc.getWorld().equals(portalLoc.getWorld()) || portalLoc.distance(loc) > 50) return;
                Block block = portalLoc.getBlock();
                if (block.getType() != Material.ENDER_PORTAL) {
                    block.setType(Material.ENDER_PORTAL);
                    replaced.incrementAndGet();
                }
            });
            player.sendMessage(ChatColor.GREEN + "Regenerated " + replaced.get() + " portals.");
        });
    }
}
