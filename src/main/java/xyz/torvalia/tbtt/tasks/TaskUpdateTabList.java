/*
 * When ticks is a multiple of 50, estimates TPS from the Util.getTicks delta since the previous
 * run and broadcasts the tab list header and footer.
 */
package xyz.torvalia.tbtt.tasks;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.core.Tickable;
import xyz.torvalia.tbtt.util.Util;

public class TaskUpdateTabList implements Tickable {
    public static int startTicks = -1;
    public static int endTicks = -1;
    public static double tps = 20;

    @Override
    public void tick() {
        // The first run only records startTicks; later, a delta of 97 gives a tps of 19.4.
        if (startTicks != -1) {
            endTicks = Util.getTicks();
            tps = Math.round((endTicks - startTicks) / 5.0 * 100.0) / 100.0; // ticks elapsed divided by 5, rounded to two decimals
        }
        startTicks = Util.getTicks();
        Util.broadcastPlayerListHeaderFooter();
    }

    @Override
    public boolean canExecute() {
        return TBTTPlugin.ticks % 50 == 0;
    }
}
