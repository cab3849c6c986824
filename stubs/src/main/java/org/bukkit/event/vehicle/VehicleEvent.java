// Stand-in for the server's API (Bukkit 1.12.2): an entity gets into or out of a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public abstract class VehicleEvent extends Event implements Cancellable {
    private final Vehicle vehicle;
    protected final Entity entity;

    protected VehicleEvent(Vehicle vehicle, Entity entity) {
        this.vehicle = vehicle;
        this.entity = entity;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }
}
