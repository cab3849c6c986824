// Replacement for the maker's util library (not served by any registry): a thread-safe set.
package util;

import java.util.concurrent.CopyOnWriteArraySet;

public class CollectionSet<T> extends CopyOnWriteArraySet<T> {
}
