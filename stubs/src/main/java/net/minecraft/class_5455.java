// Stand-in for Minecraft's DynamicRegistryManager (net.minecraft.registry.DynamicRegistryManager, intermediary class_5455).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public class class_5455 implements class_7225.class_7874 {
    /**
     * One shared manager serves all callers; Minecraft has no such global instance.
     */
    private static final class_5455 SHARED = new class_5455();
    /** Registries other stand-ins add; every manager consults them. */
    private static final Map<class_5321<?>, Supplier<? extends class_2378<?>>> DYNAMIC = new HashMap<>();

    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    public static class_5455 get() { return SHARED; }

    public static void addDynamic(class_5321<?> registryKey, Supplier<? extends class_2378<?>> registry) {
        DYNAMIC.put(registryKey, registry);
    }

    public void add(class_2378<?> registry) {
        registries.put(registry.getKey(), registry);
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<?> r = registries.get(key);
        if (r == null && DYNAMIC.containsKey(key)) r = DYNAMIC.get(key).get();
        return Optional.ofNullable((class_2378<E>) r);
    }
}
