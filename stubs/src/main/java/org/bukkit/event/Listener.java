// Stand-in for the server's API (Bukkit 1.12.2): marks a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
