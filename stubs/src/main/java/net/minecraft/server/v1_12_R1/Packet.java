// Stand-in for the server's internals (NMS v1_12_R1): a network packet.
package net.minecraft.server.v1_12_R1;

public interface Packet {
}
