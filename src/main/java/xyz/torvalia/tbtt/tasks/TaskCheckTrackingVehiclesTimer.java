/*
 * Keeps the tracked-vehicle map in step with what players ride. On each call every ridden vehicle
 * is added with a fresh countdown of 30. Then every entry is decremented, and dead or expired
 * entries are dropped along with their speed and last-location data in TaskTrackVehicles.
 */
package xyz.torvalia.tbtt.tasks;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Entity;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.core.Tickable;
import xyz.torvalia.tbtt.timings.Timings;
import xyz.torvalia.tomeito_api.TomeitoAPI;

public class TaskCheckTrackingVehiclesTimer implements Tickable {
    @Override
    public void tick() {
        Timings.checkTrackingVehiclesTimer.startTiming();
        TomeitoAPI.getOnlinePlayers().forEach(player -> {
            Entity vehicle = player.getVehicle();
            if (vehicle == null) return;
            TBTTPlugin.trackingVehicles.add(vehicle, new AtomicInteger(30)); // 3seconds
        });
        TBTTPlugin.trackingVehicles.clone().forEach((entity, count) -> {
            // The check reads the value before decrementing, so a counter of 30 survives 31
            // decrements and is removed on the 32nd, when it reads -1.
            if (entity.isDead() || count.getAndDecrement() < 0) {
                TBTTPlugin.trackingVehicles.remove(entity);
                TaskTrackVehicles.lastVehicleSpeed.remove(entity.getUniqueId());
                TaskTrackVehicles.previousVehicleLocation.remove(entity.getUniqueId());
            }
        });
        Timings.checkTrackingVehiclesTimer.stopTiming();
    }

    @Override
    public boolean canExecute() {
        return true;
    }
}
