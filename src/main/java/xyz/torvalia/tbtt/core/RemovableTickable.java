package xyz.torvalia.tbtt.core;

/**
 * Returning false from doTick means the task should not run again.
 */
public interface RemovableTickable {
    /**
     * Executed every tick.
     *
     * @return tick result. Whether <code>true</code> will get executed again.
     */
    boolean doTick();

    boolean canExecute();
}
