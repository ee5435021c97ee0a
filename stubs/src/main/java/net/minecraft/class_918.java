// Stand-in for Minecraft's ItemRenderer (net.minecraft.client.render.item.ItemRenderer, intermediary class_918).
package net.minecraft;

public class class_918 {
    /** Plain: notes "item <id> <mode> turned <x y z>" (the matrices' rotation, XYZ degrees) into the vertex consumers. */
    public void method_23177(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded,
            class_4587 matrices, class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed) {
        if (stack == null || stack.method_7960()) return;
        org.joml.Vector3f r = matrices.peek().getEulerAnglesXYZ(new org.joml.Vector3f());
        vertexConsumers.note("item " + itemId(stack) + " " + mode + " turned " + Math.round(Math.toDegrees(r.x)) + " "
                + Math.round(Math.toDegrees(r.y)) + " " + Math.round(Math.toDegrees(r.z)));
    }

    static String itemId(class_1799 stack) { return stack == null ? "empty" : String.valueOf(stack); }
}
