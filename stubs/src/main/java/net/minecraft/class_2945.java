// Stand-in for Minecraft's DataTracker (net.minecraft.entity.data.DataTracker, intermediary class_2945).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class class_2945 {
    /** Next free data id for each class that registered data. */
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();

    private final class_1297 owner;
    private final TreeMap<Integer, class_2940<?>> keys = new TreeMap<>();
    private final Map<Integer, Object> values = new HashMap<>();

    private class_2945(class_1297 owner) {
        this.owner = owner;
    }

    /** Ids continue from those of the nearest superclass that registered data. */
    public static synchronized <T> class_2940<T> method_12791(Class<?> entityClass, class_2941<T> handler) {
        int id;
        if (NEXT_IDS.containsKey(entityClass)) {
            id = NEXT_IDS.get(entityClass);
        } else {
            id = 0;
            for (Class<?> c = entityClass.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (NEXT_IDS.containsKey(c)) {
                    id = NEXT_IDS.get(c);
                    break;
                }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        NEXT_IDS.put(entityClass, id + 1);
        return new class_2940<>(id, handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!keys.containsKey(data.id())) throw new IllegalArgumentException("Unknown data " + data);
        return (T) values.get(data.id());
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!keys.containsKey(data.id())) throw new IllegalArgumentException("Unknown data " + data);
        if (Objects.equals(values.get(data.id()), value)) return;
        values.put(data.id(), value);
        if (owner != null) owner.method_5674(data);
    }

    /** Sets every entry of this tracker on other (client copies follow their server entity this way). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyTo(class_2945 other) {
        for (class_2940<?> key : keys.values()) {
            class_2940 k = key;
            if (other.keys.containsKey(k.id())) other.method_12778(k, k.handler().copy(values.get(k.id())));
        }
    }

    public static class class_9222 {
        private final class_2945 tracker;

        public class_9222(class_1297 owner) {
            tracker = new class_2945(owner);
        }

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (tracker.keys.containsKey(data.id())) throw new IllegalArgumentException("Duplicate id value for " + data);
            tracker.keys.put(data.id(), data);
            tracker.values.put(data.id(), value);
            return this;
        }

        /**
         * Gaps in the ids are returned without a check. The game's build throws
         * IllegalStateException when an id below the class's count was never added.
         */
        public class_2945 build() {
            return tracker;
        }
    }
}
