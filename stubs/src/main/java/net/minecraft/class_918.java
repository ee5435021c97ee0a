// Stand-in for Minecraft's ItemRenderer (net.minecraft.client.render.item.ItemRenderer, intermediary class_918).
package net.minecraft;

public class class_918 {
    /** Plain: notes "item <id> <mode>" into the vertex consumers. */
    public void method_23177(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded,
            class_4587 matrices, class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed) {
        if (stack == null || stack.method_7960()) return;
        vertexConsumers.note("item " + itemId(stack) + " " + mode);
    }

    static String itemId(class_1799 stack) { return stack == null ? "empty" : String.valueOf(stack); }
}
