// Stand-in for the server's API (Bukkit 1.12.2): a player chats (fired on the thread the line came in on).
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private String message;
    private String format = "<%1$s> %2$s";
    private final Set<Player> recipients;

    public AsyncPlayerChatEvent(Player who, String message, Set<Player> recipients) {
        super(who);
        this.message = message;
        this.recipients = recipients;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Filled with the display name (%1$s) and the message (%2$s). */
    public String getFormat() {
        return format;
    }

    /** Mutable: the line goes to the players left in it. */
    public Set<Player> getRecipients() {
        return recipients;
    }
}
