// Replacement for the maker's util library (not served by any registry): UUID parsing.
package util;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    /** Parses a UUID written as 32 hex digits (a dashed one parses too). */
    public static UUID uuidFromStringWithoutDashes(String s) {
        return UUID.fromString(s.replaceFirst("^(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{12})$",
                "$1-$2-$3-$4-$5"));
    }
}
