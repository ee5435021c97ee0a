// Stand-in for Minecraft's EntityNavigation (net.minecraft.entity.ai.pathing.EntityNavigation, intermediary class_1408).
// No path finding: the mob walks in a straight line at its movement speed.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_243 destination;
    private double speed;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        destination = new class_243(x, y, z);
        this.speed = speed;
        // Always true here because no path is computed; Minecraft returns false when it finds no
        // path to the point.
        return true;
    }

    public boolean method_6335(class_1297 entity, double speed) {
        return method_6337(entity.method_23317(), entity.method_23318(), entity.method_23321(), speed);
    }

    public void method_6340() { destination = null; }
    public boolean method_6357() { return destination == null; }

    public void tick() {
        if (destination == null) return;
        double step = mob.getAttributeValue(class_5134.field_23719) * speed;
        double dx = destination.field_1352 - mob.method_23317(), dy = destination.field_1351 - mob.method_23318(),
                dz = destination.field_1350 - mob.method_23321();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist <= step || step <= 0) {
            if (step > 0) mob.setPosition(destination.field_1352, destination.field_1351, destination.field_1350);
            destination = null;
            return;
        }
        double f = step / dist;
        // The mob is moved by setting its position directly, not through its move control as in
        // Minecraft, so nothing slows or blocks it.
        mob.setPosition(mob.method_23317() + dx * f, mob.method_23318() + dy * f, mob.method_23321() + dz * f);
        if (dx * dx + dz * dz > 1e-6) {
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90;
            mob.method_36456(class_1333.turn(mob.method_36454(), yaw, 90));
            mob.field_6283 = mob.method_36454();
        }
    }
}
