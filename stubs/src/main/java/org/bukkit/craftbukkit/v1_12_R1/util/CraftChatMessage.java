// Stand-in for the server's implementation (CraftBukkit 1.12.2): legacy text to chat components.
package org.bukkit.craftbukkit.v1_12_R1.util;

import net.minecraft.server.v1_12_R1.ChatComponentText;
import net.minecraft.server.v1_12_R1.ChatModifier;
import net.minecraft.server.v1_12_R1.EnumChatFormat;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;

import org.bukkit.ChatColor;

public final class CraftChatMessage {
    private CraftChatMessage() {
    }

    /**
     * An empty ChatComponentText with one sibling per run of text, coloured with the run's colour
     * (format codes are dropped; a reset clears the colour).
     */
    public static IChatBaseComponent fromString(String text) {
        IChatBaseComponent root = new ChatComponentText("");
        EnumChatFormat color = null;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            ChatColor code = c == '\u00a7' && i + 1 < text.length() ? ChatColor.getByChar(text.charAt(i + 1)) : null;
            if (code == null) {
                run.append(c);
                continue;
            }
            i++;
            if (code.ordinal() > ChatColor.WHITE.ordinal() && code != ChatColor.RESET) continue;
            addRun(root, run, color);
            color = code == ChatColor.RESET ? null : EnumChatFormat.values()[code.ordinal()];
        }
        addRun(root, run, color);
        return root;
    }

    private static void addRun(IChatBaseComponent root, StringBuilder run, EnumChatFormat color) {
        if (run.length() == 0) return;
        root.addSibling(new ChatComponentText(run.toString()).setChatModifier(new ChatModifier().setColor(color)));
        run.setLength(0);
    }
}
