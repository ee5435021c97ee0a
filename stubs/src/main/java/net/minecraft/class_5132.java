// Stand-in for Minecraft's DefaultAttributeContainer (net.minecraft.entity.attribute.DefaultAttributeContainer, intermediary class_5132), plus the default-attribute registry.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();
    /** Base values by attribute. */
    public final Map<class_6880<class_1320>, Double> values;

    private class_5132(Map<class_6880<class_1320>, Double> values) {
        this.values = values;
    }

    public static void register(class_1299<?> type, class_5133 builder) {
        DEFAULTS.put(type, builder.build());
    }

    public static class_5132 get(class_1299<?> type) {
        return DEFAULTS.get(type);
    }

    public static class_5133 builder() {
        return new class_5133();
    }

    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> values = new LinkedHashMap<>();

        public class_5133 method_26868(class_6880<class_1320> attribute, double base) {
            values.put(attribute, base);
            return this;
        }

        public class_5133 add(class_6880<class_1320> attribute) {
            return method_26868(attribute, attribute.value().defaultValue);
        }

        public class_5132 build() {
            return new class_5132(new LinkedHashMap<>(values));
        }
    }
}
