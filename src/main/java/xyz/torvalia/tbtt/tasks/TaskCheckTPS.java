/*
 * When ticks is a multiple of 10, sets the shared wither-skull and liquid-spread switches from the
 * current TPS. While disableCheck is true the flags keep their last values.
 */
package xyz.torvalia.tbtt.tasks;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.core.Tickable;
import xyz.torvalia.tbtt.util.Util;

public class TaskCheckTPS implements Tickable {
    public static boolean disableCheck = false;

    @Override
    public boolean canExecute() {
        return !disableCheck && TBTTPlugin.ticks % 10 == 0;
    }

    @Override
    public void tick() {
        // At a TPS of 10 only wither skulls are blocked; below 8 both are.
        if (Util.getTPS() < 12) {
            Util.disableWitherSkullSpawn = true;
        } else {
            Util.disableWitherSkullSpawn = false;
        }
        if (Util.getTPS() < 8) {
            Util.disableLiquidSpread = true;
        } else {
            Util.disableLiquidSpread = false;
        }
    }
}
