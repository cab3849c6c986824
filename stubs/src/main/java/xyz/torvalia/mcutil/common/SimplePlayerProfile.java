// Replacement for the maker's mcutil library (not served by any registry): a plain PlayerProfile.
package xyz.torvalia.mcutil.common;

import java.util.UUID;

public class SimplePlayerProfile implements PlayerProfile {
    private final String name;
    private final UUID uuid;

    public SimplePlayerProfile(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }
}
