// Stand-in for the server's API (Bukkit 1.12.2): an entity in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    Chunk getChunk();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean teleport(Location location);

    boolean isDead();

    void remove();

    List<Entity> getPassengers();

    /** On a Vehicle fires VehicleEnterEvent; false if cancelled. */
    boolean addPassenger(Entity passenger);

    /** Every passenger gets off (VehicleExitEvent on a Vehicle); false if there were none. */
    boolean eject();

    Entity getVehicle();

    boolean leaveVehicle();
}
