// Stand-in for the server's API (Bukkit 1.12.2): a chunk of an in-memory world.
package org.bukkit;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.event.world.ChunkLoadEvent;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;
    private final AtomicBoolean loaded = new AtomicBoolean();

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    /** Fires ChunkLoadEvent the first time. */
    void load() {
        if (loaded.compareAndSet(false, true)) Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(this));
    }
}
