// Stand-in for the server's API (Bukkit 1.12.2): legacy chat colour and format codes.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private static final Pattern STRIP = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** Null for an unknown code. */
    public static ChatColor getByChar(char code) {
        // Case is ignored here; Bukkit's getByChar(char) is case-sensitive.
        char c = Character.toLowerCase(code);
        for (ChatColor color : values()) {
            if (color.code == c) return color;
        }
        return null;
    }

    public static ChatColor getByChar(String code) {
        // Null or empty gives null here; Bukkit throws IllegalArgumentException.
        return code == null || code.isEmpty() ? null : getByChar(code.charAt(0));
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }
}
