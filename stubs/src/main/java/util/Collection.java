// Replacement for the maker's util library (not served by any registry): a thread-safe map.
package util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/** A ConcurrentHashMap, so the tick thread and the server thread may iterate and write at once. */
public class Collection<K, V> extends ConcurrentHashMap<K, V> {
    public void add(K key, V value) {
        put(key, value);
    }

    /** Entries whose value passes the predicate, as a new Collection. */
    public Collection<K, V> filter(Predicate<? super V> predicate) {
        Collection<K, V> out = new Collection<>();
        forEach((k, v) -> {
            if (predicate.test(v)) out.put(k, v);
        });
        return out;
    }

    @Override
    public Collection<K, V> clone() {
        return filter(v -> true);
    }

    public CollectionList<K> keysList() {
        return new CollectionList<>(keySet());
    }

    public CollectionList<V> valuesList() {
        return new CollectionList<>(values());
    }

    public CollectionList<Map.Entry<K, V>> toEntryList() {
        return new CollectionList<>(entrySet());
    }
}
