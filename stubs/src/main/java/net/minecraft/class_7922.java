// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.registry.DefaultedRegistry, intermediary class_7922).
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
        super(key);
        this.defaultId = defaultId;
    }

    /** Unknown ids give the default entry. */
    @Override
    public T method_10223(class_2960 id) {
        T v = super.method_10223(id);
        return v != null ? v : super.method_10223(defaultId);
    }

    @Override
    public class_2960 getId(T value) {
        class_2960 id = super.getId(value);
        return id != null ? id : defaultId;
    }
}
