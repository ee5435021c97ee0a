// Stand-in for Minecraft's EntityAttributes (net.minecraft.entity.attribute.EntityAttributes, intermediary class_5134).
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = of("generic.max_health", 20, 1, 1024);
    public static final class_6880<class_1320> field_23717 = of("generic.follow_range", 32, 0, 2048);
    public static final class_6880<class_1320> field_23719 = of("generic.movement_speed", 0.7, 0, 1024);
    public static final class_6880<class_1320> field_23724 = of("generic.armor", 0, 0, 30);
    public static final class_6880<class_1320> field_47760 = of("generic.scale", 1, 0.0625, 16);

    private class_5134() {}

    private static class_6880<class_1320> of(String name, double def, double min, double max) {
        // Entries here carry no registry key, unlike Minecraft's, which are registered references
        // with keys.
        return class_6880.of(new class_1320(name, def, min, max));
    }
}
