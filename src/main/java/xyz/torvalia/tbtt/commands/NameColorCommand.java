/*
 * Lets a ranked player or an operator choose the color of their displayed name, with a different
 * set of allowed formatting codes for each tier. onCommand checks the code against the player's
 * tier. If the code is allowed, setNameColor stores it in the player's UserConfig and refreshes
 * the shown name.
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

public class NameColorCommand extends PlayerCommandExecutor {
    public static final NameColorCommand INSTANCE = new NameColorCommand();

    @Override
    public void onCommand(@NotNull Player player, @NotNull String[] args) {
        Rank rank = Util.getRank(player.getUniqueId());
        // Players without a rank are refused unless they are operators.
        if (rank == null && !player.isOp()) {
            player.sendMessage(ChatColor.RED + "You don't have permission to do this.");
            return;
        }
        // Operator status is checked first, so an operator who also has a rank still gets all
        // sixteen codes.
        if (player.isOp()) {
            if (args.length == 0 || !args[0].matches("^[0-9a-f]$")) {
                player.sendMessage(ChatColor.RED + "/namecolor <1, 2, 3, 4, 5, 6, 7, 8, 9, 0, a, b, c, d, e, f>");
                player.sendMessage(ChatColor.RED + "See: " + ChatColor.AQUA + ChatColor.UNDERLINE +
                        "https://minecraft.gamepedia.com/Formatting_codes");
                return;
            }
            setNameColor(player, ChatColor.getByChar(args[0]));
        } else if (rank == Rank.HYPER_VIP) {
            // Hyper VIP gets every color code except 6, so for example "6" or "A" gets the usage
            // reply.
            if (args.length == 0 || !args[0].matches("^[0-57-9a-f]$")) {
                player.sendMessage(ChatColor.RED + "/namecolor <1, 2, 3, 4, 5, 7, 8, 9, 0, a, b, c, d, e, f>");
                player.sendMessage(ChatColor.RED + "See: " + ChatColor.AQUA + ChatColor.UNDERLINE +
                        "https://minecraft.gamepedia.com/Formatting_codes");
                return;
            }
            setNameColor(player, ChatColor.getByChar(args[0]));
        } else if (rank == Rank.VIP) {
            // VIP may pick from three codes, one more than Diamond below.
            if (args.length == 0 || !args[0].matches("^[9af]$")) {
                player.sendMessage(ChatColor.RED + "/namecolor <9, a, f>");
                player.sendMessage(ChatColor.RED + "9 = blue, a = green, f = white");
                return;
            }
            setNameColor(player, ChatColor.getByChar(args[0]));
        } else if (rank == Rank.DIAMOND) {
            if (args.length == 0 || !args[0].matches("^[9f]$")) {
                player.sendMessage(ChatColor.RED + "/namecolor <9, f>");
                player.sendMessage(ChatColor.RED + "9 = blue, f = white");
                return;
            }
            setNameColor(player, ChatColor.getByChar(args[0]));
        }
    }

    private static void setNameColor(Player player, ChatColor color) {
        UserConfig userConfig = TBTTPlugin.config.get(player.getUniqueId());
        userConfig.setNameColor(color);
        // The display name is refreshed before the reply, so getDisplayName shows the new color.
        Util.updatePlayerName(player);
        player.sendMessage(ChatColor.GREEN + "> Name color was set to: " + player.getDisplayName());
    }
}
