package xyz.torvalia.tbtt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.server.v1_12_R1.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;

import standin.BillingServer;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the plug-in on the server stand-in as the console main does, in a clean plugins/ folder of
 * target/test-run. Each test class runs in its own JVM (see pom.xml), so it starts once per class.
 */
public final class TestServer {
    public static BillingServer billing;
    /** Everything printed to System.out (log lines included), kept beside the normal output. */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                OUT.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                OUT.write(b, off, len);
            }
        }, true));
    }

    private TestServer() {
    }

    /** Writes config.yml from the given lines (paymentsUrl defaults to the billing stand-in), then enables. */
    public static void start(String... configLines) throws IOException {
        Path plugins = Paths.get("plugins");
        if (Files.exists(plugins)) {
            try (Stream<Path> files = Files.walk(plugins)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        List<String> lines = new ArrayList<>(Arrays.asList(configLines));
        if (lines.stream().noneMatch(l -> l.startsWith("paymentsUrl:"))) {
            billing = new BillingServer();
            lines.add("paymentsUrl: " + billing.getUrl());
        }
        Files.createDirectories(Paths.get("plugins/2b2t"));
        Files.write(Paths.get("plugins/2b2t/config.yml"), lines);
        Main.enable();
    }

    public static CraftPlayer join(String name) {
        return Bukkit.getServer().join(name);
    }

    /** Waits until tasks the server scheduled so far (kicks, teleports) have run. */
    static void ranTicks() {
        int t = MinecraftServer.currentTick;
        await("scheduled tasks ran", () -> MinecraftServer.currentTick > t + 2);
    }

    /** Polls until the condition holds, failing after 15 seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets the plug-in's tick count on its tick thread, so that its next tick is t. */
    public static void tickTo(long t) {
        TBTTPlugin.post(() -> TBTTPlugin.ticks = t - 1);
    }

    /** Makes the server's one-minute TPS average v (real samples then move it back slowly). */
    public static void tps(double v) {
        for (int i = 0; i < 60; i++) MinecraftServer.getServer().tps1.add(v, 1_000_000_000L);
    }

    /** Waits until the player has received a line containing the text. */
    public static void awaitLine(CraftPlayer player, String text) {
        await(player.getName() + " receives \"" + text + "\"", () -> player.getReceived().stream().anyMatch(l -> l.contains(text)));
    }

    /** Waits until System.out (the log) has printed the text. */
    public static void awaitOutput(String text) {
        await("output \"" + text + "\"", () -> OUT.toString().contains(text));
    }

    /** Waits until the console has received a line containing the text. */
    public static void awaitConsole(String text) {
        await("console receives \"" + text + "\"", () -> Bukkit.getConsoleSender().getReceived().stream().anyMatch(l -> l.contains(text)));
    }
}
