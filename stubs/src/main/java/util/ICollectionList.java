// Replacement for the maker's util library (not served by any registry): a list with stream helpers.
package util;

import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The helpers return new lists and leave this one unchanged. */
public interface ICollectionList<T> extends List<T> {
    static <T> ICollectionList<T> asList(java.util.Collection<? extends T> collection) {
        return new CollectionList<>(collection);
    }

    default <R> CollectionList<R> map(Function<? super T, ? extends R> function) {
        return stream().map(function).collect(Collectors.toCollection(CollectionList::new));
    }

    default CollectionList<T> filter(Predicate<? super T> predicate) {
        return stream().filter(predicate).collect(Collectors.toCollection(CollectionList::new));
    }

    /** Drops repeated elements, keeping the first of each. */
    default CollectionList<T> unique() {
        return stream().distinct().collect(Collectors.toCollection(CollectionList::new));
    }

    default CollectionList<T> sorted(Comparator<? super T> comparator) {
        return stream().sorted(comparator).collect(Collectors.toCollection(CollectionList::new));
    }

    /** Calls action with each element and its index. */
    default void foreach(BiConsumer<? super T, Integer> action) {
        for (int i = 0; i < size(); i++) action.accept(get(i), i);
    }

    default String join(String separator) {
        return stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
