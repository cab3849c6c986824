// Replacement for the maker's util library (not served by any registry): a reflected field.
package util.reflect;

import java.lang.reflect.Field;

public final class RefField<T> {
    private final Field field;

    RefField(Field field) {
        this.field = field;
    }

    public RefField<T> accessible(boolean flag) {
        field.setAccessible(flag);
        return this;
    }

    public Object get(T obj) {
        return getObj(obj);
    }

    public Object getObj(Object obj) {
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void set(T obj, Object value) {
        try {
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
