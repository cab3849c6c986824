/*
 * Singleton RuntimeException; the private constructor leaves INSTANCE the only instance.
 */
package xyz.torvalia.tbtt.packetHandler;

public class CancelSignal extends RuntimeException {
    public static CancelSignal INSTANCE = new CancelSignal();

    private CancelSignal() {}
}
