/*
 * Drops outgoing chat packets that carry yellow join or leave notices, returning false for them
 * and null for all other packets.
 */
package xyz.torvalia.tbtt.packetHandler;

import net.minecraft.server.v1_12_R1.ChatComponentText;
import net.minecraft.server.v1_12_R1.EnumChatFormat;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;
import net.minecraft.server.v1_12_R1.PacketPlayOutChat;

import org.jetbrains.annotations.Nullable;

import util.reflect.Ref;

import xyz.torvalia.packetListener.packet.SentPacket;

public class CSuppressJoinLeftMessagePacketHandler implements ClientBoundPacketHandler {
    @Override
    @Nullable
    public Boolean handle(SentPacket packet) {
        if (packet.getPacketName().equals("PacketPlayOutChat")) {
            // The chat component is read reflectively from the packet's field a on every chat
            // packet.
            IChatBaseComponent iChatBaseComponent = (IChatBaseComponent) Ref.getClass(PacketPlayOutChat.class).getDeclaredField("a")
                    .accessible(true).getObj(packet.getPacket());
            if (iChatBaseComponent instanceof ChatComponentText) {
                if (iChatBaseComponent.a().size() == 0) return null;
                // Only the first component in the a() list is tested, and it must itself be a
                // ChatComponentText.
                if (!(iChatBaseComponent.a().get(0) instanceof ChatComponentText)) return null;
                ChatComponentText text = (ChatComponentText) iChatBaseComponent.a().get(0);
                // Colour and suffix must both match before cancelling.
                if (text.getChatModifier().getColor() == EnumChatFormat.YELLOW
                        && (text.toPlainText().endsWith(" joined the game")
                        || text.toPlainText().endsWith(" left the game"))) {
                    packet.setCancelled(true);
                    return false;
                }
            }
        }
        return null;
    }
}
