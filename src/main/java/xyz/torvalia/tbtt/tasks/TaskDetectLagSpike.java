/*
 * Watchdog that checks LagSpikeDetector on every call. While a spike is reported, it logs the
 * stall and dumps the server thread on every tenth call, and once asks the console to paste
 * timings. The counter resets as soon as the spike ends.
 */
package xyz.torvalia.tbtt.tasks;

import org.bukkit.Bukkit;

import xyz.torvalia.tbtt.core.Tickable;
import xyz.torvalia.tbtt.util.LagSpikeDetector;
import xyz.torvalia.tbtt.util.Util;
import xyz.torvalia.tomeito_api.utils.Log;

public class TaskDetectLagSpike implements Tickable {
    private static final Log.Logger LOGGER = Log.with("2b2t Watchdog Task");
    private int count = 0;

    @Override
    public boolean canExecute() {
        return true;
    }

    @Override
    public void tick() {
        LagSpikeDetector.check();
        if (LagSpikeDetector.hasLagSpikes()) {
            // Reports at count 0, 10, 20 and so on; the paste comes with the 11th report at count
            // 100, and not again during the same spike since count only grows.
            if (count % 10 == 0) {
                LOGGER.error("Server is not responding for " + (getCurrentTime() - LagSpikeDetector.startTime) + " seconds!");
                Util.dumpServerThread(LOGGER);
                if (count == 100) {
                    LOGGER.error("Attempting to paste timings!");
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "timings paste");
                }
            }
            count++;
        } else {
            count = 0;
        }
    }

    private static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
