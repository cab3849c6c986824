// Stand-in for the server's API (Bukkit 1.12.2): a player the server knows, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean isOp();

    void setOp(boolean op);
}
