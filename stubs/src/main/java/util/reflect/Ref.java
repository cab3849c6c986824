// Replacement for the maker's util library (not served by any registry): reflection on a class.
package util.reflect;

public final class Ref<T> {
    private final Class<T> type;

    private Ref(Class<T> type) {
        this.type = type;
    }

    public static <T> Ref<T> getClass(Class<T> type) {
        return new Ref<>(type);
    }

    public RefField<T> getDeclaredField(String name) {
        try {
            return new RefField<>(type.getDeclaredField(name));
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
