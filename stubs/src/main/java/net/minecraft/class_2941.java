// Stand-in for Minecraft's TrackedDataHandler (net.minecraft.entity.data.TrackedDataHandler, intermediary class_2941).
package net.minecraft;

public interface class_2941<T> {
    /** The value a client copy receives (values used here are immutable, so the same object). */
    default T copy(T value) { return value; }
}
