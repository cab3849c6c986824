/*
 * Handles Bukkit events to damp lag and fast movement. Redstone events are counted per chunk, and
 * blocks in busy chunks are broken. Single moves of 3 to 20 blocks are rolled back. The location
 * maps kept by the hyper-speed and long-distance tasks are cleared on teleport, death and respawn.
 * A teleport marks the player in TBTTPlugin.teleportedRecently until a posted task removes the
 * mark, and onPlayerMove skips marked players.
 */
package xyz.torvalia.tbtt.events;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.GameMode;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.config.UserConfig;
import xyz.torvalia.tbtt.tasks.player.TaskHyperSpeedMovementDetection10;
import xyz.torvalia.tbtt.tasks.player.TaskHyperSpeedMovementDetection4;
import xyz.torvalia.tbtt.tasks.player.TaskLongDistanceMoveDetection;
import xyz.torvalia.tbtt.util.ImmutableIntEntry;
import xyz.torvalia.tbtt.util.Util;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.utils.Log;

public class AntiLagListener implements Listener {
    private static final Log.Logger LOGGER = Log.with("2b2t");

    @EventHandler
    public void onBlockRedstone(BlockRedstoneEvent e) {
        // The global switch wins over counting: every redstone change is forced to zero current
        // and no counter is touched.
        if (EventListener.disableRedstones) {
            e.setNewCurrent(0);
            return;
        }
        ImmutableIntEntry entry = ImmutableIntEntry.of(e.getBlock().getChunk().getX(), e.getBlock().getChunk().getZ());
        if (!EventListener.redstones.containsKey(entry)) {
            EventListener.redstones.add(entry, new AtomicInteger());
        }
        // getAndIncrement yields the count before this event, so the block breaks only once more
        // than 2048 events are still outstanding in the chunk, e.g. from the 2050th event inside
        // one decrement window.
        if (EventListener.redstones.get(entry).getAndIncrement() > 2048) {
            TomeitoAPI.run(() -> e.getBlock().breakNaturally());
            LOGGER.warn("Detected too many redstone activities at " + e.getBlock().getLocation() + " (VL: " + EventListener.redstones.get(entry).get() + ")");
        }
        // Every event schedules one decrement after a delay of 10, even when the block was broken,
        // so the counter only holds recent events.
        TBTTPlugin.post(() -> EventListener.redstones.get(entry).decrementAndGet(), 10L);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        if (TBTTPlugin.teleportedRecently.contains(e.getPlayer().getUniqueId())) return;
        if (e.getPlayer().getGameMode() == GameMode.CREATIVE || e.getPlayer().getGameMode() == GameMode.SPECTATOR) return;
        // Cross-world moves are skipped, since Bukkit's Location.distance throws for locations in
        // different worlds.
        if (!e.getFrom().getWorld().equals(e.getTo().getWorld())) return;
        if (e.getFrom().distance(e.getTo()) > 20d) return;
        // Only moves between 3 and 20 blocks inclusive are rolled back: a 5-block step is
        // cancelled, while a 2.9-block step or a 25-block jump is left alone.
        if (e.getFrom().distance(e.getTo()) < 3d) return;
        LOGGER.warn(e.getPlayer().getName() + " tried to move too quickly! (Distance: " + e.getFrom().distance(e.getTo()) + ")");
        e.setCancelled(true);
        // Read before the teleport, which dismounts the player.
        Entity vehicle = e.getPlayer().getVehicle();
        // This teleport raises PlayerTeleportEvent with cause PLUGIN, so onPlayerTeleport clears
        // the hyper-speed locations and marks the player as recently teleported.
        e.getPlayer().teleport(e.getFrom());
        if (vehicle != null && vehicle.getType() == EntityType.BOAT) {
            vehicle.remove();
        }
    }

    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent e) {
        if (e.getCause() != PlayerTeleportEvent.TeleportCause.PLUGIN) {
            LOGGER.info(e.getPlayer().getName() + " teleported " + e.getFrom() + " -> " + e.getTo() + " (Cause: " + e.getCause().name() + ")");
        }
        TaskHyperSpeedMovementDetection4.previousLocation.remove(e.getPlayer().getUniqueId());
        TaskHyperSpeedMovementDetection10.previousLocation.remove(e.getPlayer().getUniqueId());
        TBTTPlugin.teleportedRecently.add(e.getPlayer().getUniqueId());
        TBTTPlugin.post(() -> TBTTPlugin.teleportedRecently.remove(e.getPlayer().getUniqueId()));
        // The long-distance location is kept for UNKNOWN and PLUGIN causes, so neither the
        // rollback teleport nor unknown teleports reset it.
        if (e.getCause() != PlayerTeleportEvent.TeleportCause.UNKNOWN && e.getCause() != PlayerTeleportEvent.TeleportCause.PLUGIN) {
            TaskLongDistanceMoveDetection.prevLocations.remove(e.getPlayer().getUniqueId());
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // The config entry is created only once per UUID and reused on later joins.
        if (!TBTTPlugin.config.containsKey(e.getPlayer().getUniqueId()))
            TBTTPlugin.config.add(e.getPlayer().getUniqueId(), new UserConfig(e.getPlayer().getUniqueId()));
        Util.scanInventory(e.getPlayer().getInventory());
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        // Death clears all four location maps, including the vehicle map that a teleport leaves
        // untouched.
        TaskHyperSpeedMovementDetection4.previousLocation.remove(e.getEntity().getUniqueId());
        TaskHyperSpeedMovementDetection10.previousLocation.remove(e.getEntity().getUniqueId());
        TaskHyperSpeedMovementDetection10.previousVehicleLocation.remove(e.getEntity().getUniqueId());
        TaskLongDistanceMoveDetection.prevLocations.remove(e.getEntity().getUniqueId());
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent e) {
        TaskHyperSpeedMovementDetection4.previousLocation.remove(e.getPlayer().getUniqueId());
        TaskHyperSpeedMovementDetection10.previousLocation.remove(e.getPlayer().getUniqueId());
        TaskHyperSpeedMovementDetection10.previousVehicleLocation.remove(e.getPlayer().getUniqueId());
        TaskLongDistanceMoveDetection.prevLocations.remove(e.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onVehicleEnter(VehicleEnterEvent e) {
        // Every enter attempt, even one cancelled just below, registers the vehicle with a fresh
        // counter of 30.
        TBTTPlugin.trackingVehicles.add(e.getVehicle(), new AtomicInteger(30));
        if (TBTTPlugin.notRideableVehicles.contains(e.getVehicle().getUniqueId())) {
            e.setCancelled(true);
            return;
        }
        Entity entity = e.getEntered();
        if (entity instanceof Player) {
            Player player = (Player) entity;
            // the player is not mounted yet while this event fires, so use the event's vehicle
            TaskHyperSpeedMovementDetection10.previousVehicleLocation.add(player.getUniqueId(), e.getVehicle().getLocation());
        }
    }

    @EventHandler
    public void onVehicleExit(VehicleExitEvent e) {
        // Leaving registers the vehicle with the same counter of 30 as entering.
        TBTTPlugin.trackingVehicles.add(e.getVehicle(), new AtomicInteger(30));
    }
}
