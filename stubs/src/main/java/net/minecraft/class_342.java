// Stand-in for Minecraft's TextFieldWidget (net.minecraft.client.gui.widget.TextFieldWidget, intermediary class_342).
package net.minecraft;

import java.util.function.Consumer;

public class class_342 implements class_364 {
    private final class_327 textRenderer;
    private int x, y, width, height;
    private String text = "";
    private int maxLength = 32;
    private int cursor, firstChar;
    private boolean focused;
    private int editableColor = 0xE0E0E0;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        // The message argument is dropped. The game keeps it as the widget's message.
        this.height = height;
    }

    public void method_1852(String s) {
        String next = s.length() > maxLength ? s.substring(0, maxLength) : s;
        boolean changed = !next.equals(text);
        text = next;
        cursor = text.length();
        firstChar = 0;
        // The listener runs only on a real change. The game's setText calls it even when the text
        // is the same.
        if (changed) onChanged();
    }

    public String method_1882() { return text; }

    public void method_1863(Consumer<String> listener) { changedListener = listener; }

    public void method_1868(int color) { editableColor = color; }

    /**
     * The shift flag is ignored because there is no selection here. In the game, shift extends the
     * selection to the start.
     */
    public void method_1870(boolean shiftKeyPressed) {
        cursor = 0;
        firstChar = 0;
    }

    public void method_1880(int length) {
        maxLength = length;
        if (text.length() > length) {
            text = text.substring(0, length);
            onChanged();
        }
    }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public void method_55444(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getCursor() { return cursor; }

    @Override public void setFocused(boolean focused) { this.focused = focused; }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (!isMouseOver(mx, my)) return false;
        int col = (int) ((mx - x - 4) / class_327.GLYPH_WIDTH);
        cursor = Math.max(0, Math.min(text.length(), firstChar + col));
        return true;
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (!focused) return false;
        // Only these six keys are handled. The game also supports shift selection, Ctrl word
        // jumps, select-all, copy, cut and paste, and none of these act here.
        switch (key) {
            case 259 -> { // BACKSPACE
                if (cursor > 0) edit(text.substring(0, cursor - 1) + text.substring(cursor), cursor - 1);
            }
            case 261 -> { // DELETE
                if (cursor < text.length()) edit(text.substring(0, cursor) + text.substring(cursor + 1), cursor);
            }
            case 263 -> cursor = Math.max(0, cursor - 1); // LEFT
            case 262 -> cursor = Math.min(text.length(), cursor + 1); // RIGHT
            case 268 -> cursor = 0; // HOME
            case 269 -> cursor = text.length(); // END
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (!focused || chr < 32 || chr == 127 || chr == '\u00a7') return false;
        if (text.length() < maxLength) edit(text.substring(0, cursor) + chr + text.substring(cursor), cursor + 1);
        return true;
    }

    private void edit(String next, int newCursor) {
        text = next;
        cursor = newCursor;
        onChanged();
    }

    private void onChanged() {
        if (changedListener != null) changedListener.accept(text);
    }

    /** Draws the visible part of the text (or the placeholder), tagged "[field]" ("[field*]" when focused). */
    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_49601(x, y, width, height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        int visible = Math.max(1, (width - 8) / class_327.GLYPH_WIDTH);
        if (cursor < firstChar) firstChar = cursor;
        if (cursor > firstChar + visible) firstChar = cursor - visible;
        firstChar = Math.max(0, Math.min(firstChar, text.length()));
        String tag = focused ? "[field*] " : "[field] ";
        int ty = y + (height - 8) / 2;
        if (text.isEmpty() && placeholder != null) {
            context.method_51433(textRenderer, tag + "(" + placeholder.getString() + ")", x + 4, ty, editableColor, true);
        } else {
            String shown = textRenderer.method_27523(text.substring(firstChar), width - 8);
            context.method_51433(textRenderer, tag + shown, x + 4, ty, editableColor, true);
        }
    }
}
