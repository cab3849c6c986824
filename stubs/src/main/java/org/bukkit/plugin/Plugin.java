// Stand-in for the server's API (Bukkit 1.12.2): a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
