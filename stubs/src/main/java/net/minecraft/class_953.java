// Stand-in for Minecraft's FlyingItemEntityRenderer (net.minecraft.client.render.entity.FlyingItemEntityRenderer, intermediary class_953).
package net.minecraft;

public class class_953<T extends class_1297> extends class_897<T> {
    public class_953(class_5617.class_5618 context) { super(context); }

    /** Plain: notes "flying item <id>" into the vertex consumers. */
    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_1799 stack = entity instanceof class_3857 t ? t.method_7495() : null;
        vertexConsumers.note("flying item " + class_918.itemId(stack));
    }
}
