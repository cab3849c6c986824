// Stand-in for the server's internals (NMS v1_12_R1): a client's UseItem packet (content not modelled).
package net.minecraft.server.v1_12_R1;

public class PacketPlayInUseItem implements Packet {
}
