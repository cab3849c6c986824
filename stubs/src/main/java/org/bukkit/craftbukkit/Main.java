// Stand-in for the server's start (CraftBukkit): loads the plug-in and reads console lines.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.server.v1_12_R1.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import standin.BillingServer;

import xyz.torvalia.tomeito_api.providers.ConfigProvider;

/**
 * Starts a local billing server, writes its URL as paymentsUrl into the plug-in's config.yml,
 * loads and enables the plug-in from plugin.yml on the main thread, then hands each console line
 * to console() until input ends or a line reads "stop", and finally disables the plug-in and
 * exits; unlike CraftBukkit's Main, it parses no command-line options, and its console also takes
 * join, quit and chat lines that act for player clients.
 */
public final class Main {
    private static JavaPlugin plugin;

    private Main() {
    }

    /** Serves the billing stand-in, points config.yml's paymentsUrl at it, then runs the console. */
    public static void main(String[] args) throws Exception {
        BillingServer billing = new BillingServer();
        ConfigProvider config = new ConfigProvider("./plugins/2b2t/config.yml");
        config.set("paymentsUrl", billing.getUrl());
        config.save();
        enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                console(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        shutdown();
        billing.stop();
        System.exit(0);
    }

    /** Loads the plug-in named by plugin.yml (class path) and enables it on the main thread; once. */
    public static synchronized JavaPlugin enable() {
        if (plugin != null) return plugin;
        CraftServer server = Bukkit.getServer();
        Map<String, Object> yml;
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String name = String.valueOf(yml.get("name"));
        server.getLogger().info("Enabling " + name + " v" + yml.get("version"));
        plugin = server.getServer().sync(() -> {
            JavaPlugin p = (JavaPlugin) Class.forName(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
            p.init(name);
            Object commands = yml.get("commands");
            if (commands instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) commands).entrySet()) {
                    PluginCommand command = new PluginCommand(String.valueOf(entry.getKey()), p);
                    if (entry.getValue() instanceof Map) command.setPermission((String) ((Map<?, ?>) entry.getValue()).get("permission"));
                    server.getCommandMap().register(name, command);
                }
            }
            p.onEnable();
            return p;
        });
        return plugin;
    }

    /**
     * One console line: {@code join <name>}, {@code quit <name>}, {@code chat <name> <text or /command>},
     * else a command run by the console (leading "/" optional). Returns when it has been handled.
     */
    public static void console(String line) {
        CraftServer server = Bukkit.getServer();
        String[] args = line.trim().split(" ", 3);
        String verb = args[0];
        if (verb.isEmpty()) return;
        if (!verb.equals("join") && !verb.equals("quit") && !verb.equals("chat")) {
            server.getServer().sync(() -> Bukkit.dispatchCommand(server.getConsoleSender(), line.trim()));
            return;
        }
        if (args.length < (verb.equals("chat") ? 3 : 2)) {
            server.getConsoleSender().sendMessage("Usage: join <name> | quit <name> | chat <name> <text or /command>");
            return;
        }
        if (verb.equals("join")) {
            server.join(args[1]);
            return;
        }
        CraftPlayer player = (CraftPlayer) server.getPlayerExact(args[1]);
        if (player == null) {
            server.getConsoleSender().sendMessage(args[1] + " is not online");
        } else if (verb.equals("quit")) {
            player.quit();
        } else {
            player.chat(args[2]);
        }
    }

    /** Disables the plug-in on the main thread, then stops the main thread. */
    public static synchronized void shutdown() {
        MinecraftServer server = MinecraftServer.getServer();
        if (plugin != null) {
            JavaPlugin p = plugin;
            plugin = null;
            Bukkit.getLogger().info("Disabling " + p.getName());
            server.sync(p::onDisable);
        }
        server.stop();
    }
}
