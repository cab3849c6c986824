/*
 * Catches tracked vehicles that move too far between samples and pulls their riders back. Every
 * getWeightedTicks(5) ticks it compares each vehicle's horizontal position with the stored one and
 * records the rounded distance. The limit is 15, or 30 on or shortly after ice, and both are
 * raised during lag. Past the limit, or when the chunk looks unsettled, it teleports passengers to
 * the previous location, ejects them and briefly blocks remounting.
 */
package xyz.torvalia.tbtt.tasks;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

import util.Collection;
import util.ICollectionList;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.core.Tickable;
import xyz.torvalia.tbtt.events.EventListener;
import xyz.torvalia.tbtt.timings.Timings;
import xyz.torvalia.tbtt.timings.TimingsHandler;
import xyz.torvalia.tbtt.util.ImmutableIntEntry;
import xyz.torvalia.tbtt.util.LagSpikeDetector;
import xyz.torvalia.tbtt.util.Util;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.utils.Log;

public class TaskTrackVehicles implements Tickable {
    private static final Log.Logger LOGGER = Log.with("2b2t");
    public static final Collection<UUID, Location> previousVehicleLocation = new Collection<>();
    public static final Collection<UUID, Double> lastVehicleSpeed = new Collection<>();
    /**
     * Remaining samples during which a vehicle that left ice still uses the ice limit.
     */
    public static final Collection<UUID, AtomicInteger> wasOnIce = new Collection<>();

    @Override
    public void tick() {
        Timings.trackVehiclesTimer.startTiming();
        try {
            TBTTPlugin.trackingVehicles.keysList().forEach(vehicle -> {
                if (LagSpikeDetector.hasProbablyLagSpikes()) {
                    previousVehicleLocation.remove(vehicle.getUniqueId());
                    return; // if the server is laggy, remove the previous values to avoid the error
                }
                try (TimingsHandler ignored = Timings.trackVehicleTimer.startTiming()) {
                    Location loc = vehicle.getLocation();
                    Location prev = previousVehicleLocation.get(vehicle.getUniqueId());
                    // A missing or other-world previous location is treated as a first sample:
                    // only the current location is stored.
                    if (prev != null && prev.getWorld().equals(loc.getWorld())) {
                        double x = prev.getX() - loc.getX();
                        x = x * x;
                        double z = prev.getZ() - loc.getZ();
                        z = z * z;
                        // Vertical movement is ignored; prev (0,64,0) to (9,70,12) gives
                        // sqrt(81+144) = 15, which equals the limit of 15 and so does not trigger.
                        double speed = Math.sqrt(x + z);
                        // Rounded to two decimals for the stored value, so 15.678 becomes 15.68;
                        // the limit checks below use the unrounded speed.
                        double roundedSpeed = Math.round(speed * 100.0) / 100.0;
                        lastVehicleSpeed.add(vehicle.getUniqueId(), roundedSpeed);
                        int threshold = 15;
                        int thresholdIce = 30;
                        Long chunkLoadedAt = EventListener.chunkAge.get(ImmutableIntEntry.fromChunk(vehicle.getChunk()));
                        // A chunk with no recorded load time, an unloaded chunk, or one loaded
                        // under 100 ms ago forces the pull-back without any speed check.
                        boolean doTeleport = chunkLoadedAt == null || !vehicle.getChunk().isLoaded() || System.currentTimeMillis() - chunkLoadedAt < 100;
                        boolean onIce = loc.clone().subtract(0, 1, 0).getBlock().getType().name().endsWith("ICE");
                        if (!doTeleport) {
                            if (!wasOnIce.containsKey(vehicle.getUniqueId()) && !onIce) {
                                if (speed > multiplyThreshold(threshold)) doTeleport = true;
                            } else {
                                if (onIce) wasOnIce.add(vehicle.getUniqueId(), new AtomicInteger(5));
                                // Being on ice resets the counter to 5. Because the value is read
                                // before decrementing, five later off-ice samples (reading 4 down
                                // to 0) still use the ice limit, and the entry is removed on the
                                // sample that reads 0.
                                if (wasOnIce.get(vehicle.getUniqueId()).getAndDecrement() <= 0) wasOnIce.remove(vehicle.getUniqueId());
                                if (speed > multiplyThreshold(thresholdIce)) doTeleport = true;
                            }
                        }
                        if (doTeleport) {
                            TomeitoAPI.run(() -> {
                                String passengers = ICollectionList.asList(vehicle.getPassengers()).map(CommandSender::getName).join(", ");
                                vehicle.getPassengers().forEach(entity -> entity.teleport(prev));
                                vehicle.eject();
                                TBTTPlugin.notRideableVehicles.add(vehicle.getUniqueId());
                                TBTTPlugin.post(() -> TBTTPlugin.notRideableVehicles.remove(vehicle.getUniqueId()), 2);
                                LOGGER.warn(vehicle.getName() + " (Vehicle of " + passengers + ") moved too quickly (Distance: " + speed + "/" + (Util.getWeightedTicks(5) * 100) + "ms) " + Util.toString(prev) + " -> " + Util.toString(loc));
                            });
                        } else {
                            // On a pull-back the stored location is left unchanged, so the next
                            // sample measures against the same prev.
                            previousVehicleLocation.add(vehicle.getUniqueId(), loc);
                        }
                    } else {
                        previousVehicleLocation.add(vehicle.getUniqueId(), loc);
                    }
                }
            });
        } finally {
            Timings.trackVehiclesTimer.stopTiming();
        }
    }

    /**
     * Loosens a limit under lag: during a spike 15 becomes 75; during a probable spike 15 becomes
     * 37 (37.5 truncated) and 30 becomes 75.
     */
    private static int multiplyThreshold(int baseValue) {
        if (LagSpikeDetector.hasLagSpikes()) return baseValue * 5;
        if (LagSpikeDetector.hasProbablyLagSpikes()) return (int) (baseValue * 2.5);
        return baseValue;
    }

    @Override
    public boolean canExecute() {
        return TBTTPlugin.ticks % Util.getWeightedTicks(5) == 0;
    }
}
