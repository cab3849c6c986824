// Replacement for the maker's util library (not served by any registry): an ArrayList with helpers.
package util;

import java.util.ArrayList;

public class CollectionList<T> extends ArrayList<T> implements ICollectionList<T> {
    public CollectionList() {
    }

    public CollectionList(java.util.Collection<? extends T> collection) {
        super(collection);
    }
}
