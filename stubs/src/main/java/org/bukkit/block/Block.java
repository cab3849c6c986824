// Stand-in for the server's API (Bukkit 1.12.2): one block of an in-memory world, with test drivers.
package org.bukkit.block;

import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.PacketPlayOutBlockChange;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockRedstoneEvent;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private volatile Material type = Material.AIR;
    private volatile int power;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return type;
    }

    /** Stores the type and sends a block change to every online player in this world. */
    public void setType(Material type) {
        this.type = type;
        getChunk();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld() == world) {
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(
                        new PacketPlayOutBlockChange(new BlockPosition(x, y, z)));
            }
        }
    }

    public void breakNaturally() {
        setType(Material.AIR);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    /** Driver: the current changes to newCurrent; fires BlockRedstoneEvent and keeps its result. */
    public int redstone(int newCurrent) {
        BlockRedstoneEvent event = call(new BlockRedstoneEvent(this, power, newCurrent));
        power = event.getNewCurrent();
        return power;
    }

    /** Driver: a piston here extends; false if the event was cancelled. */
    public boolean pistonExtend() {
        return !call(new BlockPistonExtendEvent(this)).isCancelled();
    }

    /** Driver: a piston here retracts; false if the event was cancelled. */
    public boolean pistonRetract() {
        return !call(new BlockPistonRetractEvent(this)).isCancelled();
    }

    /** Driver: this block's liquid flows into {@code to}; false if the event was cancelled. */
    public boolean flowTo(Block to) {
        if (call(new BlockFromToEvent(this, to)).isCancelled()) return false;
        to.setType(type);
        return true;
    }

    private static <T extends Event> T call(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }
}
