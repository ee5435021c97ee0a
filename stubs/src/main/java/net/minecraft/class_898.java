// Stand-in for Minecraft's EntityRenderDispatcher (net.minecraft.client.render.entity.EntityRenderDispatcher, intermediary class_898).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_898 {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new HashMap<>();
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private final class_5617.class_5618 context;
    private boolean renderHitboxes;

    class_898() {
        this.context = new class_5617.class_5618(this);
    }

    /** Fabric's EntityRendererRegistry hands its registrations on to this. */
    public static <E extends class_1297> void register(class_1299<? extends E> type, class_5617<E> factory) {
        FACTORIES.put(type, factory);
    }

    public void method_3955(boolean value) { renderHitboxes = value; }

    public boolean method_3958() { return renderHitboxes; }

    /** The renderer for the entity's type, made on first use from its registered factory (null when none). */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<T> renderer(T entity) {
        class_1299<?> type = entity.getType();
        class_5617<?> factory = FACTORIES.get(type);
        if (factory == null) return null;
        return (class_897<T>) renderers.computeIfAbsent(type, t -> factory.create(context));
    }

    /** Runs the entity's renderer; renderers note what they drew into out. Returns false when no renderer is registered. */
    public <T extends class_1297> boolean render(T entity, float tickDelta, class_4587 matrices, class_4597 out) {
        class_897<T> r = renderer(entity);
        if (r == null) return false;
        // Light is always full-bright and yaw the current one; Minecraft computes both per frame.
        r.method_3936(entity, entity.method_36454(), tickDelta, matrices, out, 0xF000F0);
        return true;
    }
}
