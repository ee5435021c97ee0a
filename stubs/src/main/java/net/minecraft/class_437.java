// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screen.Screen, intermediary class_437).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 implements class_364 {
    /** Host: set while a CTRL+ key is delivered. */
    public static boolean controlDown;

    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789, field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** Called by MinecraftClient.setScreen: gives the screen its client and GUI size, then builds it. */
    public void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.textRenderer;
        field_22789 = width;
        field_22790 = height;
        method_25395(null);
        method_37067();
        method_25426();
    }

    protected void method_25426() {}

    public void method_25393() {}

    public void method_25432() {}

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }

    /**
     * Reads the flag the host sets; Minecraft checks whether either Control key is held (Command
     * on macOS).
     */
    public static boolean method_25441() { return controlDown; }

    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_37067() {
        children.clear();
        method_25395(null);
    }

    protected void method_48265(class_364 element) { method_25395(element); }

    public class_364 method_25399() { return focused; }

    public void method_25395(class_364 element) {
        if (focused == element) return;
        if (focused != null) focused.setFocused(false);
        focused = element;
        if (element != null) element.setFocused(true);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // One flat fill whether or not a world is loaded; Minecraft draws different in-game and
        // menu backgrounds.
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_364 child : List.copyOf(children)) child.render(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(mx, my, button)) {
                method_25395(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        dragging = false;
        // Tries each hovered child in turn; Minecraft offers the release only to the first hovered
        // child.
        for (class_364 child : List.copyOf(children))
            if (child.isMouseOver(mx, my) && child.method_25406(mx, my, button)) return true;
        return false;
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // Minecraft likewise scrolls only the first hovered child.
        for (class_364 child : List.copyOf(children))
            if (child.isMouseOver(mx, my) && child.method_25401(mx, my, horizontal, vertical)) return true;
        return false;
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (key == 256) { // ESCAPE
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(key, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        return focused != null && focused.charTyped(chr, modifiers);
    }
}
