/*
 * Adapts a void tick to RemovableTickable; the default doTick runs it and returns true.
 */
package xyz.torvalia.tbtt.core;

public interface Tickable extends RemovableTickable {
    /**
     * Executed every tick.
     */
    void tick();

    @Override
    default boolean doTick() {
        tick();
        return true;
    }
}
