// Stand-in for the server's API (Bukkit 1.12.2): runs tasks on the server's main thread.
package org.bukkit.scheduler;

import net.minecraft.server.v1_12_R1.MinecraftServer;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    /** Runs the task on the main thread at the next tick. */
    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 0);
    }

    /** Runs the task on the main thread after delayTicks server ticks (at least one). */
    public void runTaskLater(Plugin plugin, Runnable task, long delayTicks) {
        MinecraftServer.getServer().schedule(task, delayTicks);
    }
}
