// Stand-in for the server's API (Bukkit 1.12.2): a command owned by a plug-in.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor, else the owner's onCommand; false from it sends the usage. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        CommandExecutor ex = executor != null ? executor
                : owner instanceof CommandExecutor ? (CommandExecutor) owner : null;
        if (ex != null && ex.onCommand(sender, this, label, args)) return true;
        sender.sendMessage("/" + getName());
        return false;
    }
}
