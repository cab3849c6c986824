// Stand-in for the server's API (Bukkit 1.12.2): base of all events.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
