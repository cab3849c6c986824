/*
 * Flags players whose horizontal movement between two evaluated ticks is too large and pulls them
 * back. Each tick call compares the player's position, and their vehicle's if they ride one, with
 * the position stored per UUID on the previous evaluated tick, and canExecute sets how often that
 * happens. Movement under the threshold replaces the stored position; movement over it schedules
 * repeated teleports back to the stored position and logs a warning. Lag spikes, other game modes
 * and world changes drop or re-seed the stored positions instead of measuring them.
 */
package xyz.torvalia.tbtt.tasks.player;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.Collection;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tbtt.core.PlayerTickable;
import xyz.torvalia.tbtt.util.LagSpikeDetector;
import xyz.torvalia.tbtt.util.Util;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.utils.Log;

public class TaskHyperSpeedMovementDetection10 implements PlayerTickable {
    /**
     * Last accepted position per player UUID; with no entry, the next evaluated tick only stores a
     * position.
     */
    public static final Collection<UUID, Location> previousLocation = new Collection<>();
    /**
     * Vehicle position per player UUID, kept only while the player rides and removed otherwise.
     */
    public static final Collection<UUID, Location> previousVehicleLocation = new Collection<>();
    /**
     * Latest rounded horizontal distance per player and per vehicle, written on every measured
     * tick, flagged or not.
     */
    public static final Collection<UUID, Double> lastSpeed = new Collection<>();
    public static final Collection<UUID, Double> lastVehicleSpeed = new Collection<>();

    @Override
    public void tick(@NotNull Player player) {
        // A lag spike can make normal walking look like a long jump, so stored positions are
        // dropped and the next evaluated tick starts fresh.
        if (LagSpikeDetector.hasProbablyLagSpikes()) {
            previousLocation.remove(player.getUniqueId());
            previousVehicleLocation.remove(player.getUniqueId());
            return;
        }
        Location loc = player.getLocation();
        @Nullable Location vehicleLoc = player.getVehicle() == null ? null : player.getVehicle().getLocation();
        Location prev = previousLocation.get(player.getUniqueId());
        Location prevVehicle = previousVehicleLocation.get(player.getUniqueId());
        // Only survival or adventure players with a stored position in the same world are
        // measured; the else branch just re-seeds the stored positions.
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
            double vehicleX = 0;
            // Vehicle deltas stay 0 unless both previous and current vehicle positions exist, so
            // the first tick after mounting measures 0.
            if (prevVehicle != null && vehicleLoc != null) {
                vehicleX = prevVehicle.getX() - vehicleLoc.getX();
                vehicleX *= vehicleX;
            }
            double z = prev.getZ() - loc.getZ();
            z *= z;
            double vehicleZ = 0;
            if (prevVehicle != null && vehicleLoc != null) {
                vehicleZ = prevVehicle.getZ() - vehicleLoc.getZ();
                vehicleZ *= vehicleZ;
            }
            // Y is ignored; prev at x=0, z=0 and now at x=30, z=40 gives sqrt(900 + 1600) = 50.
            double speed = Math.sqrt(x + z);
            double speedVehicle = Math.sqrt(vehicleX + vehicleZ);
            // Base 27, or 40 on the queue server, plus eight times the absolute X and then Z
            // velocity, truncated to int after each step. Example: velocity x=0.5, z=-0.25 gives
            // 27 + 4 = 31, then 31 + 2 = 33; a velocity of 0.1 adds 0.8, which truncation drops.
            int threshold = The2b2tPluginConfig.queueServer ? 40 : 27;
            threshold = (int) (threshold + Math.abs(player.getVelocity().getX() * 8));
            threshold = (int) (threshold + Math.abs(player.getVelocity().getZ() * 8));
            // Two decimals, e.g. 3.14159 becomes 314 hundredths, then 3.14; the comparison below
            // uses the unrounded value.
            double rounded = (Math.round(speed * 100) / 100.0D);
            double roundedVehicle = (Math.round(speedVehicle * 100) / 100.0D);
            lastSpeed.add(player.getUniqueId(), rounded);
            lastVehicleSpeed.add(player.getUniqueId(), roundedVehicle);
            if (speed > threshold || (player.getVehicle() != null && speedVehicle > threshold)) {
                final int finalThreshold = threshold;
                // A flag does not replace the stored position; the player is teleported back to it
                // and both entries are cleared, six times through nested TomeitoAPI.run calls,
                // each queued from inside the previous one.
                TomeitoAPI.run(() -> {
                    player.teleport(prev);
                    previousLocation.remove(player.getUniqueId());
                    previousVehicleLocation.remove(player.getUniqueId());
                    TomeitoAPI.run(() -> {
                        player.teleport(prev);
                        previousLocation.remove(player.getUniqueId());
                        previousVehicleLocation.remove(player.getUniqueId());
                        TomeitoAPI.run(() -> {
                            player.teleport(prev);
                            previousLocation.remove(player.getUniqueId());
                            previousVehicleLocation.remove(player.getUniqueId());
                            TomeitoAPI.run(() -> {
                                player.teleport(prev);
                                previousLocation.remove(player.getUniqueId());
                                previousVehicleLocation.remove(player.getUniqueId());
                                TomeitoAPI.run(() -> {
                                    player.teleport(prev);
                                    previousLocation.remove(player.getUniqueId());
                                    previousVehicleLocation.remove(player.getUniqueId());
                                    TomeitoAPI.run(() -> {
                                        player.teleport(prev);
                                        previousLocation.remove(player.getUniqueId());
                                        previousVehicleLocation.remove(player.getUniqueId());
                                    });
                                });
                            });
                        });
                    });
                    Log.with("2b2t").warn(player.getName() + " is moving too fast! (hspeed: " + rounded + " blocks per " + (Util.getWeightedTicks(10) * 100) + "ms, hspeed on vehicle: " + roundedVehicle + " blocks, threshold = " + finalThreshold + ")");
                });
            } else {
                previousLocation.add(player.getUniqueId(), player.getLocation());
                if (player.getVehicle() != null) {
                    previousVehicleLocation.add(player.getUniqueId(), player.getVehicle().getLocation());
                } else {
                    previousVehicleLocation.remove(player.getUniqueId());
                }
            }
        } else {
            previousLocation.add(player.getUniqueId(), player.getLocation());
            if (player.getVehicle() != null) {
                previousVehicleLocation.add(player.getUniqueId(), player.getVehicle().getLocation());
            } else {
                previousVehicleLocation.remove(player.getUniqueId());
            }
        }
    }

    @Override
    public boolean canExecute() {
        // Runs on ticks that are multiples of Util.getWeightedTicks(10).
        return TBTTPlugin.ticks % Util.getWeightedTicks(10) == 0;
    }
}
