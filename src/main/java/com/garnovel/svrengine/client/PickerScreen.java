/*
 * Shows a sorted list of options under a search box, filtered by case-insensitive substring, and
 * hands the chosen string to a callback after returning to the parent screen. Each frame, the
 * render pass lays out the visible window of matches and registers a click area for every row
 * drawn. Enter takes the first match. With free set, Enter instead takes the typed text when it is
 * not exactly one of the options. Scrolling is only clamped during rendering.
 */
package com.garnovel.svrengine.client;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * A searchable single-choice list. Enter takes the first match, so typing a
 * few letters and pressing enter is the fast path; with {@code free}, Enter on
 * text that is not an option picks the text itself.
 */
@Environment(EnvType.CLIENT)
final class PickerScreen extends class_437 {
    private static final int ROW = 12;

    private final class_437 parent;
    private final List<String> options;
    private final boolean free;
    private final Consumer<String> onPick;
    private final Ui ui = new Ui();
    private class_342 search;
    private int scroll;

    PickerScreen(class_437 parent, class_2561 title, List<String> options, boolean free, Consumer<String> onPick) {
        super(title);
        this.parent = parent;
        // Sorted once here, so both the list and Enter see the options in order.
        this.options = options.stream().sorted().toList();
        this.free = free;
        this.onPick = onPick;
    }

    @Override
    protected void method_25426() {
        // Init also runs again when the window is resized, so the typed text is carried over into
        // the new search box.
        String typed = search == null ? "" : search.method_1882();
        search = new class_342(field_22793, field_22789 / 2 - 150, 30, 300, 16, class_2561.method_43473());
        search.method_1880(256);
        search.method_1852(typed);
        // Any edit jumps back to the top, where the first match is shown.
        search.method_1863(s -> scroll = 0);
        method_37063(search);
        method_48265(search);
    }

    private List<String> matches() {
        // An empty query matches every option.
        String q = search.method_1882().toLowerCase(Locale.ROOT);
        return options.stream().filter(o -> o.toLowerCase(Locale.ROOT).contains(q)).toList();
    }

    @Override
    public void method_25420(class_332 c, int mx, int my, float delta) {
        ui.begin();
        c.method_25294(0, 0, field_22789, field_22790, Ui.BG);
        c.method_51439(field_22793, field_22785, field_22789 / 2 - 150, 16, Ui.TEXT, false);
        int x = field_22789 / 2 - 150;
        int y = 52;
        int w = 300;
        int h = field_22790 - y - 26;
        Ui.panel(c, x, y, w, h);
        List<String> list = matches();
        // For example, a 240-high window gives h = 162, and (162 - 4) / 12 gives 13 visible rows.
        int visible = (h - 4) / ROW;
        // Keeps scroll between zero and the start of the last full page. With fewer matches than
        // visible rows, size minus visible is negative and scroll becomes 0.
        scroll = Math.max(0, Math.min(scroll, list.size() - visible));
        c.method_44379(x, y, x + w, y + h);
        for (int i = 0; i < visible && scroll + i < list.size(); ++i) {
            String value = list.get(scroll + i);
            int ry = y + 2 + i * ROW;
            boolean hover = Ui.inside(mx, my, x, ry, w, ROW);
            if (hover) {
                c.method_25294(x + 1, ry, x + w - 1, ry + ROW, Ui.GRID);
            }
            c.method_51433(field_22793, value, x + 6, ry + 2,
                    (i == 0 && scroll == 0) ? Ui.ACCENT : Ui.TEXT, false);
            ui.area(x, ry, w, ROW, () -> pick(value));
        }
        c.method_44380();
        class_2561 hint = class_2561.method_43469(
                free ? "svrengine.picker.hint_free" : "svrengine.picker.hint", list.size());
        c.method_51439(field_22793, hint, x, field_22790 - 18, Ui.MUTED, false);
    }

    private void pick(String value) {
        // The parent is restored before the callback runs, so a callback that opens another screen
        // is not undone by this one.
        field_22787.method_1507(parent);
        onPick.accept(value);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        return super.method_25402(mx, my, button) || ui.click(mx, my);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        // Three rows per notch. The result may go out of range until the next render clamps it.
        scroll -= (int) Math.signum(v) * 3;
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Main Enter and keypad Enter.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            List<String> list = matches();
            String typed = search.method_1882().trim();
            // The check is exact and case-sensitive. With free, typing "fire" while "fireball" is
            // an option picks "fire" itself, while typing "fireball" picks the option.
            if (free && !typed.isEmpty() && !list.contains(typed)) {
                pick(typed);
            } else if (!list.isEmpty()) {
                pick(list.get(0));
            }
            // Enter is consumed even when nothing matched and nothing was picked.
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent without calling onPick.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        // The game keeps running while the picker is open.
        return false;
    }
}
