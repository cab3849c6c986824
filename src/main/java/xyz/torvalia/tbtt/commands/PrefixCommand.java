/*
 * Handles the prefix command. A permitted player can clear their prefix with "reset" or set it to
 * one non-word character. The display name is then rebuilt so the reply shows the result.
 */
package xyz.torvalia.tbtt.commands;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.config.UserConfig;
import xyz.torvalia.tbtt.util.Rank;
import xyz.torvalia.tbtt.util.Util;
import xyz.torvalia.tomeito_api.command.PlayerCommandExecutor;

public class PrefixCommand extends PlayerCommandExecutor {
    public static final PrefixCommand INSTANCE = new PrefixCommand();

    @Override
    public void onCommand(@NotNull Player player, @NotNull String[] args) {
        Rank rank = Util.getRank(player.getUniqueId());
        // Players with no rank or the DIAMOND rank are refused unless they are operators.
        // UserConfig.setPrefix applies the same rule again when storing.
        if ((rank == null || rank == Rank.DIAMOND) && !player.isOp()) {
            player.sendMessage(ChatColor.RED + "You don't have permission to do this.");
            return;
        }
        // "reset" is matched case-insensitively and is checked before the pattern, which a
        // multi-letter word would fail.
        if (args.length != 0 && args[0].equalsIgnoreCase("reset")) {
            setPrefix(player, null);
            return;
        }
        // The pattern accepts exactly one character outside [A-Za-z0-9_]. "★" passes, while "a",
        // "_" and "ab" are all rejected.
        if (args.length == 0 || !args[0].matches("^[^\\w]$")) {
            player.sendMessage(ChatColor.RED + "/prefix <one letter> or /prefix reset");
            player.sendMessage(ChatColor.RED + "Half-width alphanumeric characters cannot be used.");
            return;
        }
        setPrefix(player, args[0]);
    }

    private static void setPrefix(Player player, String prefix) {
        UserConfig userConfig = TBTTPlugin.config.get(player.getUniqueId());
        userConfig.setPrefix(prefix);
        // The name is rebuilt after the config change so the message below shows the new display
        // name.
        Util.updatePlayerName(player);
        player.sendMessage(ChatColor.GREEN + "> Prefix was set to: " + player.getDisplayName());
    }
}
