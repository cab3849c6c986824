// Stand-in for the server's internals (NMS v1_12_R1): a block changed (field a is its position).
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutBlockChange implements Packet {
    private BlockPosition a;

    public PacketPlayOutBlockChange(BlockPosition position) {
        this.a = position;
    }
}
