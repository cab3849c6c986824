// Stand-in for the server's internals (NMS v1_12_R1): a packet's raw bytes.
package net.minecraft.server.v1_12_R1;

public class PacketDataSerializer {
    private final byte[] data;

    public PacketDataSerializer(byte[] data) {
        this.data = data;
    }

    public int readableBytes() {
        return data.length;
    }
}
