/*
 * Runs the server's main in a child JVM inside ./start, drives it with console lines on stdin and
 * reads its stdout. The first run sets ranks, a name colour and an end portal, then stops. The
 * test then checks the saved config.yml and player file. A second run over the same folder must
 * load them again.
 */
package xyz.torvalia.tbtt;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.torvalia.tbtt.TestServer.await;

class StartTest {
    /**
     * Filled by the reader thread while the test thread counts, hence the concurrent list.
     */
    private final List<String> out = new CopyOnWriteArrayList<>();
    private Writer in;

    @Test
    void stateSurvivesRestart() throws Exception {
        Path dir = Paths.get("start").toAbsolutePath();
        // Reverse order deletes files before their folders, so each run starts without saved
        // state.
        if (Files.exists(dir)) Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        Files.createDirectories(dir);
        Path cfg = dir.resolve("plugins/2b2t/config.yml");
        String alice = uuid("Alice"), bob = uuid("Bob");
        Process p = run(dir);
        send("join Alice", "Alice joined the game");
        // the rank command answers (with noise) once the rank is stored
        send("2b2t rank diamond Bob", "[console]");
        send("2b2t rank vip Alice", "[console]");
        send("chat Alice /namecolor a", "[Alice]");
        assertTrue(has("[Alice] > Name color was set"));
        send("op Alice", "Opped Alice");
        send("chat Alice /2b2t addportal", "Added end portal");
        // Resets the payment check time, which the saved config must then show as lastCheck: 0.
        send("2b2t refreshPayments", "All payments will be fetched");
        stop(p);
        String c = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
        // (?s) lets .* cross lines; the patterns look for Alice's uuid under vip, Bob's under
        // diamondRankData, and the portal at spawn's block.
        assertTrue(c.contains("lastCheck: 0") && c.matches("(?s).*vip:\\s+- " + alice + ".*diamondRankData:\\s+- .*" + bob + ".*")
                && c.matches("(?s).*endPortals:\\s+- world: world\\s+x: 0.0\\s+y: 64.0\\s+z: 0.0.*"), c);
        assertTrue(new String(Files.readAllBytes(dir.resolve("plugins/2b2t/players/" + alice + ".yml")), StandardCharsets.UTF_8).contains("nameColor: GREEN"));

        // Drops the first run's output so the checks below see only the restart.
        out.clear();
        p = run(dir);
        send("join Alice", "Alice joined the game");
        assertTrue(has("Loaded diamond rank data: "));
        send("chat Alice /namecolor 9", "[Alice]");
        assertTrue(has("[Alice] > Name color was set to: Alice"));
        send("chat Alice /regenerate", "[Alice] Regenerated");
        assertTrue(has("[Alice] Regenerated 1 portals."));
        stop(p);
    }

    private Process run(Path dir) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Uses the same java binary and class path as the test, so the child runs the same
        // classes; stderr is merged in so log lines reach out.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "org.bukkit.craftbukkit.Main")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        // Drains the child's output continuously; the thread is a daemon so a blocked read does
        // not keep the test JVM alive.
        Thread t = new Thread(() -> r.lines().forEach(l -> {
            System.out.println(l);
            out.add(l);
        }));
        t.setDaemon(true);
        t.start();
        return p;
    }

    /** Writes a console line and waits for one more output line containing the text. */
    private void send(String line, String expect) throws Exception {
        // Counting first means only a new match ends the wait, since texts like "[Alice]" recur.
        long n = count(expect);
        in.write(line + "\n");
        in.flush();
        await(line, () -> count(expect) > n);
    }

    private void stop(Process p) throws Exception {
        send("stop", "Saved user configurations");
        assertTrue(p.waitFor(15, TimeUnit.SECONDS));
    }

    private long count(String s) {
        return out.stream().filter(l -> l.contains(s)).count();
    }

    private boolean has(String s) {
        return count(s) > 0;
    }

    private static String uuid(String name) {
        // The offline-mode uuid: a name-based uuid of "OfflinePlayer:" plus the name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
