// Stand-in for Fabric API's PayloadTypeRegistry (net.fabricmc.fabric.api.networking.v1).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    /**
     * Only play channels here; Fabric API also offers configurationS2C and configurationC2S
     * registries.
     */
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>("S2C");
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>("C2S");

    private final String side;
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String side) { this.side = side; }

    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }

    /**
     * Returns nothing here, while Fabric API's register returns the registered payload type.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null)
            throw new IllegalArgumentException(side + " payload type " + id.id() + " is already registered");
    }

    /** The registered codec for the id, or null. */
    public class_9139<? super B, ?> codec(class_8710.class_9154<?> id) { return codecs.get(id); }

    /** Encodes the payload into fresh bytes with its registered codec and decodes it again. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> T roundTrip(T payload) {
        var id = payload.method_56479();
        var codec = (class_9139<class_9129, T>) codecs.get(id);
        if (codec == null)
            throw new IllegalArgumentException("Payload type " + id.id() + " is not registered for " + side);
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        T copy = codec.decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + id.id() + " left " + buf.readableBytes() + " unread byte(s)");
        return copy;
    }
}
