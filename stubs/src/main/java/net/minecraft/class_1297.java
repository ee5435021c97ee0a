// Stand-in for Minecraft's Entity (net.minecraft.entity.Entity, intermediary class_1297).
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final class_8109 DAMAGE_SOURCES = new class_8109();

    private int id = IDS.incrementAndGet();
    private final class_1299<?> type;
    private class_1937 world;
    public final class_2945 field_6011;
    public int field_6012;
    protected double x, y, z;
    protected float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    protected class_4048 dimensions;
    private boolean removed;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private class_2561 customName;
    private final class_5819 random = class_5819.create();

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = type.dimensions;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        field_6011 = builder.build();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);

    public void method_5674(class_2940<?> data) {}

    public int method_5628() { return id; }
    public void setId(int id) { this.id = id; }
    public class_1299<?> getType() { return type; }
    public class_1937 method_37908() { return world; }
    public void setWorld(class_1937 world) { this.world = world; }
    public class_5819 method_59922() { return random; }
    public class_8109 method_48923() { return DAMAGE_SOURCES; }

    /**
     * The tick is empty in this stub; Minecraft's base entity tick runs the shared per-tick entity
     * update.
     */
    public void method_5773() {}

    // --- position and rotation ---
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public double method_23323(double heightScale) { return y + method_17682() * heightScale; }
    /**
     * Eye height is always 0.85 of the current height here; in Minecraft each entity type and pose
     * can set its own eye height.
     */
    public double getEyeY() { return y + method_17682() * 0.85; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public void setPosition(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = Math.max(-90, Math.min(90, pitch)); }
    public float method_43078() { return 0; }
    public void method_5636(float bodyYaw) {}
    public float getHeadYaw() { return 0; }
    public void method_5847(float headYaw) {}
    public class_243 method_5720() {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    public class_243 getVelocity() { return velocity; }
    public void setVelocity(class_243 velocity) { this.velocity = velocity; }
    protected double method_7490() { return 0; }

    public double method_5707(class_243 pos) {
        double dx = x - pos.field_1352, dy = y - pos.field_1351, dz = z - pos.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }
    public double method_5858(class_1297 other) { return method_5707(other.method_19538()); }
    public float method_5739(class_1297 other) { return (float) Math.sqrt(method_5858(other)); }

    protected class_4048 computeDimensions() { return type.dimensions; }
    public void method_18382() { dimensions = computeDimensions(); }
    public float method_17682() { return dimensions.height(); }
    public float getWidth() { return dimensions.width(); }
    public class_238 getBoundingBox() {
        double w = dimensions.width() / 2;
        return new class_238(x - w, y, z - w, x + w, y + dimensions.height(), z + w);
    }

    // --- life ---
    public boolean method_5643(class_1282 source, float amount) { return false; }
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }
    public void method_31472() { removed = true; }
    public void method_5711(byte status) {}

    // --- names, tags, permissions ---
    public class_2561 method_5477() { return customName != null ? customName : class_2561.method_43470(type.name); }
    public void method_5665(class_2561 name) { customName = name; }
    public Set<String> getCommandTags() { return commandTags; }
    public boolean method_5780(String tag) { return commandTags.add(tag); }
    public boolean method_5738(String tag) { return commandTags.remove(tag); }
    public boolean method_5687(int level) { return false; }

    // --- NBT ---
    protected abstract void method_5652(class_2487 nbt);
    protected abstract void method_5749(class_2487 nbt);

    /**
     * Position, rotation and tags go into flat keys and a comma-joined string, and velocity is not
     * saved; Minecraft writes Pos, Rotation and Tags lists and Motion.
     */
    public class_2487 writeNbt(class_2487 nbt) {
        nbt.putDouble("X", x); nbt.putDouble("Y", y); nbt.putDouble("Z", z);
        nbt.method_10548("Yaw", yaw); nbt.method_10548("Pitch", pitch);
        nbt.method_10582("Tags", String.join(",", commandTags));
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        method_5652(nbt);
        return nbt;
    }

    public void readNbt(class_2487 nbt) {
        method_5808(nbt.getDouble("X"), nbt.getDouble("Y"), nbt.getDouble("Z"),
                nbt.method_10583("Yaw"), nbt.method_10583("Pitch"));
        commandTags.clear();
        for (String t : nbt.method_10558("Tags").split(",")) if (!t.isEmpty()) commandTags.add(t);
        if (nbt.contains("CustomName")) customName = class_2561.method_43470(nbt.method_10558("CustomName"));
        method_5749(nbt);
    }

    /** Client copy: the server entity pushes its visible state into its copy each tick. */
    public void syncTo(class_1297 copy) {
        copy.setPosition(x, y, z);
        copy.yaw = yaw;
        copy.pitch = pitch;
        copy.velocity = velocity;
        copy.customName = customName;
        field_6011.copyTo(copy.field_6011);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id;
    }
}
