// Stand-in for the server's API (CraftBukkit v1_12_R1): an entity held in memory.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.util.Vector;

/**
 * Keeps an entity's position, velocity and riding links in fields, moves it between worlds' entity
 * lists, and fires VehicleEnterEvent and VehicleExitEvent through the plug-in manager when a
 * Vehicle takes on or lets go of a passenger.
 */
public class CraftEntity implements Entity {
    private final UUID uuid;
    private final EntityType type;
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private volatile Location location;
    private volatile Vector velocity = new Vector(0, 0, 0);
    private volatile CraftEntity vehicle;
    protected volatile boolean dead;

    public CraftEntity(EntityType type) {
        this(type, UUID.randomUUID());
    }

    protected CraftEntity(EntityType type, UUID uuid) {
        this.type = type;
        this.uuid = uuid;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    /** A copy; null before the entity is placed. */
    @Override
    public Location getLocation() {
        Location loc = location;
        return loc == null ? null : loc.clone();
    }

    /** Stand-in: places the entity, without events or chunk loading. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public World getWorld() {
        Location loc = location;
        return loc == null ? null : loc.getWorld();
    }

    @Override
    public Chunk getChunk() {
        return location.getChunk();
    }

    @Override
    public Vector getVelocity() {
        return velocity;
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    /** Moves the entity (loading the chunk). */
    @Override
    public boolean teleport(Location location) {
        // Always succeeds and keeps any vehicle and passengers, whereas CraftBukkit's teleport
        // refuses a dead entity or one carrying passengers and makes the entity leave its vehicle
        // first.
        moveTo(location);
        return true;
    }

    /** Moves to the location, changing worlds if needed, and loads the chunk. */
    protected void moveTo(Location to) {
        World old = getWorld();
        location = to.clone();
        if (old != null && old != to.getWorld() && old.entities.remove(this)) to.getWorld().entities.add(this);
        to.getChunk();
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    /** Takes the entity out of its world; passengers and vehicle are let go without events. */
    @Override
    public void remove() {
        dead = true;
        World world = getWorld();
        if (world != null) world.entities.remove(this);
        for (Entity passenger : passengers) ((CraftEntity) passenger).vehicle = null;
        passengers.clear();
        CraftEntity v = vehicle;
        if (v != null) v.passengers.remove(this);
        vehicle = null;
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        if (this instanceof Vehicle && call(new VehicleEnterEvent((Vehicle) this, passenger)).isCancelled()) return false;
        CraftEntity entity = (CraftEntity) passenger;
        entity.dismount(true);
        passengers.add(entity);
        entity.vehicle = this;
        return true;
    }

    @Override
    public boolean eject() {
        boolean any = !passengers.isEmpty();
        for (Entity passenger : passengers) ((CraftEntity) passenger).dismount(false);
        return any;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public boolean leaveVehicle() {
        return dismount(false);
    }

    /** Gets off the vehicle (VehicleExitEvent on a Vehicle; cancelled only counts unless forced). */
    protected boolean dismount(boolean force) {
        CraftEntity v = vehicle;
        if (v == null) return false;
        if (v instanceof Vehicle && call(new VehicleExitEvent((Vehicle) v, this)).isCancelled() && !force) return false;
        v.passengers.remove(this);
        vehicle = null;
        return true;
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public String getName() {
        String name = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public boolean isOp() {
        return false;
    }

    static <T extends Event> T call(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ",uuid=" + uuid + "}";
    }
}
