// Stand-in for Minecraft's Registry (net.minecraft.registry.Registry, intermediary class_2378).
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    protected class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    public static <T> class_2378<T> create(class_5321<? extends class_2378<T>> key) {
        return new class_2378<>(key);
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        // Only a repeated id is rejected; Minecraft also throws when the same object is registered
        // twice or the registry is already frozen.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration for " + id + " in " + registry);
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    public T method_10223(class_2960 id) { return id == null ? null : byId.get(id); }
    public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }
    public class_2960 getId(T value) { return ids.get(value); }
    public boolean containsId(class_2960 id) { return byId.containsKey(id); }
    public class_5321<? extends class_2378<T>> getKey() { return key; }

    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
    @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
}
