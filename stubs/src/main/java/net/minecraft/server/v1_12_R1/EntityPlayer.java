// Stand-in for the server's internals (NMS v1_12_R1): the server side of a connected player.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;

public class EntityPlayer {
    private final CraftPlayer bukkitEntity;
    public PlayerConnection playerConnection;
    public int ping;

    public EntityPlayer(CraftPlayer bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }

    public CraftPlayer getBukkitEntity() {
        return bukkitEntity;
    }
}
