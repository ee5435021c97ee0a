// Stand-in for Minecraft's Random (net.minecraft.util.math.random.Random, intermediary class_5819).
package net.minecraft;

public class class_5819 {
    private final java.util.Random random;

    private class_5819(java.util.Random random) {
        this.random = random;
    }

    /**
     * No check against multi-thread use, unlike Minecraft's.
     */
    public static class_5819 create() { return new class_5819(new java.util.Random()); }

    public int method_43048(int bound) { return random.nextInt(bound); }
    public double method_43058() { return random.nextDouble(); }
    public double method_43059() { return random.nextGaussian(); }
}
