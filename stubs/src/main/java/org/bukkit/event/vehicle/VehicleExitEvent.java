// Stand-in for the server's API (Bukkit 1.12.2): an entity gets out of a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;

public class VehicleExitEvent extends VehicleEvent {
    public VehicleExitEvent(Vehicle vehicle, Entity entity) {
        super(vehicle, entity);
    }
}
