// Stand-in for Minecraft's LookControl (net.minecraft.entity.ai.control.LookControl, intermediary class_1333).
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;
    private boolean active;
    private double x, y, z;
    private float maxYaw, maxPitch;

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        lookAt(entity.method_23317(), entity.getEyeY(), entity.method_23321(), maxYawChange, maxPitchChange);
    }

    public void lookAt(double x, double y, double z, float maxYawChange, float maxPitchChange) {
        this.x = x;
        this.y = y;
        this.z = z;
        maxYaw = maxYawChange;
        maxPitch = maxPitchChange;
        active = true;
    }

    public boolean isActive() { return active; }

    /** Turns head (and body while standing) toward the look point, at most the given degrees per tick. */
    public void tick() {
        // While no look point is set, the head keeps its angle here; Minecraft turns it back
        // toward the body and limits how far it may turn from the body.
        if (!active) return;
        active = false;
        double dx = x - mob.method_23317(), dy = y - mob.getEyeY(), dz = z - mob.method_23321();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat < 1e-5 && Math.abs(dy) < 1e-5) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, flat));
        mob.field_6241 = turn(mob.field_6241, yaw, maxYaw);
        mob.method_36457(turn(mob.method_36455(), pitch, maxPitch));
        if (mob.method_5942().method_6357()) {
            mob.method_36456(mob.field_6241);
            mob.field_6283 = mob.field_6241;
        }
    }

    static float turn(float from, float to, float max) {
        float d = ((to - from) % 360 + 540) % 360 - 180;
        return from + Math.max(-max, Math.min(max, d));
    }
}
