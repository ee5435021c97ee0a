// Stand-in for Minecraft's EntityDimensions (net.minecraft.entity.EntityDimensions, intermediary class_4048).
package net.minecraft;

public record class_4048(float width, float height, boolean fixed) {
    public static class_4048 method_18384(float width, float height) {
        return new class_4048(width, height, false);
    }

    public class_4048 scaled(float scale) {
        return fixed || scale == 1 ? this : new class_4048(width * scale, height * scale, false);
    }
}
