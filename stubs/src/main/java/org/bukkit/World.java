// Stand-in for the server's API (Bukkit 1.12.2): a world held in memory (blocks, chunks, entities).
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftVehicle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntitySpawnEvent;

public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new ConcurrentHashMap<>();
    private final Map<List<Integer>, Chunk> chunks = new ConcurrentHashMap<>();
    /** Live entities, players included. */
    public final List<Entity> entities = new CopyOnWriteArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(key(x, y, z), k -> new Block(this, x, y, z));
    }

    /** Loads the chunk (ChunkLoadEvent, once) if it isn't loaded yet. */
    public Chunk getChunkAt(int chunkX, int chunkZ) {
        Chunk chunk = chunks.computeIfAbsent(key(chunkX, 0, chunkZ), k -> new Chunk(this, chunkX, chunkZ));
        chunk.load();
        return chunk;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public Location getSpawnLocation() {
        // This is always the same fixed point; Bukkit returns the spawn point stored for the
        // world.
        return new Location(this, 0.5, 64, 0.5);
    }

    /** Fires EntitySpawnEvent; a cancelled spawn gives a dead entity that is not in the world. */
    public Entity spawnEntity(Location location, EntityType type) {
        CraftEntity entity = type == EntityType.BOAT || type.name().startsWith("MINECART")
                ? new CraftVehicle(type) : new CraftEntity(type);
        entity.setLocation(new Location(this, location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch()));
        EntitySpawnEvent event = new EntitySpawnEvent(entity);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            entity.remove();
        } else {
            entities.add(entity);
            entity.getChunk();
        }
        return entity;
    }

    private static List<Integer> key(int x, int y, int z) {
        return Arrays.asList(x, y, z);
    }
}
