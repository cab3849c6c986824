// Stand-in for the server's API (Bukkit 1.12.2): player game modes.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
