/*
 * Handles the suffix command, mirroring the prefix command. A permitted player can clear their
 * suffix with "reset" or set it to one non-word character. The display name is then rebuilt so the
 * reply shows the result.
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

public class SuffixCommand extends PlayerCommandExecutor {
    public static final SuffixCommand INSTANCE = new SuffixCommand();

    @Override
    public void onCommand(@NotNull Player player, @NotNull String[] args) {
        Rank rank = Util.getRank(player.getUniqueId());
        // Players with no rank or the DIAMOND rank are refused unless they are operators.
        // UserConfig.setSuffix enforces the same rule.
        if ((rank == null || rank == Rank.DIAMOND) && !player.isOp()) {
            player.sendMessage(ChatColor.RED + "You don't have permission to do this.");
            return;
        }
        if (args.length != 0 && args[0].equalsIgnoreCase("reset")) {
            setSuffix(player, null);
            return;
        }
        // The pattern accepts exactly one character that is not a letter, digit or underscore. "♦"
        // passes, while "x", "_" and "xy" fail.
        if (args.length == 0 || !args[0].matches("^[^\\w]$")) {
            player.sendMessage(ChatColor.RED + "/suffix <one letter> or /suffix reset");
            player.sendMessage(ChatColor.RED + "Half-width alphanumeric characters cannot be used.");
            return;
        }
        setSuffix(player, args[0]);
    }

    private static void setSuffix(Player player, String suffix) {
        UserConfig userConfig = TBTTPlugin.config.get(player.getUniqueId());
        userConfig.setSuffix(suffix);
        // The name is rebuilt after the config change so the confirmation shows the new display
        // name.
        Util.updatePlayerName(player);
        player.sendMessage(ChatColor.GREEN + "> Suffix was set to: " + player.getDisplayName());
    }
}
