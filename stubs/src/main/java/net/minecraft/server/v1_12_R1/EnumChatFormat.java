// Stand-in for the server's internals (NMS v1_12_R1): chat colours and formats.
package net.minecraft.server.v1_12_R1;

/** Declared in the order of org.bukkit.ChatColor, so ordinals match. */
public enum EnumChatFormat {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, OBFUSCATED, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC, RESET
}
