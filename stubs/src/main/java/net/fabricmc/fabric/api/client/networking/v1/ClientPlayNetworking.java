// Stand-in for Fabric API's ClientPlayNetworking (net.fabricmc.fabric.api.client.networking.v1).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Answers to a payload this client is sending: handled once the code that sent it has returned. */
    private static final List<class_8710> PENDING = new ArrayList<>();
    private static boolean sending;

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().codec(id) == null)
            throw new IllegalArgumentException("Cannot register a receiver for " + id.id() + ": no S2C payload type registered");
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static boolean hasReceiver(class_8710.class_9154<?> id) { return RECEIVERS.containsKey(id); }

    /** Sends from the local client: encodes with the C2S codec, decodes and runs the server receiver. */
    public static void send(class_8710 payload) {
        // The server receiver runs at once on this thread, whereas Fabric API sends the payload
        // over the connection and the server handles it later.
        class_8710 copy = PayloadTypeRegistry.playC2S().roundTrip(payload);
        var player = class_310.method_1551().field_1724;
        class_634 handler = player == null ? null : player.field_3944;
        if (handler == null) throw new IllegalStateException("Cannot send payloads while not in game");
        sending = true;
        try {
            ServerPlayNetworking.receive(handler.server, copy);
        } finally {
            sending = false;
        }
    }

    /** The client's turn to handle the answers that arrived while it was sending (the Host calls it after each action). */
    public static void flush() {
        while (!PENDING.isEmpty()) receive(PENDING.remove(0));
    }

    /** Called by ServerPlayNetworking.send after the round trip: runs the client receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        if (sending) {
            PENDING.add(payload);
            return;
        }
        var receiver = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (receiver != null) receiver.receive(payload, new Context(class_310.method_1551(), ClientPlayNetworking::send));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client, PacketSender responseSender) {}
}
