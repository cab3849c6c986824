// Stand-in for the server's internals (NMS v1_12_R1): the style of a chat component.
package net.minecraft.server.v1_12_R1;

public class ChatModifier {
    private EnumChatFormat color;
    private Boolean italic;

    public ChatModifier setColor(EnumChatFormat color) {
        this.color = color;
        return this;
    }

    public EnumChatFormat getColor() {
        return color;
    }

    public ChatModifier setItalic(Boolean italic) {
        this.italic = italic;
        return this;
    }
}
