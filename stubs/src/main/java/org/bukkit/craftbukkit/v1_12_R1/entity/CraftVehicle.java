// Stand-in for the server's API (CraftBukkit v1_12_R1): a boat or minecart.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Vehicle;

public class CraftVehicle extends CraftEntity implements Vehicle {
    public CraftVehicle(EntityType type) {
        super(type);
    }
}
