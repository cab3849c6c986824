// Replacement for the maker's mcutil library (not served by any registry): player name to UUID.
package xyz.torvalia.mcutil.mojang;

import java.util.UUID;

import org.bukkit.Bukkit;

import util.RESTAPI;

public final class MojangAPI {
    private MojangAPI() {
    }

    /**
     * Mojang's profile service needs a sign-in that can't be reached here, so the name resolves as
     * on an offline-mode server, through Bukkit.getOfflinePlayer(name).
     */
    public static RESTAPI.Promise<UUID> getUniqueId(String name) {
        return new RESTAPI.Promise<>(() -> Bukkit.getOfflinePlayer(name).getUniqueId());
    }
}
