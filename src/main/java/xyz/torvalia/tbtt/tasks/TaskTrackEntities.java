/*
 * Caps entity counts per chunk in every world when ticks is a multiple of 50. Live entities are
 * grouped by chunk coordinates. Then, in each chunk, entities beyond the first 75 non-exempt ones,
 * the first 30 vehicles and the first 3 withers are removed, in list order. A
 * NoSuchElementException or NullPointerException ends work on the current world only. The timer is
 * stopped in a finally block.
 */
package xyz.torvalia.tbtt.tasks;

import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Vehicle;

import util.Collection;
import util.CollectionList;
import util.ICollectionList;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.core.Tickable;
import xyz.torvalia.tbtt.timings.Timings;
import xyz.torvalia.tbtt.util.ImmutableIntEntry;
import xyz.torvalia.tomeito_api.utils.Log;

public class TaskTrackEntities implements Tickable {
    private static final Log.Logger LOGGER = Log.with("2b2t");
    /**
     * Types excluded from the general 75-entity cap only.
     */
    private static final List<EntityType> BYPASS = Arrays.asList(
            EntityType.PLAYER,
            EntityType.ENDER_DRAGON,
            EntityType.VILLAGER,
            EntityType.COMPLEX_PART
    );

    @Override
    public void tick() {
        Timings.trackEntitiesTimer.startTiming();
        try {
            for (World world : Bukkit.getWorlds()) {
                try {
                    // TBTTPlugin.get may yield null here; the world is then logged and skipped.
                    List<Entity> worldEntities = TBTTPlugin.get(world::getEntities);
                    if (worldEntities == null) {
                        LOGGER.warn("World#getEntities returned null for world " + world.getName() + "!");
                        continue;
                    }
                    Collection<ImmutableIntEntry, CollectionList<Entity>> chunkMap = new Collection<>();
                    worldEntities.forEach(entity -> {
                        if (entity.isDead()) return;
                        Location loc = entity.getLocation();
                        // An arithmetic shift floors toward negative infinity, so block x -17
                        // gives chunk -2 and block x 15 gives chunk 0, matching chunk boundaries.
                        ImmutableIntEntry entry = ImmutableIntEntry.of(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
                        if (!chunkMap.containsKey(entry)) chunkMap.add(entry, new CollectionList<>());
                        chunkMap.get(entry).add(entity);
                    });
                    chunkMap.forEach((chunk, arr) -> {
                        // Each cap re-filters on isDead, so entities already dead when that pass
                        // runs are left out of its count.
                        ICollectionList<Entity> entities = arr.filter(e -> !e.isDead()).filter(e -> !BYPASS.contains(e.getType()));
                        if (entities.size() > 75) {
                            LOGGER.warn("Detected too many entities at " + chunk.getKey() + ", " + chunk.getValue());
                            // Indices from 75 up are removed, keeping the first 75 in the order
                            // getEntities returned them; with 80 entities, five are removed.
                            for (int i = 75; i < entities.size(); i++) {
                                entities.get(i).remove();
                            }
                        }
                        ICollectionList<Entity> vehicles = arr.filter(e -> !e.isDead()).filter(e -> e instanceof Vehicle);
                        if (vehicles.size() > 30) {
                            LOGGER.warn("Detected too many vehicles at " + chunk.getKey() + ", " + chunk.getValue());
                            for (int i = 30; i < vehicles.size(); i++) {
                                vehicles.get(i).remove();
                            }
                        }
                        ICollectionList<Entity> withers = arr.filter(e -> !e.isDead()).filter(e -> e.getType() == EntityType.WITHER);
                        if (withers.size() > 3) {
                            LOGGER.warn("Detected too many withers at " + chunk.getKey() + ", " + chunk.getValue());
                            for (int i = 3; i < withers.size(); i++) {
                                withers.get(i).remove();
                            }
                        }
                    });
                } catch (NoSuchElementException | NullPointerException ignored) {}
            }
        } finally {
            Timings.trackEntitiesTimer.stopTiming();
        }
    }

    @Override
    public boolean canExecute() {
        return TBTTPlugin.ticks % 50 == 0;
    }
}
