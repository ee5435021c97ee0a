// Stand-in for Minecraft's World (net.minecraft.world.World, intermediary class_1937): a flat, block-free world holding entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1922 {
    /** The ground is the plane y = GROUND. */
    public static final double GROUND = 0;

    public final boolean field_9236;
    protected final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    protected long time;

    protected class_1937(boolean isClient) {
        field_9236 = isClient;
    }

    public List<class_1297> getEntities() {
        return new ArrayList<>(entities.values());
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    /** Adds the entity (replacing any entity with the same id). */
    public boolean method_8649(class_1297 entity) {
        entity.setWorld(this);
        // Minecraft's server world refuses an entity whose UUID is already present and returns
        // false; this stub replaces any entity with the same numeric id and returns true.
        entities.put(entity.method_5628(), entity);
        return true;
    }

    public void addEntity(class_1297 entity) {
        method_8649(entity);
    }

    public void removeEntity(int id) {
        class_1297 e = entities.remove(id);
        if (e != null && !e.method_31481()) e.method_31472();
    }

    public void method_8421(class_1297 entity, byte status) {}

    public long method_8510() { return time; }
    public void setTime(long time) { this.time = time; }

    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {}

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category,
                            float volume, float pitch, boolean useDistance) {}

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (type.isInstance(e) && !e.method_31481() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (predicate == null || predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public class_5455 method_30349() {
        return class_5455.get();
    }

    /** Ticks every entity once (age++, tick()), then drops removed ones. */
    protected void tickEntities() {
        for (class_1297 e : getEntities()) {
            if (e.method_31481()) continue;
            e.field_6012++;
            e.method_5773();
        }
        // Dead living entities other than players are dropped on the same tick, whereas Minecraft
        // keeps a dying mob for its death animation before removing it.
        entities.values().removeIf(e -> e.method_31481() || e instanceof class_1309 l && !l.method_5805() && !(e instanceof class_1657));
    }
}
