// Stand-in for Minecraft's EntityRendererFactory (net.minecraft.client.render.entity.EntityRendererFactory, intermediary class_5617).
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** Stand-in for EntityRendererFactory.Context. */
    class class_5618 {
        private final class_898 dispatcher;
        private final class_918 itemRenderer;
        private final class_327 textRenderer;

        public class_5618(class_898 dispatcher, class_918 itemRenderer, class_327 textRenderer) {
            this.dispatcher = dispatcher;
            this.itemRenderer = itemRenderer;
            this.textRenderer = textRenderer;
        }

        public class_898 getRenderDispatcher() { return dispatcher; }
        public class_918 getItemRenderer() { return itemRenderer; }
        public class_327 getTextRenderer() { return textRenderer; }
    }
}
