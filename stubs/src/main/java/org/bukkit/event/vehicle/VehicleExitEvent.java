// Stand-in for the server's API (Bukkit 1.12.2): an entity gets out of a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class VehicleExitEvent extends Event implements Cancellable {
    private final Vehicle vehicle;
    private final Entity entity;
    private boolean cancelled;

    public VehicleExitEvent(Vehicle vehicle, Entity entity) {
        this.vehicle = vehicle;
        this.entity = entity;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Entity getExited() {
        return entity;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
