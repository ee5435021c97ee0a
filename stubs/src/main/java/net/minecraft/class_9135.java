// Stand-in for Minecraft's PacketCodecs (net.minecraft.network.codec.PacketCodecs, intermediary class_9135).
package net.minecraft;

import java.util.Collection;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * Only boolean, VarInt, string, collection and map codecs exist here, while the game's class
 * offers many more.
 */
public interface class_9135 {
    class_9139<class_9129, Boolean> field_48547 = class_9139.of(class_9129::writeBoolean, class_9129::readBoolean);
    class_9139<class_9129, Integer> field_48550 = class_9139.of(class_9129::writeVarInt, class_9129::readVarInt);

    static class_9139<class_9129, String> method_56364(int maxLength) {
        return class_9139.of((buf, s) -> buf.writeString(s, maxLength), buf -> buf.readString(maxLength));
    }

    static <V, C extends Collection<V>> class_9139<class_9129, C> method_56376(IntFunction<C> factory,
                                                                             class_9139<? super class_9129, V> element) {
        return class_9139.of((buf, c) -> {
            buf.writeVarInt(c.size());
            for (V v : c) element.encode(buf, v);
        }, buf -> {
            int n = readCount(buf);
            C c = factory.apply(n);
            for (int i = 0; i < n; i++) c.add(element.decode(buf));
            return c;
        });
    }

    static <K, V, M extends Map<K, V>> class_9139<class_9129, M> method_56377(IntFunction<? extends M> factory,
                                                                            class_9139<? super class_9129, K> keys,
                                                                            class_9139<? super class_9129, V> values) {
        return class_9139.of((buf, m) -> {
            buf.writeVarInt(m.size());
            m.forEach((k, v) -> {
                keys.encode(buf, k);
                values.encode(buf, v);
            });
        }, buf -> {
            int n = readCount(buf);
            M m = factory.apply(n);
            for (int i = 0; i < n; i++) {
                K k = keys.decode(buf);
                m.put(k, values.decode(buf));
            }
            return m;
        });
    }

    private static int readCount(class_9129 buf) {
        int n = buf.readVarInt();
        if (n < 0 || n > buf.readableBytes()) throw new IllegalStateException("Invalid element count " + n);
        return n;
    }
}
