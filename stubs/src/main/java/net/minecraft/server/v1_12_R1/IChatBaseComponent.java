// Stand-in for the server's internals (NMS v1_12_R1): a chat message component.
package net.minecraft.server.v1_12_R1;

import java.util.List;

public interface IChatBaseComponent {
    /** The siblings, appended after this component's own text. */
    List<IChatBaseComponent> a();

    IChatBaseComponent addSibling(IChatBaseComponent sibling);

    ChatModifier getChatModifier();

    IChatBaseComponent setChatModifier(ChatModifier modifier);

    /** Own text followed by the siblings', without colours. */
    String toPlainText();
}
