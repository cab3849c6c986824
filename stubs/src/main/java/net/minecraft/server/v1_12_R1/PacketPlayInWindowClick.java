// Stand-in for the server's internals (NMS v1_12_R1): a click in an inventory window, decoded from its bytes.
package net.minecraft.server.v1_12_R1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class PacketPlayInWindowClick implements Packet {
    /** Handlers run while a window click is decoded; one that throws rejects the packet. */
    public static final Decoders SERVER_BOUND = new Decoders();

    public static final class Decoders {
        private final List<BiConsumer<PacketPlayInWindowClick, PacketDataSerializer>> handlers = new CopyOnWriteArrayList<>();

        public void on(BiConsumer<PacketPlayInWindowClick, PacketDataSerializer> handler) {
            handlers.add(handler);
        }

        void decode(PacketPlayInWindowClick packet, PacketDataSerializer data) {
            for (BiConsumer<PacketPlayInWindowClick, PacketDataSerializer> handler : handlers) handler.accept(packet, data);
        }
    }
}
