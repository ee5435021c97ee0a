// Stand-in for Minecraft's RegistryEntry (net.minecraft.registry.entry.RegistryEntry, intermediary class_6880).
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T value();

    Optional<class_5321<T>> method_40230();

    /** A direct entry without a key. */
    static <T> class_6880<T> of(T value) {
        return of(null, value);
    }

    static <T> class_6880<T> of(class_5321<T> key, T value) {
        // Keyed entries here belong to no registry, unlike Minecraft's references.
        return new class_6880<>() {
            @Override public T value() { return value; }
            @Override public Optional<class_5321<T>> method_40230() { return Optional.ofNullable(key); }
            @Override public String toString() { return "Entry{" + (key == null ? value : key.method_29177()) + "}"; }
        };
    }
}
