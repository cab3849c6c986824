// Replacement for the maker's mcutil library (not served by any registry): a player's name and UUID.
package xyz.torvalia.mcutil.common;

import java.util.UUID;

public interface PlayerProfile {
    String getName();

    UUID getUniqueId();
}
