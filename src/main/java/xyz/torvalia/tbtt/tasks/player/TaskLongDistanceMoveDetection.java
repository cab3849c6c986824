/*
 * Teleports survival and adventure players back when their horizontal position jumps more than 90
 * blocks between two evaluated ticks. The last seen position is stored per UUID on each evaluated
 * tick and is the target of the pull-back.
 */
package xyz.torvalia.tbtt.tasks.player;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import util.Collection;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.core.PlayerTickable;
import xyz.torvalia.tbtt.util.Util;
import xyz.torvalia.tomeito_api.TomeitoAPI;

public class TaskLongDistanceMoveDetection implements PlayerTickable {
    public static final Collection<UUID, Location> prevLocations = new Collection<>();

    @Override
    public void tick(@NotNull Player player) {
        if (player.getGameMode() != GameMode.SURVIVAL && player.getGameMode() != GameMode.ADVENTURE) return;
        UUID uuid = player.getUniqueId();
        Location prev = prevLocations.get(uuid);
        Location loc = player.getLocation();
        // Stored before the null check so the first call seeds a position; positions in
        // different worlds are not compared.
        prevLocations.put(uuid, loc);
        if (prev == null || !prev.getWorld().equals(loc.getWorld())) return;
        double distance = Math.hypot(loc.getX() - prev.getX(), loc.getZ() - prev.getZ());
        // Strictly over 90; a move of x=60, z=80 gives hypot 100 and triggers.
        if (90 < distance) {
            // Removing the entry keeps the far position from being compared with the teleport
            // target next time, which would flag again.
            prevLocations.remove(uuid);
            TomeitoAPI.run(() -> {
                player.teleport(prev);
            });
        }
    }

    @Override
    public boolean canExecute() {
        return TBTTPlugin.ticks % Util.getWeightedTicks(30) == 0;
    }
}
