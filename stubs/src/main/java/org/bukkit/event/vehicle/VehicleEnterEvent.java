// Stand-in for the server's API (Bukkit 1.12.2): an entity gets into a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;

public class VehicleEnterEvent extends VehicleEvent {
    public VehicleEnterEvent(Vehicle vehicle, Entity entity) {
        super(vehicle, entity);
    }

    public Entity getEntered() {
        return entity;
    }
}
