// Replacement for the maker's tomeito_api library (not served by any registry): player-only commands.
package xyz.torvalia.tomeito_api.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import xyz.torvalia.tomeito_api.TomeitoAPI;

/** Hands a Player sender to onCommand(Player, String[]); any other sender is told it's players only. */
public abstract class PlayerCommandExecutor implements CommandExecutor {
    public abstract void onCommand(Player player, String[] args);

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = TomeitoAPI.ensurePlayer(sender);
        if (player != null) onCommand(player, args);
        return true;
    }
}
