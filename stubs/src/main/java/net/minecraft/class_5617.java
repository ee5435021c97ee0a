// Stand-in for Minecraft's EntityRendererFactory (net.minecraft.client.render.entity.EntityRendererFactory, intermediary class_5617).
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** Stand-in for EntityRendererFactory.Context. */
    class class_5618 {
        /**
         * Holds only the dispatcher, unlike Minecraft's fuller context.
         */
        private final class_898 dispatcher;

        public class_5618(class_898 dispatcher) {
            this.dispatcher = dispatcher;
        }

        public class_898 getRenderDispatcher() { return dispatcher; }
    }
}
