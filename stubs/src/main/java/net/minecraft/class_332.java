// Stand-in for Minecraft's DrawContext (net.minecraft.client.gui.DrawContext, intermediary class_332).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

/** Draws nothing: keeps a record of every draw call so the Host can print what a frame showed. */
public class class_332 implements class_4597 {
    /** One draw call. text is null for fills, borders and scissor changes. */
    public record Op(String kind, int x, int y, int x2, int y2, int color, String text, boolean visible) {
        @Override public String toString() {
            return text != null ? "(" + x + "," + y + ") " + text
                    : kind + " " + x + " " + y + " " + x2 + " " + y2 + (color == 0 ? "" : " " + hex(color));
        }
    }

    private final List<Op> ops = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final class_4587 matrices = new class_4587();
    private int anchorX, anchorY;

    public class_4587 method_51448() { return matrices; }

    public int method_51433(class_327 tr, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored. The game also draws a darker copy one pixel down and right.
        addText("text", x, y, color, text);
        return x + tr.getWidth(text);
    }

    public int method_51439(class_327 tr, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(tr, text == null ? "" : text.getString(), x, y, color, shadow);
    }

    public void method_51440(class_327 tr, class_5348 text, int x, int y, int width, int color) {
        int max = Math.max(1, width / class_327.GLYPH_WIDTH);
        int row = 0;
        for (String para : class_327.str(text).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > max) {
                    if (!line.isEmpty()) { addText("text", x, y + 9 * row++, color, line.toString()); line.setLength(0); }
                    addText("text", x, y + 9 * row++, color, word.substring(0, max));
                    word = word.substring(max);
                }
                if (!line.isEmpty() && line.length() + 1 + word.length() > max) {
                    addText("text", x, y + 9 * row++, color, line.toString());
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            addText("text", x, y + 9 * row++, color, line.toString());
        }
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Vector3f a = at(x1, y1), b = at(x2, y2);
        // Corners are kept in the order given. The game's fill swaps them, so either order covers
        // the same box.
        ops.add(new Op("fill", (int) a.x, (int) a.y, (int) b.x, (int) b.y, color, null, true));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        Vector3f a = at(x, y);
        // The game draws a border as four one-pixel fills. Here it is a single record.
        ops.add(new Op("border", (int) a.x, (int) a.y, (int) a.x + width, (int) a.y + height, color, null, true));
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] r = {x1, y1, x2, y2};
        int[] top = scissors.peek();
        if (top != null) r = new int[]{Math.max(x1, top[0]), Math.max(y1, top[1]), Math.min(x2, top[2]), Math.min(y2, top[3])};
        scissors.push(r);
        ops.add(new Op("scissor", r[0], r[1], r[2], r[3], 0, null, true));
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("DrawContext: disableScissor without enableScissor");
        scissors.pop();
        ops.add(new Op("scissor-end", 0, 0, 0, 0, 0, null, true));
    }

    /** Records an entity drawn in a GUI (InventoryScreen.drawEntity); renderer notes land at its spot. */
    public void drawEntityMark(int x, int y, String what) {
        anchorX = x;
        anchorY = y;
        addText("entity", x, y, 0, "[entity " + what + "]");
    }

    @Override public void note(String what) { addText("note", anchorX, anchorY, 0, "[" + what + "]"); }

    private Vector3f at(float x, float y) { return matrices.peek().transformPosition(x, y, 0, new Vector3f()); }

    private void addText(String kind, int x, int y, int color, String text) {
        Vector3f p = kind.equals("text") ? at(x, y) : new Vector3f(x, y, 0);
        int px = Math.round(p.x), py = Math.round(p.y);
        int w = Math.max(1, text.length() * class_327.GLYPH_WIDTH);
        int[] s = scissors.peek();
        // Only records made through addText are tested against the scissor. Fills and borders stay
        // visible even outside it, while the game clips every draw.
        boolean visible = s == null || (px < s[2] && px + w > s[0] && py < s[3] && py + 9 > s[1]);
        String shown = kind.equals("text") ? hex(color) + " " + text : text;
        ops.add(new Op(kind, px, py, px + w, py + 9, color, shown, visible));
    }

    static String hex(int color) { return String.format("#%06X", color & 0xFFFFFF); }

    /** The visible texts, entities and renderer notes, top to bottom then left to right: "(x,y) #RRGGBB text". */
    public List<String> lines() {
        return ops.stream().filter(o -> o.text() != null && o.visible())
                .sorted(Comparator.comparingInt(Op::y).thenComparingInt(Op::x))
                .map(Op::toString).toList();
    }
}
