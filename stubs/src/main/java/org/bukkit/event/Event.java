// Stand-in for the server's API (Bukkit 1.12.2): base of all events; keeps the state of a Cancellable one.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
