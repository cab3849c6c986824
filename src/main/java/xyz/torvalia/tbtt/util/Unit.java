/*
 * Stateless singleton: the private constructor makes INSTANCE the only object of this type.
 */
package xyz.torvalia.tbtt.util;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
