// Replacement for the maker's tomeito_api library (not served by any registry): server helpers.
package xyz.torvalia.tomeito_api;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

import util.CollectionList;

public final class TomeitoAPI {
    private TomeitoAPI() {
    }

    public static CollectionList<Player> getOnlinePlayers() {
        return new CollectionList<>(Bukkit.getOnlinePlayers());
    }

    /** Sets the executor of the plugin.yml command, or registers a new command when there is none. */
    public static void registerCommand(String name, CommandExecutor executor) {
        PluginCommand command = Bukkit.getPluginCommand(name);
        if (command == null) {
            command = new PluginCommand(name, null);
            Bukkit.getServer().getCommandMap().register("tomeito", command);
        }
        command.setExecutor(executor);
    }

    /** The sender as a Player, or null after telling a non-player that only players can use it. */
    public static Player ensurePlayer(CommandSender sender) {
        if (sender instanceof Player) return (Player) sender;
        sender.sendMessage(ChatColor.RED + "Only players can use this command.");
        return null;
    }

    /** Runs the task on the server's main thread. */
    public static void run(Runnable runnable) {
        Bukkit.getScheduler().runTask(null, runnable);
    }
}
