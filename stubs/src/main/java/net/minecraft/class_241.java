// Stand-in for Minecraft's Vec2f (net.minecraft.util.math.Vec2f, intermediary class_241): pitch (x), yaw (y).
package net.minecraft;

public class class_241 {
    public final float x;
    public final float field_1342;

    public class_241(float x, float y) {
        this.x = x;
        this.field_1342 = y;
    }

    @Override public String toString() { return "(" + x + ", " + field_1342 + ")"; }
}
