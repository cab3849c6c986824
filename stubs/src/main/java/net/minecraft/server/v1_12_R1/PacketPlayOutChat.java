// Stand-in for the server's internals (NMS v1_12_R1): a chat line sent to a client.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutChat implements Packet {
    private IChatBaseComponent a;

    public PacketPlayOutChat(IChatBaseComponent component) {
        this.a = component;
    }

    IChatBaseComponent component() {
        return a;
    }
}
