/*
 * Detects stalls by checking whether the server tick counter advanced since the previous check()
 * call, keeping all state in statics. A check with no tick progress raises a score capped at 5. A
 * check with progress lowers the score (floored at 0) and records the current time in seconds. The
 * two queries test the score against 2 and 5.
 */
package xyz.torvalia.tbtt.util;

public class LagSpikeDetector {
    public static long startTime = -1;
    private static int startTicks = -1;
    private static int fails = 0;

    public static void check() {
        if (startTicks != -1) {
            int endTicks = Util.getTicks();
            if (endTicks - startTicks == 0) {
                fails = Math.min(5, fails + 1);
            } else {
                startTime = System.currentTimeMillis() / 1000;
                fails = Math.max(0, fails - 1);
            }
        } else {
            startTime = System.currentTimeMillis() / 1000;
        }
        startTicks = Util.getTicks();
    }

    public static boolean hasProbablyLagSpikes() {
        return fails >= 2;
    }

    public static boolean hasLagSpikes() {
        return fails >= 5;
    }
}
