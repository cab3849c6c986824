// Stand-in for the server's internals (NMS v1_12_R1): the tab list's header and footer (fields a and b).
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutPlayerListHeaderFooter implements Packet {
    private IChatBaseComponent a;
    private IChatBaseComponent b;

    public PacketPlayOutPlayerListHeaderFooter() {
    }

    IChatBaseComponent header() {
        return a;
    }

    IChatBaseComponent footer() {
        return b;
    }
}
