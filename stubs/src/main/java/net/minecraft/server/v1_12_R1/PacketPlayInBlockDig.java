// Stand-in for the server's internals (NMS v1_12_R1): a client's BlockDig packet (content not modelled).
package net.minecraft.server.v1_12_R1;

public class PacketPlayInBlockDig implements Packet {
}
