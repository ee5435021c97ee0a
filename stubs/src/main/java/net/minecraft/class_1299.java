// Stand-in for Minecraft's EntityType (net.minecraft.entity.EntityType, intermediary class_1299).
package net.minecraft;

public class class_1299<T extends class_1297> {
    /** The players' type (players are not made by a factory). */
    public static final class_1299<class_1657> PLAYER =
            new class_1299<>(null, class_4048.method_18384(0.6f, 1.8f), "player");

    private final class_4049<T> factory;
    public final class_4048 dimensions;
    public final String name;

    class_1299(class_4049<T> factory, class_4048 dimensions, String name) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.name = name;
    }

    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    @Override
    public String toString() {
        return name;
    }

    // The type parameter is raw so that constructor references of classes with several constructors
    // (NpcProjectile::new) still infer T.
    @SuppressWarnings("rawtypes")
    public interface class_4049<T extends class_1297> {
        T create(class_1299 type, class_1937 world);
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private class_4048 dimensions = class_4048.method_18384(0.6f, 1.8f);

        private class_1300(class_4049<T> factory, class_1311 group) {
            this.factory = factory;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            return new class_1300<>(factory, group);
        }

        public class_1300<T> method_17687(float width, float height) {
            dimensions = class_4048.method_18384(width, height);
            return this;
        }

        /**
         * Tracking range and interval, like the spawn group, are dropped in this stub; Minecraft
         * stores them on the built type.
         */
        public class_1300<T> method_27299(int range) {
            return this;
        }

        public class_1300<T> method_27300(int interval) {
            return this;
        }

        public class_1299<T> method_5905(String name) {
            return new class_1299<>(factory, dimensions, name);
        }
    }
}
