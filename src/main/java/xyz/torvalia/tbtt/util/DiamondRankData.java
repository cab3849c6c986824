/*
 * Immutable record of a player UUID and two long values named as activation and expiry. equals and
 * hashCode use all three fields, so two records are equal only when the UUID and both longs match.
 */
package xyz.torvalia.tbtt.util;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class DiamondRankData {
    public final @NotNull UUID uuid;
    public final long activatedAt;
    public final long expiresAt;

    public DiamondRankData(@NotNull UUID uuid, long activatedAt, long expiresAt) {
        this.uuid = uuid;
        this.activatedAt = activatedAt;
        this.expiresAt = expiresAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiamondRankData that = (DiamondRankData) o;
        // The primitive fields are compared before the UUID. uuid is dereferenced directly,
        // relying on its @NotNull contract.
        return activatedAt == that.activatedAt &&
                expiresAt == that.expiresAt &&
                uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, activatedAt, expiresAt);
    }

    @Override
    public String toString() {
        return "DiamondRankData{" +
                "uuid=" + uuid +
                ", activatedAt=" + activatedAt +
                ", expiresAt=" + expiresAt +
                '}';
    }
}
