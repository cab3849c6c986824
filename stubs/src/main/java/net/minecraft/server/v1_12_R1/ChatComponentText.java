// Stand-in for the server's internals (NMS v1_12_R1): a literal text chat component.
package net.minecraft.server.v1_12_R1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatComponentText implements IChatBaseComponent {
    private final String text;
    private final List<IChatBaseComponent> siblings = new CopyOnWriteArrayList<>();
    private ChatModifier modifier = new ChatModifier();

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public List<IChatBaseComponent> a() {
        return siblings;
    }

    @Override
    public IChatBaseComponent addSibling(IChatBaseComponent sibling) {
        // Unlike the server's component, this stub does not make the sibling inherit this
        // component's style; it only adds it.
        siblings.add(sibling);
        return this;
    }

    @Override
    public ChatModifier getChatModifier() {
        return modifier;
    }

    @Override
    public IChatBaseComponent setChatModifier(ChatModifier modifier) {
        this.modifier = modifier;
        return this;
    }

    @Override
    public String toPlainText() {
        StringBuilder sb = new StringBuilder(text);
        siblings.forEach(s -> sb.append(s.toPlainText()));
        return sb.toString();
    }
}
