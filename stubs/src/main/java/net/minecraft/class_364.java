// Stand-in for Minecraft's Element (net.minecraft.client.gui.Element, intermediary class_364).
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }
    default boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) { return false; }
    default boolean method_25406(double mouseX, double mouseY, int button) { return false; }
    default boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }
    default boolean method_25404(int key, int scanCode, int modifiers) { return false; }
    default boolean charTyped(char chr, int modifiers) { return false; }
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }
    default void setFocused(boolean focused) {}
    /** Drawable part: children draw themselves after the screen's background. */
    default void render(class_332 context, int mouseX, int mouseY, float delta) {}
}
