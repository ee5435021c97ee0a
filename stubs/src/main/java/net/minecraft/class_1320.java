// Stand-in for Minecraft's EntityAttribute (net.minecraft.entity.attribute.EntityAttribute, intermediary class_1320).
package net.minecraft;

public class class_1320 {
    public final String name;
    public final double defaultValue, min, max;

    public class_1320(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    /**
     * Always clamps; in Minecraft only clamped attributes do.
     */
    public double clamp(double value) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return name;
    }
}
