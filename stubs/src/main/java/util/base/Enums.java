// Replacement for the maker's util library (not served by any registry): enum lookup by name.
package util.base;

import java.util.Optional;

public final class Enums {
    private Enums() {
    }

    /** Empty for a null, empty or unknown name. */
    public static <T extends Enum<T>> Optional<T> valueOf(Class<T> type, String name) {
        if (name == null || name.isEmpty()) return Optional.empty();
        try {
            return Optional.of(Enum.valueOf(type, name));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
