// Stand-in for the server's internals (NMS v1_12_R1): a chat line or command a client sends.
package net.minecraft.server.v1_12_R1;

public class PacketPlayInChat implements Packet {
    private final String a;

    public PacketPlayInChat(String message) {
        this.a = message;
    }

    public String a() {
        return a;
    }
}
