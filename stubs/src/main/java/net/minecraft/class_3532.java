// Stand-in for Minecraft's MathHelper (net.minecraft.util.math.MathHelper, intermediary class_3532).
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /**
     * Exact Math.sin here; Minecraft reads these from a lookup table.
     */
    public static float method_15374(float radians) { return (float) Math.sin(radians); }
    public static float method_15362(float radians) { return (float) Math.cos(radians); }
}
