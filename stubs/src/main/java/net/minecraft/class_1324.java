// Stand-in for Minecraft's EntityAttributeInstance (net.minecraft.entity.attribute.EntityAttributeInstance, intermediary class_1324).
package net.minecraft;

public class class_1324 {
    private final class_6880<class_1320> attribute;
    private double base;

    public class_1324(class_6880<class_1320> attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    public class_6880<class_1320> getAttribute() { return attribute; }
    public double getBaseValue() { return base; }
    public void method_6192(double value) { base = value; }
    /**
     * Only the clamped base; Minecraft also applies modifiers.
     */
    public double getValue() { return attribute.value().clamp(base); }
}
