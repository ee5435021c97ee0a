// Stand-in for Minecraft's PacketCodec (net.minecraft.network.codec.PacketCodec, intermediary class_9139).
package net.minecraft;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Only decode, encode and the static builders below exist here, while the game's interface also
 * has default helpers for mapping and dispatching codecs.
 */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return decoder.apply(buf); }
            @Override public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    static <B, V> class_9139<B, V> method_56431(V value) {
        return of((buf, v) -> {
            if (!value.equals(v)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
        }, buf -> value);
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> f1,
                                                    Function<T1, C> to) {
        return of((buf, v) -> c1.encode(buf, f1.apply(v)), buf -> to.apply(c1.decode(buf)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> f1,
                                                        class_9139<? super B, T2> c2, Function<C, T2> f2,
                                                        BiFunction<T1, T2, C> to) {
        return of((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
        }, buf -> {
            T1 a = c1.decode(buf);
            return to.apply(a, c2.decode(buf));
        });
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> f1,
                                                            class_9139<? super B, T2> c2, Function<C, T2> f2,
                                                            class_9139<? super B, T3> c3, Function<C, T3> f3,
                                                            Function3<T1, T2, T3, C> to) {
        return of((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
            c3.encode(buf, f3.apply(v));
        }, buf -> {
            T1 a = c1.decode(buf);
            T2 b = c2.decode(buf);
            return to.apply(a, b, c3.decode(buf));
        });
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> c1, Function<C, T1> f1,
                                                                class_9139<? super B, T2> c2, Function<C, T2> f2,
                                                                class_9139<? super B, T3> c3, Function<C, T3> f3,
                                                                class_9139<? super B, T4> c4, Function<C, T4> f4,
                                                                Function4<T1, T2, T3, T4, C> to) {
        return of((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
            c3.encode(buf, f3.apply(v));
            c4.encode(buf, f4.apply(v));
        }, buf -> {
            T1 a = c1.decode(buf);
            T2 b = c2.decode(buf);
            T3 c = c3.decode(buf);
            return to.apply(a, b, c, c4.decode(buf));
        });
    }
}
