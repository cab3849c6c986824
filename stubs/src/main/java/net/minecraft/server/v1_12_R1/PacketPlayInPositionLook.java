// Stand-in for the server's internals (NMS v1_12_R1): a client's new position and look.
package net.minecraft.server.v1_12_R1;

public class PacketPlayInPositionLook extends PacketPlayInPosition {
    public final float yaw;
    public final float pitch;

    public PacketPlayInPositionLook(double x, double y, double z, float yaw, float pitch) {
        super(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
