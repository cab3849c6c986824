// Stand-in for the server's API (Bukkit 1.12.2): the console; prints what it receives.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** Prints {@code [console] text} without colours and keeps the line. */
    @Override
    public void sendMessage(String message) {
        String line = ChatColor.stripColor(message);
        received.add(line);
        System.out.println("[console] " + line);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    /** Stand-in: every line the console received, colours stripped (synchronized list). */
    public List<String> getReceived() {
        return received;
    }
}
