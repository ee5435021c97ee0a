// Stand-in for Minecraft's VertexConsumerProvider (net.minecraft.client.render.VertexConsumerProvider, intermediary class_4597).
package net.minecraft;

/** No vertices here: plain renderers leave a readable note of what they drew. */
public interface class_4597 {
    default void note(String what) {}
}
