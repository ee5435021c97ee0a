// Stand-in for Minecraft's MinecraftClient (net.minecraft.client.MinecraftClient, intermediary class_310).
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 textRenderer = new class_327();
    private final class_1060 textures = new class_1060();
    private final class_918 itemRenderer = new class_918();
    private final class_898 dispatcher = new class_898();

    public static class_310 method_1551() { return INSTANCE; }

    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) old.method_25432();
        field_1755 = screen;
        // The size is always 480 by 270. The game uses the scaled window size, and turns a null
        // screen into a title or death screen.
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public class_1060 method_1531() { return textures; }
    public class_918 method_1480() { return itemRenderer; }
    public class_898 method_1561() { return dispatcher; }

}
