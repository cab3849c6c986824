/*
 * Lets a ranked player or an operator pick a chat color by its one-character formatting code. It
 * checks the code against what the player's rank allows and stores the accepted choice in the
 * player's UserConfig.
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

public class ChatColorCommand extends PlayerCommandExecutor {
    public static final ChatColorCommand INSTANCE = new ChatColorCommand();

    @Override
    public void onCommand(@NotNull Player player, @NotNull String[] args) {
        Rank rank = Util.getRank(player.getUniqueId());
        // Any rank passes this gate; operators pass even without one.
        if (rank == null && !player.isOp()) {
            player.sendMessage(ChatColor.RED + "You don't have permission to do this.");
            return;
        }
        boolean isOk = false;
        if (args.length != 0) {
            if (player.isOp()) {
                // Codes are single lowercase characters, and operators may use any of the sixteen
                // color codes.
                if (args[0].matches("^[0-9a-f]$"))
                    isOk = true;
            } else if (Util.getRank(player.getUniqueId()) == Rank.DIAMOND) {
                if (args[0].matches("^[9f]$")) // blue and white
                    isOk = true;
            } else {
                // Every other rank gets all color codes except 6, so "6" from such a player falls
                // through to the usage reply.
                if (args[0].matches("^[0-57-9a-f]$"))
                    isOk = true;
            }
        }
        if (args.length == 0 || !isOk) {
            if (Util.getRank(player.getUniqueId()) == Rank.DIAMOND) {
                player.sendMessage(ChatColor.RED + "/chatcolor <9, f>");
            } else {
                player.sendMessage(ChatColor.RED + "/chatcolor <1, 2, 3, 4, 5, 7, 8, 9, 0, a, b, c, d, e, f>");
            }
            player.sendMessage(ChatColor.RED + "See: " + ChatColor.AQUA + ChatColor.UNDERLINE +
                    "https://minecraft.gamepedia.com/Formatting_codes");
        } else {
            // getByChar reads the code's character, and the checks above have already limited it
            // to a color code.
            ChatColor color = ChatColor.getByChar(args[0]);
            UserConfig userConfig = TBTTPlugin.config.get(player.getUniqueId());
            userConfig.setChatColor(color);
            // Saved right after setting; the reply previews a sample chat line in the chosen
            // color.
            userConfig.save();
            player.sendMessage(ChatColor.GREEN + "> Chat color was set: " + ChatColor.WHITE + "<" + player.getDisplayName() + "> " + color + "hello!");
        }
    }
}
