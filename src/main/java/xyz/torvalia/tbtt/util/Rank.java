package xyz.torvalia.tbtt.util;

import org.bukkit.ChatColor;

/**
 * Ordered from lowest to highest; RecentPaymentResponse keeps the rank with the highest ordinal.
 */
public enum Rank {
    DIAMOND(ChatColor.BLUE),
    VIP(ChatColor.GREEN),
    HYPER_VIP(ChatColor.LIGHT_PURPLE);

    private final ChatColor color;

    Rank(ChatColor color) {
        this.color = color;
    }

    /**
     * Default name colour, used until the player picks one with /namecolor.
     */
    public ChatColor getColor() {
        return color;
    }
}
