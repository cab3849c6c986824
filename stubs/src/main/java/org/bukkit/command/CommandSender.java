// Stand-in for the server's API (Bukkit 1.12.2): whoever runs commands and receives messages.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean isOp();
}
