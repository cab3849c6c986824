/*
 * Measures how long named sections take on the thread named "2b2t Tick Thread" and reports the
 * totals. startTiming pairs with stopTiming or close, a depth counter makes only the outermost
 * pair measure, and a parent is timed while its child runs. Every handler joins a static list that
 * tick, reload, printTimings and dumpTimings walk.
 */
package xyz.torvalia.tbtt.timings;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.CollectionList;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tomeito_api.utils.Log;

public class TimingsHandler implements AutoCloseable {
    public static final long NS = 1000000;
    private static final Log.Logger LOGGER = Log.with("2b2t Timings");
    /**
     * Set by reload; dumpTimings reports the time elapsed since it.
     */
    public static long timingStart = 0;
    private static final List<TimingsHandler> HANDLERS = new ArrayList<>();
    private final String name;
    private final TimingsHandler parent;
    private long count = 0;
    private long start = 0;
    /**
     * Open startTiming calls; only the step from 0 to 1 and back to 0 records time.
     */
    private long timingDepth = 0;
    private long totalTime = 0;
    private long curTickTotal = 0;
    private long violations = 0;

    public TimingsHandler(String name) { this(name, null); }

    public TimingsHandler(@NotNull String name, @Nullable TimingsHandler parent) {
        this.name = name;
        this.parent = parent;
        HANDLERS.add(this);
    }

    public TimingsHandler startTiming() {
        // Calls from any other thread are ignored, so start and stop must both run on the tick
        // thread.
        if (!Thread.currentThread().getName().equals("2b2t Tick Thread")) return this;
        if (++timingDepth == 1) {
            start = System.nanoTime();
            // The parent's depth rises only when this timer opens its outermost level, so the
            // parent spans the child once.
            if (parent != null && ++parent.timingDepth == 1) {
                parent.start = start;
            }
        }
        return this;
    }

    public void stopTiming() {
        if (!Thread.currentThread().getName().equals("2b2t Tick Thread")) return;
        // Returns while nested levels remain open, and also when start was already cleared by
        // reset or tick.
        if (--timingDepth != 0 || start == 0) return;
        long diff = System.nanoTime() - start;
        totalTime += diff;
        curTickTotal += diff;
        count++;
        start = 0;
        if (parent != null) {
            parent.stopTiming();
        }
    }

    public void reset() {
        count = 0;
        violations = 0;
        curTickTotal = 0;
        totalTime = 0;
        start = 0;
        timingDepth = 0;
    }

    /**
     * A zero count is skipped, avoiding division by zero. Example: 250,000,000 ns over 5 calls
     * prints 250.0ms total and an average of 50000000 (50.0ms).
     */
    public static void printTimings(PrintStream printStream) {
        printStream.println("2b2t Plugin");
        for (TimingsHandler timings : HANDLERS) {
            long time = timings.totalTime;
            long count = timings.count;
            if (count == 0) continue;
            long avg = time / count;
            float timeMs = time / (float) NS;
            float avgMs = (time / (float) NS) / count;
            printStream.println("    " + timings.name + " Time: " + time + " (" + timeMs + "ms) Count: " + count + " Avg: " + avg + " (" + avgMs + "ms) Violations: " + timings.violations);
        }
        printStream.println("# Bukkit Version: " + Bukkit.getVersion());
        printStream.println("# Ticks since the plugin is enabled: " + TBTTPlugin.ticks);
        printStream.println("# Online Players Count: " + Bukkit.getOnlinePlayers().size());
        printStream.println("# Online Players: " + new CollectionList<>(Bukkit.getOnlinePlayers()).map(OfflinePlayer::getName).join(", "));
    }

    public static File dumpTimings() throws IOException {
        File timingsFolder = new File("./plugins/2b2t/timings");
        //noinspection ResultOfMethodCallIgnored
        timingsFolder.mkdirs();
        File timingsFile = new File(timingsFolder, "timings.txt");
        int index = 0;
        // Picks timings.txt, then timings1.txt, timings2.txt and so on, so an earlier dump is
        // never overwritten.
        while (timingsFile.exists()) {
            timingsFile = new File(timingsFolder, "timings" + (++index) + ".txt");
        }
        long sampleTime = System.nanoTime() - timingStart;
        try (PrintStream timings = new PrintStream(timingsFile)) {
            printTimings(timings);
            timings.println("Sample time " + sampleTime + " (" + (sampleTime / 1E9) + "s)");
        }
        return timingsFile;
    }

    public static void reload() {
        for (TimingsHandler timings : HANDLERS) {
            timings.reset();
        }
        timingStart = System.nanoTime();
        LOGGER.info("Timings start & reset");
    }

    public static void tick() {
        for (TimingsHandler timings : HANDLERS) {
            int ms = 100;
            // A start still set means startTiming had no matching stop this tick; the handler is
            // reset and its time for the tick is not judged.
            if (timings.start != 0) {
                LOGGER.warn("[Timings Stack Corruption] " + timings.name + " did not end tick properly!");
                Thread.dumpStack();
                timings.start = 0;
                timings.curTickTotal = 0;
                timings.timingDepth = 0;
                continue;
            }
            // Section time over 100 ms in a tick adds violations; the long division floors first,
            // so 250 ms gives 2.
            if (timings.curTickTotal > ms * NS) {
                timings.violations += Math.ceil(timings.curTickTotal / (ms * NS));
            }
            timings.curTickTotal = 0;
            timings.timingDepth = 0;
        }
    }

    @Override
    public void close() {
        // Lets try-with-resources on startTiming's return value end the timing when the block
        // exits, also on an exception.
        stopTiming();
    }
}
