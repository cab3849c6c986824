/*
 * Expires paid Diamond ranks and warns their holders. It runs when TBTTPlugin.ticks is a multiple
 * of 3000 and walks the clone() result of the shared diamond rank map. Entries past expiresAt are
 * removed from the live map, and the holder is told if online. Entries within a day of expiry
 * trigger a one-time warning, tracked in the confirmed set.
 */
package xyz.torvalia.tbtt.tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tbtt.core.Tickable;
import xyz.torvalia.tomeito_api.utils.Log;

public class TaskCheckDiamondRank implements Tickable {
    private static final Log.Logger LOGGER = Log.with("2b2t");

    @Override
    public boolean canExecute() {
        return TBTTPlugin.ticks % 3000 == 0;
    }

    /**
     * UUIDs already warned about an upcoming expiry; the entry is dropped on expiry. Only online
     * players are added, so an offline holder is warned on a later run.
     */
    private static final Set<UUID> confirmed = new HashSet<>();

    @Override
    public void tick() {
        long curr = System.currentTimeMillis();
        The2b2tPluginConfig.diamondRankData.clone().forEach((uuid, data) -> {
            if (curr > data.expiresAt) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null) {
                    player.sendMessage("");
                    player.sendMessage(ChatColor.GOLD + "Diamondランクが切れました。");
                    player.sendMessage(ChatColor.GOLD + "Your diamond rank expired.");
                    player.sendMessage("");
                }
                The2b2tPluginConfig.diamondRankData.remove(uuid);
                confirmed.remove(uuid);
            } else if (!confirmed.contains(uuid) && curr + (1000 * 60 * 60 * 24) > data.expiresAt) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null) {
                    player.sendMessage("");
                    player.sendMessage(ChatColor.GOLD + "Diamondランクがあと1日以内で期限切れになります。");
                    player.sendMessage(ChatColor.GOLD + "Your diamond rank will expire within a day.");
                    player.sendMessage("");
                    confirmed.add(uuid);
                }
            }
        });
        // Only reached on runs where ticks is a multiple of 3000, so this fires on every sixth
        // run.
        if (TBTTPlugin.ticks % 18000 == 0) {
            LOGGER.info("Triggering gc");
            System.gc();
        }
    }
}
