/*
 * Runs the registered per-player checks in one pass over the online players. On each call it asks
 * every registered task whether it may run, then calls each selected task for each player in
 * registration order, timing the whole pass.
 */
package xyz.torvalia.tbtt.tasks;

import java.util.ArrayList;
import java.util.List;

import util.CollectionList;

import xyz.torvalia.tbtt.core.PlayerTickable;
import xyz.torvalia.tbtt.core.Tickable;
import xyz.torvalia.tbtt.tasks.player.TaskHyperSpeedMovementDetection10;
import xyz.torvalia.tbtt.tasks.player.TaskHyperSpeedMovementDetection4;
import xyz.torvalia.tbtt.tasks.player.TaskLongDistanceMoveDetection;
import xyz.torvalia.tbtt.timings.Timings;
import xyz.torvalia.tomeito_api.TomeitoAPI;

/**
 * This class is used to bulk ticking all Tasks that requires to handle all players.
 */
public class TaskForEachAllPlayers implements Tickable {
    private final CollectionList<PlayerTickable> tasks = new CollectionList<>();

    public TaskForEachAllPlayers() { registerTasks(); }

    private void registerTasks() {
        tasks.add(new TaskHyperSpeedMovementDetection4());
        tasks.add(new TaskHyperSpeedMovementDetection10());
        tasks.add(new TaskLongDistanceMoveDetection());
    }

    @Override
    public void tick() {
        Timings.forEachAllPlayersTimer.startTiming();
        // The timer must be stopped before this early return, or the started timing would be left
        // open.
        if (tasks.isEmpty()) {
            Timings.forEachAllPlayersTimer.stopTiming();
            return;
        }
        // canExecute is asked once per call, not once per player, so every player sees the same
        // set of tasks in a given pass.
        List<PlayerTickable> tasksToRun = new ArrayList<>();
        tasks.forEach(tickable -> {
            if (tickable.canExecute()) tasksToRun.add(tickable);
        });
        if (!tasksToRun.isEmpty()) {
            TomeitoAPI.getOnlinePlayers().forEach(player -> tasksToRun.forEach(playerTickable -> playerTickable.tick(player)));
        }
        Timings.forEachAllPlayersTimer.stopTiming();
    }

    @Override
    public boolean canExecute() { return true; }
}
