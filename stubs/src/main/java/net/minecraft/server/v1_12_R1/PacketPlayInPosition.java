// Stand-in for the server's internals (NMS v1_12_R1): a client's new position.
package net.minecraft.server.v1_12_R1;

public class PacketPlayInPosition implements Packet {
    public final double x;
    public final double y;
    public final double z;

    public PacketPlayInPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
