// Stand-in for the server's API (Bukkit 1.12.2): a player (implemented by CraftPlayer).
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.InventoryHolder;

public interface Player extends Entity, OfflinePlayer, InventoryHolder {
    String getDisplayName();

    void setDisplayName(String name);

    String getPlayerListName();

    void setPlayerListName(String name);

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    InetSocketAddress getAddress();

    void kickPlayer(String message);

    /** Fires PlayerTeleportEvent with the cause; false if cancelled. */
    boolean teleport(Location location, TeleportCause cause);

    double getHealth();

    /** 0 kills the player (PlayerDeathEvent). */
    void setHealth(double health);
}
