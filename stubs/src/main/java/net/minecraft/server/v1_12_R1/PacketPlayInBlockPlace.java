// Stand-in for the server's internals (NMS v1_12_R1): a client's BlockPlace packet (content not modelled).
package net.minecraft.server.v1_12_R1;

public class PacketPlayInBlockPlace implements Packet {
}
