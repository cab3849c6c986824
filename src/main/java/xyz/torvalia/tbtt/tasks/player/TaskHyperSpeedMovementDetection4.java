/*
 * Same measure-and-pull-back check as TaskHyperSpeedMovementDetection10, on a shorter weighted
 * interval, with lower thresholds and without vehicle tracking. Each evaluated tick compares the
 * player's horizontal position with the one stored per UUID, stores the new one when within the
 * threshold, and otherwise schedules teleports back to the stored one.
 */
package xyz.torvalia.tbtt.tasks.player;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import util.Collection;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tbtt.core.PlayerTickable;
import xyz.torvalia.tbtt.util.LagSpikeDetector;
import xyz.torvalia.tbtt.util.Util;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.utils.Log;

public class TaskHyperSpeedMovementDetection4 implements PlayerTickable {
    public static final Collection<UUID, Location> previousLocation = new Collection<>();

    @Override
    public void tick(@NotNull Player player) {
        // After a lag spike the stored position is dropped, so the next evaluated tick only
        // re-seeds.
        if (LagSpikeDetector.hasProbablyLagSpikes()) {
            previousLocation.remove(player.getUniqueId());
            return;
        }
        Location loc = player.getLocation();
        Location prev = previousLocation.get(player.getUniqueId());
        // Creative and spectator players and world changes skip the measurement but still refresh
        // the stored position.
        if (
                (
                        player.getGameMode() == GameMode.SURVIVAL ||
                        player.getGameMode() == GameMode.ADVENTURE
                ) &&
                prev != null &&
                prev.getWorld().equals(player.getWorld())
        ) {
            double x = prev.getX() - loc.getX();
            x *= x;
            double z = prev.getZ() - loc.getZ();
            z *= z;
            double speed = Math.sqrt(x + z);
            // Base 13, or 20 on the queue server, plus eight times the absolute X and then Z
            // velocity, truncated each step; at zero velocity a move of 13.01 blocks already
            // flags.
            int threshold = The2b2tPluginConfig.queueServer ? 20 : 13;
            threshold = (int) (threshold + Math.abs(player.getVelocity().getX() * 8));
            threshold = (int) (threshold + Math.abs(player.getVelocity().getZ() * 8));
            double rounded = (Math.round(speed * 100) / 100.0D);
            if (speed > threshold) {
                final int finalThreshold = threshold;
                // Teleports back to the stored position four times through nested TomeitoAPI.run
                // calls, clearing the entry each time.
                TomeitoAPI.run(() -> {
                    player.teleport(prev);
                    previousLocation.remove(player.getUniqueId());
                    TomeitoAPI.run(() -> {
                        player.teleport(prev);
                        previousLocation.remove(player.getUniqueId());
                        TomeitoAPI.run(() -> {
                            player.teleport(prev);
                            previousLocation.remove(player.getUniqueId());
                            TomeitoAPI.run(() -> {
                                player.teleport(prev);
                                previousLocation.remove(player.getUniqueId());
                            });
                        });
                    });
                    Log.with("2b2t").warn(player.getName() + " is moving too fast! (hspeed: " + rounded + " blocks per " + (Util.getWeightedTicks(4) * 100) + "ms, threshold = " + finalThreshold + ")");
                    previousLocation.remove(player.getUniqueId());
                });
            } else {
                previousLocation.add(player.getUniqueId(), player.getLocation());
            }
        } else {
            previousLocation.add(player.getUniqueId(), player.getLocation());
        }
    }

    @Override
    public boolean canExecute() {
        // Runs on ticks that are multiples of Util.getWeightedTicks(4).
        return TBTTPlugin.ticks % Util.getWeightedTicks(4) == 0;
    }
}
