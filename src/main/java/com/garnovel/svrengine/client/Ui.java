package com.garnovel.svrengine.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_490;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared widget-drawing helpers for the native GUIs. Widgets are registered per frame:
 * hover only needs the mouse position, and a click runs the topmost widget under the
 * cursor, so there is no need to thread hover state through the draw code.
 */
@Environment(EnvType.CLIENT)
final class Ui {
    static final int BG = 0xFF1E1F22, PANEL = 0xFF2B2D31, LINE = 0xFF4A4D55, GRID = 0xFF33353B;
    static final int TEXT = 0xFFE3E5E8, MUTED = 0xFF9AA0A8;
    static final int ACCENT = 0xFF6AA9FF, MARK = 0xFFF2B84B, DANGER = 0xFFE5534B, OK = 0xFF6BC46D;

    static final int BUTTON_H = 14;

    @Environment(EnvType.CLIENT) private record Area(int x, int y, int w, int h, Runnable action) {}

    private final List<Area> areas = new ArrayList<>();

    /**
     * Call once per frame before drawing, otherwise areas from earlier frames would still catch
     * clicks.
     */
    void begin() { areas.clear(); }

    void area(int x, int y, int w, int h, Runnable action) { areas.add(new Area(x, y, w, h, action)); }

    /** Runs the topmost widget under the cursor. Returns whether anything was hit. */
    boolean click(double mx, double my) {
        // Later registrations are drawn on top, so scanning backwards finds the topmost widget
        // first; only that one runs, even when areas overlap.
        for (int i = areas.size() - 1; i >= 0; i--) {
            Area a = areas.get(i);
            if (inside(mx, my, a.x, a.y, a.w, a.h)) {
                a.action.run();
                return true;
            }
        }
        return false;
    }

    static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The right and bottom edges are exclusive, so two widgets sharing an edge never both
        // claim the same pixel.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    static int buttonWidth(class_327 textRenderer, class_2561 label) {
        // Adds 6 pixels of padding on each side; a label 40 wide gives a 52-wide button.
        return textRenderer.method_27525(label) + 12;
    }

    /** Draws a button and registers it. Returns the width it used. */
    int button(class_332 context, class_327 textRenderer, int x, int y, class_2561 label,
            boolean primary, int mx, int my, Runnable action) {
        int w = buttonWidth(textRenderer, label);
        boolean hover = inside(mx, my, x, y, w, BUTTON_H);
        // A primary button keeps the accent fill whether or not it is hovered; only plain buttons
        // change on hover.
        context.method_25294(x, y, x + w, y + BUTTON_H, primary ? ACCENT : hover ? GRID : BG);
        context.method_49601(x, y, w, BUTTON_H, primary ? ACCENT : hover ? MUTED : LINE);
        // The offset matches the 6-pixel side padding from buttonWidth, and the text sits 3 pixels
        // down inside the 14-pixel height.
        context.method_51439(textRenderer, label, x + 6, y + 3, primary ? BG : TEXT, false);
        area(x, y, w, BUTTON_H, action);
        return w;
    }

    /** Draws a button that ends at {@code right} and registers it. Returns its left edge. */
    int buttonEndingAt(class_332 context, class_327 textRenderer, int right, int y, class_2561 label,
            boolean primary, int mx, int my, Runnable action) {
        // Uses the same width that button will compute, so the right edge lands exactly on right.
        int x = right - buttonWidth(textRenderer, label);
        button(context, textRenderer, x, y, label, primary, mx, my, action);
        return x;
    }

    static void panel(class_332 context, int x, int y, int w, int h) {
        context.method_25294(x, y, x + w, y + h, PANEL);
        context.method_49601(x, y, w, h, LINE);
    }

    /**
     * Draws an entity facing forward in a fixed stance, turned by {@code yawDegrees} and
     * clipped to the given box. The entity's rotation is saved and restored afterwards.
     */
    static void drawPlayer(class_332 context, int x1, int y1, int x2, int y2,
            int size, float yawDegrees, class_1309 player) {
        // The scissor must be popped at the end, or every later draw stays clipped to this box.
        context.method_44379(x1, y1, x2, y2);

        float savedBodyYaw = player.field_6283;
        float savedEntityYaw = player.method_36454();
        float savedPitch = player.method_36455();
        float savedHeadYaw = player.field_6241;
        float savedPrevHeadYaw = player.field_6259;
        // Every angle, including the previous head yaw, is set to the same value so the head does
        // not turn or blend away from the body while drawing.
        player.field_6283 = 180f;
        player.method_36456(180f);
        player.method_36457(0f);
        player.field_6241 = 180f;
        player.field_6259 = 180f;

        Quaternionf bodyRotation = new Quaternionf()
                .rotateZ((float) Math.PI)
                .rotateY((float) Math.toRadians(yawDegrees));
        float scale = player.method_55693();
        // Centres the model vertically on its own height, with a small extra lift that grows with
        // the entity's scale.
        float yOffset = player.method_17682() / 2f + 0.0625f * scale;
        // Dividing by scale keeps an entity of any scale at the same on-screen size.
        class_490.method_48472(context, (x1 + x2) / 2f, (y1 + y2) / 2f, size / scale,
                new Vector3f(0f, yOffset, 0f), bodyRotation, null, player);

        // Restores everything overwritten above so the live entity is unchanged after the preview.
        player.field_6283 = savedBodyYaw;
        player.method_36456(savedEntityYaw);
        player.method_36457(savedPitch);
        player.field_6241 = savedHeadYaw;
        player.field_6259 = savedPrevHeadYaw;

        context.method_44380();
    }
}
