// Stand-in for Minecraft's TextRenderer (net.minecraft.client.font.TextRenderer, intermediary class_327).
package net.minecraft;

/** Fixed-width font: every char is 6 px wide, lines are 9 px high. */
public class class_327 {
    public static final int GLYPH_WIDTH = 6;

    public int method_27525(class_5348 text) { return getWidth(str(text)); }

    public int getWidth(String s) { return s == null ? 0 : s.length() * GLYPH_WIDTH; }

    public String method_27523(String s, int width) {
        int n = Math.max(0, Math.min(s.length(), width / GLYPH_WIDTH));
        return s.substring(0, n);
    }

    static String str(class_5348 text) {
        return text instanceof class_2561 t ? t.getString() : String.valueOf(text);
    }
}
