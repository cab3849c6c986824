/*
 * Immutable pair of ints, used both as a plain key/value pair and as chunk x/z coordinates. of()
 * interns instances in a static two-level cache, keyed first by key and then by value, so repeated
 * calls with the same pair return the same object. fromBlockPos and fromChunk build fresh
 * instances instead. Because equals and hashCode compare only the two ints, cached and fresh
 * instances with the same numbers are interchangeable as map keys.
 */
package xyz.torvalia.tbtt.util;

import net.minecraft.server.v1_12_R1.BlockPosition;

import org.bukkit.Chunk;
import org.jetbrains.annotations.NotNull;

import util.Collection;

public class ImmutableIntEntry {
    /**
     * Maps each key to an inner map from value to the shared instance. Nothing in this class
     * removes entries, so it grows with every distinct pair passed to of().
     */
    private static final @NotNull Collection<Integer, Collection<Integer, ImmutableIntEntry>> cache = new Collection<>();

    private final int key;
    private final int value;

    private ImmutableIntEntry(int key, int value) {
        this.key = key;
        this.value = value;
    }

    public static @NotNull ImmutableIntEntry of(int key, int value) {
        Collection<Integer, ImmutableIntEntry> map = cache.get(key);
        ImmutableIntEntry entry;
        // The code treats a null from get as "key never seen". In that case it creates the inner
        // map already holding the new entry; otherwise it looks up the value and adds an entry
        // only if none exists.
        if (map == null) {
            entry = new ImmutableIntEntry(key, value);
            map = new Collection<>();
            map.add(value, entry);
            cache.add(key, map);
        } else {
            entry = map.get(value);
            if (entry == null) {
                entry = new ImmutableIntEntry(key, value);
                map.add(value, entry);
            }
        }
        return entry;
    }

    public static @NotNull ImmutableIntEntry fromBlockPos(@NotNull BlockPosition pos) {
        // >> 4 is an arithmetic shift, dividing by 16 and rounding toward negative infinity. For
        // example, block x = -1 gives chunk -1 and x = 31 gives chunk 1.
        int x = pos.getX() >> 4;
        int z = pos.getZ() >> 4;
        return new ImmutableIntEntry(x, z);
    }

    public static @NotNull ImmutableIntEntry fromChunk(@NotNull Chunk chunk) {
        int x = chunk.getX();
        int z = chunk.getZ();
        return new ImmutableIntEntry(x, z);
    }

    public int getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImmutableIntEntry that = (ImmutableIntEntry) o;
        if (key != that.key) return false;
        return value == that.value;
    }

    @Override
    public int hashCode() {
        int result = key;
        // Standard 31-multiplier combine; for example, the pair (2, 3) hashes to 31 * 2 + 3 = 65.
        result = 31 * result + value;
        return result;
    }

    @Override
    public String toString() {
        return "ImmutableIntEntry{" +
                "key=" + key +
                ", value=" + value +
                '}';
    }
}
