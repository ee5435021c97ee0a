// Stand-in for Minecraft's ThrownItemEntity (net.minecraft.entity.projectile.thrown.ThrownItemEntity, intermediary class_3857),
// with the projectile parts of its parents: owner, velocity with drag and gravity, entity and ground collision.
package net.minecraft;

public abstract class class_3857 extends class_1297 {
    private class_1297 owner;
    private class_1799 item;

    protected class_3857(class_1299<? extends class_3857> type, class_1937 world) {
        super(type, world);
    }

    protected class_3857(class_1299<? extends class_3857> type, class_1309 owner, class_1937 world) {
        this(type, world);
        this.owner = owner;
        setPosition(owner.method_23317(), owner.getEyeY() - 0.1, owner.method_23321());
    }

    /**
     * Nothing is tracked here; the stack is a plain field, whereas Minecraft keeps it in tracked
     * data.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {}

    protected abstract class_1792 method_16942();

    public void method_16940(class_1799 stack) { item = stack; }

    public class_1799 method_7495() {
        return item == null ? new class_1799(method_16942()) : item;
    }

    public class_1297 method_24921() { return owner; }

    @Override
    protected double method_7490() { return 0.03; }

    /** Aims along (x, y, z) at the given speed, with a random spread. */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        class_243 v = new class_243(x, y, z).method_1029();
        class_5819 r = method_59922();
        v = v.method_1031(r.method_43059() * 0.0075 * divergence, r.method_43059() * 0.0075 * divergence,
                r.method_43059() * 0.0075 * divergence).method_1021(speed);
        setVelocity(v);
        double flat = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        method_36456((float) Math.toDegrees(Math.atan2(v.field_1352, v.field_1350)));
        method_36457((float) Math.toDegrees(Math.atan2(v.field_1351, flat)));
    }

    protected boolean method_26958(class_1297 entity) {
        return entity.method_5805() && entity != owner;
    }

    protected void method_7488(class_239 hit) {}

    @Override
    public void method_5773() {
        super.method_5773();
        // Client copies only follow the server's projectile.
        if (method_37908().field_9236) return;
        class_243 v = getVelocity();
        class_243 from = method_19538(), to = from.method_1019(v);
        class_239 hit = collide(from, to);
        if (hit != null) {
            method_7488(hit);
            if (method_31481()) return;
        }
        setPosition(to.field_1352, to.field_1351, to.field_1350);
        // Drag is always 0.99 here; Minecraft uses 0.8 while the projectile is in water.
        setVelocity(v.method_1021(0.99).method_1031(0, -method_7490(), 0));
    }

    /** The first living entity box the step crosses (boxes grown by 0.3), or the ground. */
    private class_239 collide(class_243 from, class_243 to) {
        double best = 2;
        class_1297 struck = null;
        double minX = Math.min(from.field_1352, to.field_1352), maxX = Math.max(from.field_1352, to.field_1352);
        double minY = Math.min(from.field_1351, to.field_1351), maxY = Math.max(from.field_1351, to.field_1351);
        double minZ = Math.min(from.field_1350, to.field_1350), maxZ = Math.max(from.field_1350, to.field_1350);
        class_238 sweep = new class_238(minX, minY, minZ, maxX, maxY, maxZ).method_1014(1);
        for (class_1309 e : method_37908().method_8390(class_1309.class, sweep, this::method_26958)) {
            double t = enter(e.getBoundingBox().method_1014(0.3), from, to);
            if (t < best) {
                best = t;
                struck = e;
            }
        }
        // A flat ground height stands in for Minecraft's block raycast.
        double ground = to.field_1351 <= class_1937.GROUND && from.field_1351 != to.field_1351
                ? Math.max(0, (from.field_1351 - class_1937.GROUND) / (from.field_1351 - to.field_1351)) : 2;
        if (struck == null && ground > 1) return null;
        double t = Math.min(best, ground);
        class_243 at = from.method_1019(to.method_1020(from).method_1021(t));
        return struck != null && best <= ground ? new class_3966(struck, at) : new class_239(at);
    }

    /** Fraction along from->to where the segment enters the box, or 2 when it misses. */
    private static double enter(class_238 b, class_243 from, class_243 to) {
        double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
        double[] p = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - p[0], to.field_1351 - p[1], to.field_1350 - p[2]};
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-9) {
                if (p[i] < lo[i] || p[i] > hi[i]) return 2;
                continue;
            }
            double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return 2;
        }
        return tMin;
    }

    /**
     * Saves nothing, unlike Minecraft, which writes the item stack.
     */
    @Override
    protected void method_5652(class_2487 nbt) {}

    /**
     * Reads nothing; Minecraft restores the item stack.
     */
    @Override
    protected void method_5749(class_2487 nbt) {}

    @Override
    public void syncTo(class_1297 copy) {
        super.syncTo(copy);
        if (copy instanceof class_3857 c) {
            c.item = item;
            c.owner = owner == null ? null : copy.method_37908().method_8469(owner.method_5628());
        }
    }
}
