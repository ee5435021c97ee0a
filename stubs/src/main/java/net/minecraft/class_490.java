// Stand-in for Minecraft's InventoryScreen (net.minecraft.client.gui.screen.ingame.InventoryScreen, intermediary class_490).
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_490 {
    private class_490() {}

    /** Records "[entity <name> size=<n>]" at (x,y) and runs the entity's registered renderer into the context. */
    public static void method_48472(class_332 context, float x, float y, float size, Vector3f translation,
            Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
        // Translation and both rotations are ignored here.
        class_898 dispatcher = class_310.method_1551().method_1561();
        context.drawEntityMark(Math.round(x), Math.round(y), entity.method_5477().getString()
                + " size=" + Math.round(size) + (dispatcher.method_3958() ? " hitbox" : ""));
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 50f);
        dispatcher.render(entity, 1f, context.method_51448(), context);
        context.method_51448().method_22909();
    }
}
