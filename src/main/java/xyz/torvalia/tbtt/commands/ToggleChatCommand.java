/*
 * Flips the player's stored showChatMessages setting and tells them its new state.
 */
package xyz.torvalia.tbtt.commands;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.config.UserConfig;
import xyz.torvalia.tomeito_api.command.PlayerCommandExecutor;

public class ToggleChatCommand extends PlayerCommandExecutor {
    public static final ToggleChatCommand INSTANCE = new ToggleChatCommand();

    @Override
    public void onCommand(@NotNull Player player, @NotNull String[] args) {
        UserConfig config = TBTTPlugin.config.get(player.getUniqueId());
        // The current value decides the direction, so each use alternates between hidden and
        // shown.
        if (config.isShowChatMessages()) {
            config.setShowChatMessages(false);
            player.sendMessage(ChatColor.GREEN + "Chat messages are now hidden.");
        } else {
            config.setShowChatMessages(true);
            player.sendMessage(ChatColor.GREEN + "Chat messages are now shown.");
        }
    }
}
