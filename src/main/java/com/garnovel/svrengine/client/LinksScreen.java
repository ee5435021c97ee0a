/*
 * Edits a JSON object with two sections: one maps spell ids to skill ids and the other maps attack
 * animation ids to skill ids. Save sends the whole object to the server. The constructor makes
 * sure both sections exist. The render pass draws the rows sorted by key and registers click areas
 * that edit the object in place. Every edit sets the dirty flag, which onResult clears once a save
 * reports success. Choosing ids goes through PickerScreens that return to this screen.
 */
package com.garnovel.svrengine.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnovel.svrengine.EditPayloads;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5321;

/** Editor for the skill links of spells and attacks. */
@Environment(EnvType.CLIENT)
final class LinksScreen extends class_437 {
    /**
     * Height of the header bar. Rows are clipped from here down to one ROW above the bottom edge,
     * where the status line is drawn.
     */
    private static final int TOP = 22;
    private static final int ROW = 14;
    private static final String SPELLS = "spell_engine";
    private static final String ATTACKS = "better_combat";

    private final class_437 parent;
    private final JsonObject root;
    private final Ui ui = new Ui();
    private int scroll;
    /**
     * Marks unsaved edits; while set, the title gets a trailing "*" in the marker colour.
     */
    private boolean dirty;
    private class_2561 status = class_2561.method_43473();
    private int statusColor = Ui.MUTED;

    LinksScreen(class_437 parent, String json) {
        super(class_2561.method_43471("svrengine.links.title"));
        this.parent = parent;
        JsonObject parsed;
        // Text that fails to parse, or parses to something other than an object, gives an empty
        // object instead of stopping the screen from opening.
        try {
            parsed = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            parsed = new JsonObject();
        }
        this.root = parsed;
        // Both sections must be objects, because section() and the render loop read them with
        // getAsJsonObject.
        for (String s : List.of(SPELLS, ATTACKS)) {
            if (!root.has(s) || !root.get(s).isJsonObject()) {
                root.add(s, new JsonObject());
            }
        }
    }

    /** Shows the result of a save. */
    void onResult(boolean ok, class_2561 message) {
        // A failed save leaves dirty set, so the marker stays until a save succeeds.
        if (ok) {
            dirty = false;
        }
        status = message;
        statusColor = ok ? Ui.OK : Ui.DANGER;
    }

    private JsonObject section(String name) {
        return root.getAsJsonObject(name);
    }

    /**
     * Attack links are stored as bare strings and spell links as objects. An object without a
     * "skill" shows as "?".
     */
    private static String skillOf(JsonElement v) {
        return v.isJsonPrimitive() ? v.getAsString()
                : v.getAsJsonObject().has("skill") ? v.getAsJsonObject().get("skill").getAsString() : "?";
    }

    /**
     * Bare strings and objects without a phase count as "release".
     */
    private static String phaseOf(JsonElement v) {
        return v.isJsonObject() && v.getAsJsonObject().has("phase") ? v.getAsJsonObject().get("phase").getAsString() : "release";
    }

    private void setSkill(String section, String key, String skill) {
        JsonElement old = section(section).get(key);
        // When only the skill changes, a spell link keeps its existing phase, and a new spell link
        // starts at "release". Attack links are written as plain strings.
        if (section.equals(SPELLS)) {
            JsonObject o = new JsonObject();
            o.addProperty("skill", skill);
            o.addProperty("phase", old == null ? "release" : phaseOf(old));
            section(section).add(key, o);
        } else {
            section(section).addProperty(key, skill);
        }
        dirty = true;
    }

    /**
     * The skill picker offers the ids of the synced skill definitions.
     */
    private List<String> skills() {
        List<String> out = new ArrayList<>();
        Synced.SKILLS.json().keySet().forEach(id -> out.add(id.toString()));
        return out;
    }

    private List<String> spells() {
        List<String> out = new ArrayList<>();
        // Without a loaded world there is no registry to read, so the spell picker gets an empty
        // list.
        if (field_22787.field_1687 == null) {
            return out;
        }
        class_5321<class_2378<Object>> key = class_5321.method_29180(class_2960.method_60656("spell"));
        field_22787.field_1687.method_30349().method_33310(key)
                .ifPresent(r -> r.method_10235().forEach(id -> out.add(id.toString())));
        return out;
    }

    private List<String> attacks() {
        List<String> out = new ArrayList<>();
        PlayerAnimationRegistry.getAnimations().keySet().forEach(id -> out.add(id.toString()));
        return out;
    }

    private void add(String section) {
        boolean spell = section.equals(SPELLS);
        class_2561 what = spell ? class_2561.method_43471("svrengine.links.pick_spell")
                : class_2561.method_43471("svrengine.links.pick_attack");
        // Opens two pickers in a row. The first chooses the spell or attack key, and its callback
        // opens the skill picker. This works because PickerScreen returns to its parent before
        // calling back, so the second picker replaces this screen. After the skill is picked, it
        // returns here with setSkill applied.
        field_22787.method_1507(new PickerScreen(this, what, spell ? spells() : attacks(), false,
                key -> field_22787.method_1507(new PickerScreen(this,
                        class_2561.method_43471("svrengine.links.pick_skill"), skills(), false,
                        skill -> setSkill(section, key, skill)))));
    }

    @Override
    public void method_25420(class_332 c, int mx, int my, float delta) {
        ui.begin();
        c.method_25294(0, 0, field_22789, field_22790, Ui.BG);
        c.method_25294(0, 0, field_22789, TOP - 2, Ui.PANEL);
        c.method_25294(0, TOP - 2, field_22789, TOP - 1, Ui.LINE);
        c.method_51439(field_22793, field_22785.method_27661().method_27693(dirty ? "  *" : ""), 6, 6,
                dirty ? Ui.MARK : Ui.TEXT, false);
        int x = field_22789 - 4;
        // Save serializes the whole root, including entries that were not touched. The value
        // returned here, less a 4-pixel gap, is where the Back button ends.
        x = ui.buttonEndingAt(c, field_22793, x, 3, class_2561.method_43471("svrengine.editor.save"), true, mx, my,
                () -> ClientPlayNetworking.send(new EditPayloads.SaveLinks(SkillEditorScreen.GSON.toJson(root)))) - 4;
        ui.buttonEndingAt(c, field_22793, x, 3, class_2561.method_43471("svrengine.links.back"), false, mx, my, this::method_25419);

        // The content column is at most 560 wide and centred; for example, a 400-wide window gives
        // w = 388 and left = 6.
        int w = Math.min(560, field_22789 - 12);
        int left = (field_22789 - w) / 2;
        int y = TOP + 6 - scroll;
        // Clips drawing to the band between the header and the status line while the scrolled rows
        // are drawn.
        c.method_44379(0, TOP, field_22789, field_22790 - ROW);
        for (String section : List.of(SPELLS, ATTACKS)) {
            c.method_51439(field_22793, class_2561.method_43471("svrengine.links." + section), left, y + 3, Ui.TEXT, false);
            // Controls are registered only when their row lies fully inside the clipped band, so a
            // row scrolled under the header or status line cannot be clicked.
            if (shown(y, ROW)) {
                ui.button(c, field_22793, left + w - Ui.buttonWidth(field_22793, class_2561.method_43471("svrengine.links.add")), y,
                        class_2561.method_43471("svrengine.links.add"), false, mx, my, () -> add(section));
            }
            y += 18;

            // Entries are copied and sorted so the rows appear in key order.
            List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(section(section).entrySet());
            entries.sort(Map.Entry.comparingByKey());
            if (entries.isEmpty()) {
                c.method_51439(field_22793, class_2561.method_43471("svrengine.links.empty"), left + 6, y + 3, Ui.MUTED, false);
                y += ROW;
            }
            for (Map.Entry<String, JsonElement> e : entries) {
                String key = e.getKey();
                c.method_25294(left, y, left + w, y + ROW - 1, Ui.PANEL);
                c.method_51433(field_22793, field_22793.method_27523(key, w / 2 - 20), left + 6, y + 3, Ui.TEXT, false);
                c.method_51433(field_22793, "→", left + w / 2 - 10, y + 3, Ui.MUTED, false);
                int sx = left + w / 2;
                // The skill column starts at the middle. For spells it leaves room for the phase
                // label and the remove button; for attacks, only for the remove button. With w =
                // 560, a spell's skill column spans left+280 to left+470, the phase label left+474
                // to left+534, and the × left+546 to left+560.
                int sw = w / 2 - (section.equals(SPELLS) ? 90 : 30);
                boolean hover = Ui.inside(mx, my, sx, y, sw, 13);
                c.method_51433(field_22793, field_22793.method_27523(skillOf(e.getValue()), sw - 4), sx + 2, y + 3,
                        hover ? Ui.ACCENT : Ui.TEXT, false);
                if (shown(y, ROW)) {
                    ui.area(sx, y, sw, 13, () -> field_22787.method_1507(new PickerScreen(this,
                            class_2561.method_43471("svrengine.links.pick_skill"), skills(), false,
                            s -> setSkill(section, key, s))));
                }
                // Release/channel trigger; attacks have no phase.
                if (section.equals(SPELLS)) {
                    String phase = phaseOf(e.getValue());
                    int px = left + w - 86;
                    c.method_51439(field_22793, class_2561.method_43471("svrengine.links.phase." + phase), px, y + 3,
                            Ui.inside(mx, my, px, y, 60, 13) ? Ui.ACCENT : Ui.MUTED, false);
                    if (shown(y, ROW)) {
                        // Toggling rewrites the entry as an object, keeping the skill read when
                        // this row was drawn. Any phase other than "release" becomes "release".
                        ui.area(px, y, 60, 13, () -> {
                            JsonObject o = new JsonObject();
                            o.addProperty("skill", skillOf(e.getValue()));
                            o.addProperty("phase", phase.equals("release") ? "channel" : "release");
                            section(section).add(key, o);
                            dirty = true;
                        });
                    }
                }
                int rx = left + w - 14;
                c.method_51433(field_22793, "×", rx + 3, y + 3,
                        Ui.inside(mx, my, rx, y, 14, 13) ? Ui.DANGER : Ui.MUTED, false);
                if (shown(y, ROW)) {
                    // The removed row disappears on the next frame, when the entries are read
                    // again.
                    ui.area(rx, y, 14, 13, () -> {
                        section(section).remove(key);
                        dirty = true;
                    });
                }
                y += ROW;
            }
            y += 10;
        }
        c.method_44380();
        c.method_51439(field_22793, status, 6, field_22790 - 11, statusColor, false);
    }

    /**
     * True only when a row of height h at y lies entirely between the header and the status line.
     */
    private boolean shown(int y, int h) {
        return y >= TOP && y + h <= field_22790 - ROW;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Child widgets get the click first; only a click they don't handle reaches the registered
        // areas.
        return super.method_25402(mx, my, button) || ui.click(mx, my);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        // Each wheel notch moves 20 pixels. Scrolling down (negative v) raises scroll, which is
        // kept at zero or above.
        scroll = Math.max(0, scroll - (int) Math.signum(v) * 20);
        return true;
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent screen; unsaved edits are left behind without a prompt.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        // The game keeps running while this screen is open.
        return false;
    }
}
