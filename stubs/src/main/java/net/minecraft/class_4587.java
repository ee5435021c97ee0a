// Stand-in for Minecraft's MatrixStack (net.minecraft.client.util.math.MatrixStack, intermediary class_4587).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    /**
     * Holds bare position matrices; Minecraft's entries also carry a normal matrix.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new Matrix4f()); }

    public void method_22903() { stack.push(new Matrix4f(stack.peek())); }

    public void method_22909() {
        if (stack.size() <= 1) throw new IllegalStateException("MatrixStack: pop without push");
        stack.pop();
    }

    public void method_46416(float x, float y, float z) { stack.peek().translate(x, y, z); }

    public void method_22907(Quaternionf rotation) { stack.peek().rotate(rotation); }

    public Matrix4f peek() { return stack.peek(); }

}
