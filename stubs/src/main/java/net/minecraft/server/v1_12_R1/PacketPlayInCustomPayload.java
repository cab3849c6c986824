// Stand-in for the server's internals (NMS v1_12_R1): a plug-in channel message from a client.
package net.minecraft.server.v1_12_R1;

public class PacketPlayInCustomPayload implements Packet {
    private final String a;
    private final PacketDataSerializer b;

    public PacketPlayInCustomPayload(String channel, PacketDataSerializer data) {
        this.a = channel;
        this.b = data;
    }

    public String a() {
        return a;
    }

    public PacketDataSerializer b() {
        return b;
    }
}
