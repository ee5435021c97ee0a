// Stand-in for Minecraft's Camera (net.minecraft.client.render.Camera, intermediary class_4184).
package net.minecraft;

public class class_4184 {
    private float yaw, pitch;

    /** Update: takes its rotation from the focused entity (a rear view turns it around). */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        // Sets rotation only; position, area and tickDelta go unused here.
        if (focusedEntity == null) return;
        float y = focusedEntity.method_36454(), p = focusedEntity.method_36455();
        if (thirdPerson && inverseView) method_19325(y + 180f, -p);
        else method_19325(y, p);
    }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float method_19329() { return pitch; }

    public float method_19330() { return yaw; }
}
