// Stand-in for Fabric API's ServerPlayNetworking (net.fabricmc.fabric.api.networking.v1).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().codec(id) == null)
            throw new IllegalArgumentException("Cannot register a receiver for " + id.id() + ": no C2S payload type registered");
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Client has the mod and a client receiver exists for the id. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return player.hasMod && ClientPlayNetworking.hasReceiver(id);
    }

    /** Encodes with the S2C codec, decodes, and hands it to the player's client (if it has one here). */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 copy = PayloadTypeRegistry.playS2C().roundTrip(payload);
        class_3244 handler = player.field_13995.method_3760().handler(player);
        // The payload is delivered at once, or queued while the client is sending, whereas Fabric
        // API sends it over the player's connection.
        if (handler != null && handler.client != null && player.hasMod) ClientPlayNetworking.receive(copy);
        // A client without the mod cannot read it: shown, so a send that canSend would have refused is seen.
        else if (!player.hasMod) host.Host.out("[net] " + player.method_5477().getString() + " lacks the mod; " + payload.method_56479().id() + " dropped");
    }

    /** Called by ClientPlayNetworking.send after the round trip: runs the server receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3244 handler, class_8710 payload) {
        var receiver = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (receiver == null) return;
        class_3222 player = handler.field_14140;
        receiver.receive(payload, new Context(player, p -> send(player, p)));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player, PacketSender responseSender) {
        public MinecraftServer server() { return player.field_13995; }
    }
}
