// Stand-in for the server's internals (NMS v1_12_R1): the main thread, its ticks and its TPS.
package net.minecraft.server.v1_12_R1;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MinecraftServer {
    private static final long TICK = 50_000_000L;
    private static final long SEC = 1_000_000_000L;
    private static MinecraftServer server;

    /** Ticks since start; advanced by the main thread 20 times a second. */
    public static volatile int currentTick;

    /** The main thread ("Server thread"). */
    public final Thread primaryThread;
    /** One-minute TPS average, starting at 20; one sample per second. */
    public final RollingAverage tps1 = new RollingAverage(60);
    private final Queue<Object[]> tasks = new ConcurrentLinkedQueue<>();
    private final BlockingQueue<Runnable> work = new LinkedBlockingQueue<>();
    private volatile boolean running = true;

    private MinecraftServer() {
        primaryThread = new Thread(this::loop, "Server thread");
        primaryThread.setDaemon(true);
    }

    /** The server, its main thread started on first use. */
    public static synchronized MinecraftServer getServer() {
        // On first use this builds the server and starts its main thread; the real getServer only
        // returns the instance that server startup already made and started.
        if (server == null) {
            server = new MinecraftServer();
            server.primaryThread.start();
        }
        return server;
    }

    public boolean isMainThread() {
        return Thread.currentThread() == primaryThread;
    }

    /** Runs the task on the main thread after delayTicks ticks (at least one). */
    public void schedule(Runnable task, long delayTicks) {
        tasks.add(new Object[] {(long) currentTick + Math.max(1, delayTicks), task});
    }

    /** Runs the task on the main thread now and waits; directly if already on it (or stopped). */
    public <T> T sync(Callable<T> task) {
        try {
            if (isMainThread() || !running) return task.call();
            FutureTask<T> future = new FutureTask<>(task);
            work.add(future);
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void sync(Runnable task) {
        sync(() -> {
            task.run();
            return null;
        });
    }

    /** Stops the main thread. */
    public void stop() {
        // This only ends the main thread, which runs any queued sync work before it exits; the
        // real stop also saves worlds and disconnects players.
        running = false;
        primaryThread.interrupt();
        try {
            primaryThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void loop() {
        long next = System.nanoTime();
        long section = next;
        while (running) {
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Runnable r = work.poll(wait, TimeUnit.NANOSECONDS);
                    if (r != null) run(r);
                } catch (InterruptedException ignored) {
                    // stop() interrupts
                }
                continue;
            }
            long now = System.nanoTime();
            next = now - next > SEC ? now + TICK : next + TICK;
            currentTick++;
            for (Iterator<Object[]> it = tasks.iterator(); it.hasNext(); ) {
                Object[] task = it.next();
                if ((long) task[0] <= currentTick) {
                    it.remove();
                    run((Runnable) task[1]);
                }
            }
            for (Runnable r; (r = work.poll()) != null; ) run(r);
            if (currentTick % 20 == 0) {
                tps1.add(Math.min(20, 20.0 * SEC / (now - section)), now - section);
                section = now;
            }
        }
        for (Runnable r; (r = work.poll()) != null; ) run(r);
    }

    private static void run(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** Spigot-like rolling average of TPS samples, weighted by the time each covers. */
    public static class RollingAverage {
        private final double[] samples;
        private final long[] times;
        private double total;
        private long time;
        private int index;

        public RollingAverage(int size) {
            samples = new double[size];
            times = new long[size];
            for (int i = 0; i < size; i++) {
                samples[i] = 20;
                times[i] = SEC;
            }
            total = 20.0 * SEC * size;
            time = SEC * size;
        }

        public synchronized void add(double tps, long nanos) {
            total -= samples[index] * times[index];
            time -= times[index];
            samples[index] = tps;
            times[index] = nanos;
            total += tps * nanos;
            time += nanos;
            index = (index + 1) % samples.length;
        }

        public synchronized double getAverage() {
            return total / time;
        }
    }
}
