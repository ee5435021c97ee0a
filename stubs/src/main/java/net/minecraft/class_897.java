// Stand-in for Minecraft's EntityRenderer (net.minecraft.client.render.entity.EntityRenderer, intermediary class_897).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 dispatcher;

    protected class_897(class_5617.class_5618 context) { this.dispatcher = context.getRenderDispatcher(); }

    /** Plain: the base renderer draws nothing. */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {}
}
