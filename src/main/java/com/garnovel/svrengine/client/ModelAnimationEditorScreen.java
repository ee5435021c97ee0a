/*
 * Edits the key-framed animations stored inside one synced model's JSON and previews them on a
 * client-side NPC. Model JSON comes from Synced.MODELS, the chosen animation is parsed into a
 * GeoAnimDoc, and every edit goes through changed(), which marks the document dirty and re-poses
 * the preview at the selected key's time. Saving puts the document into a freshly parsed copy of
 * the model JSON and sends the whole model to the server; onResult clears the dirty flag only if
 * no edit happened in between. Drawing re-reads the synced data whenever its version moves, and
 * the right-hand seconds field is rebuilt whenever the selected key changes.
 */
package com.garnovel.svrengine.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnovel.svrengine.DataStore;
import com.garnovel.svrengine.EditPayloads;
import com.garnovel.svrengine.GeoAnimDoc;
import com.garnovel.svrengine.Npc;
import com.garnovel.svrengine.NpcDef;
import com.garnovel.svrengine.SvrEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7833;

import org.lwjgl.glfw.GLFW;

/**
 * Animation editor for a model's Bedrock animations.
 *
 * Key-frame editing across the bone tree: pick ANY bone, scrub to a time on
 * the shared timeline, set its value, and the pose is keyed (position /
 * rotation / scale per bone). Keys and settings live in the timeline and the
 * panel on the right. Edits preview on a live NPC wearing the very model.
 */
@Environment(EnvType.CLIENT)
public final class ModelAnimationEditorScreen extends class_437 {

    /**
     * Height of the top bar; most vertical layout below is measured from it.
     */
    private static final int TOP = 22;
    /**
     * Vertical pitch of panel rows, so rowY(i) = TOP + 22 + 16 * i, e.g. rowY(1) = 60.
     */
    private static final int ROW = 16;
    /**
     * Width reserved for a row label in the right panel before its field starts.
     */
    private static final int LABEL_W = 46;
    private static final int FIELD_H = 14;
    /**
     * Height of one axis slider row; drawing, clicking and scrolling all step through the three
     * rows by this amount.
     */
    private static final int SLIDER_ROW = 14;
    /**
     * With 0.05, a time of 0.6667 s under the cursor becomes round(13.33) * 0.05 = 0.65 s.
     */
    private static final double STEP = 0.05; // keyframe snapping
    /**
     * Name under which the paused single-time pose is stored in the preview's animations.
     */
    private static final String POSE = "svrengine:pose";
    /**
     * Name under which the full animation is stored for playback, kept apart from the pose so the
     * two don't overwrite each other.
     */
    private static final String PLAY = "svrengine:play";
    /** Slider axis order. */
    private static final List<String> AXES = List.of("x", "y", "z");

    /**
     * Screen returned to when this one closes; also handed on when switching to another model.
     */
    private final class_437 parent;
    /**
     * Id of the model whose animations are edited; its path part forms the default
     * "animation.<path>." name prefix.
     */
    private final class_2960 model;
    private final Ui ui = new Ui();

    /** Right panel: a seconds field — the length in settings, the time on a key. */
    private final List<class_342> fields = new ArrayList<>();
    /**
     * Labels parallel to fields, one per entry at the same index.
     */
    private final List<class_2561> fieldLabels = new ArrayList<>();

    /**
     * Animation names shown in the list, sorted, possibly holding one unsaved name.
     */
    private List<String> names = new ArrayList<>();
    /**
     * Synced.MODELS version last read; starting at -1 forces the first refresh.
     */
    private int seenVersion = -1;
    /**
     * Name of the open animation, or null when none is open.
     */
    private String selected;
    /**
     * Parsed working copy of the open animation; null means nothing to draw in the middle and
     * right.
     */
    private GeoAnimDoc doc;
    /**
     * True while doc holds edits not yet confirmed saved.
     */
    private boolean dirty;
    private boolean saving; // a save is on its way with no edit since
    /**
     * Set while rebuild creates fields so the field responders and changed() ignore the text being
     * filled in.
     */
    private boolean building;

    // Interaction state.
    private boolean draggingView;
    /**
     * True while a drag that began in the timeline lane moves the selected key.
     */
    private boolean draggingKey;
    private int key = -1;                 // selected key index (-1 = settings)
    private String bone;                 // selected bone (panel target)
    private String channel = "rotation"; // position | rotation | scale
    private String draggingAxis;         // armed slider index, e.g. "0"
    private String armed;                // double-press confirmation
    /**
     * Preview turn angle in degrees; dragging adds 2 degrees per pixel and wraps with %, so it can
     * be negative.
     */
    private float viewYaw = 30.0f;
    /**
     * First visible row of the animation list, clamped each frame in drawList.
     */
    private int listScroll;

    /**
     * Client-side NPC wearing the model; stays null when no world is available, and pose/play then
     * do nothing.
     */
    private Npc preview;
    private class_2561 status = class_2561.method_43471("svrengine.geo.hint");
    private int statusColor = Ui.MUTED;

    /**
     * start may be null, in which case refresh opens the first animation in the list.
     */
    public ModelAnimationEditorScreen(class_437 parent, class_2960 model, String start) {
        super(class_2561.method_43471("svrengine.geo.title"));
        this.parent = parent;
        this.model = model;
        this.selected = start;
    }

    // --- Data --------------------------------------------------------------

    private JsonObject modelJson() {
        // Returns a newly parsed object on each call, so callers can change it without touching
        // the synced string.
        String json = Synced.MODELS.json().get(model);
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Returns the inner "animations" map of the "animations" file object, creating the wrapper
     * with a format version first when the model has none, so callers can always add or remove by
     * name.
     */
    private JsonObject animations(JsonObject root) {
        if (!root.has("animations")) {
            JsonObject file = new JsonObject();
            file.addProperty("format_version", "1.8.0");
            file.add("animations", new JsonObject());
            root.add("animations", file);
        }
        return root.getAsJsonObject("animations").getAsJsonObject("animations");
    }

    /**
     * Rebuilds the sorted name list from the synced model and records its version. An open unsaved
     * name is kept in the list so it stays selectable. The selected animation is reopened from
     * synced data only when it isn't dirty; otherwise the first name opens when nothing is open.
     * The bone defaults to the first geometry bone.
     */
    private void refresh() {
        seenVersion = Synced.MODELS.version();
        JsonObject root = modelJson();
        List<String> list = root == null ? new ArrayList<>() : new ArrayList<>(animations(root).keySet());
        // Keeps a newly named, not yet saved animation in the list while its document is open.
        if (selected != null && doc != null && !list.contains(selected)) {
            list.add(selected);
        }
        list.sort(null);
        this.names = list;
        // A dirty document is not reopened, so a server update during editing never drops local
        // edits.
        if (selected != null && (doc == null || !dirty) && list.contains(selected)) {
            open(selected);
        } else if (doc == null && !names.isEmpty()) {
            open(names.get(0));
        }
        if (bone == null) {
            List<String> bones = bones();
            bone = bones.isEmpty() ? null : bones.get(0);
        }
    }

    private List<String> bones() {
        // Empty when the model isn't baked, which leaves bone null and hides the sliders.
        NpcModels.Baked baked = Synced.MODELS.get(model);
        return baked == null ? List.of() : NpcModels.bones(baked.geometry());
    }

    /** Load an animation into the document, or a blank one when it's new. */
    private void open(String name) {
        // A name missing from the model yields a blank document, which is how a deleted or not yet
        // saved name opens.
        JsonObject root = modelJson();
        JsonObject anim = root != null && animations(root).has(name) ? animations(root).getAsJsonObject(name) : null;
        // Switching to another animation drops the key selection; reopening the same one keeps it.
        if (!name.equals(selected)) {
            key = -1;
        }
        selected = name;
        doc = anim == null ? GeoAnimDoc.blank() : GeoAnimDoc.parse(anim);
        dirty = false;
        // Clamps the kept key to the new key count; with no keys this gives -1, the settings view.
        key = Math.min(key, doc.keys.size() - 1);
        rebuild();
        pose();
    }

    /**
     * Reselecting the open animation does nothing; a dirty one needs a second click on the same
     * name to discard.
     */
    private void select(String name) {
        if (name.equals(selected)) {
            return;
        }
        if (dirty && !confirm("discard:" + name, "svrengine.editor.confirm_discard")) {
            return;
        }
        open(name);
    }

    /**
     * Every edit funnels through here: it marks the document dirty, cancels the pending save match
     * so a late success won't clear dirty, disarms any pending confirmation and refreshes the
     * preview pose.
     */
    private void changed() {
        if (building) {
            return;
        }
        dirty = true;
        saving = false;
        armed = null;
        pose();
    }

    /**
     * Two-press confirmation: the first call with an action arms it and shows the message, the
     * second identical call returns true. A different action, or any edit via changed(), re-arms
     * or disarms, so "delete:a" followed by "delete:b" never confirms.
     */
    private boolean confirm(String action, String message) {
        if (action.equals(armed)) {
            armed = null;
            return true;
        }
        armed = action;
        say(class_2561.method_43471(message), Ui.MARK);
        return false;
    }

    private void say(class_2561 message, int color) {
        this.status = message;
        this.statusColor = color;
    }

    /**
     * Called with the server's save result. Only success of a save with no edit since clears the
     * dirty flag; a failure keeps the unsaved marker.
     */
    void onResult(boolean ok, class_2561 message) {
        // saving is false if an edit came after the save was sent, so that edit keeps the dirty
        // marker even on success.
        if (ok && saving) {
            dirty = false;
        }
        saving = false;
        say(message, ok ? Ui.OK : Ui.DANGER);
    }

    /**
     * Null for the settings view (-1) and for an index left stale by list changes.
     */
    private GeoAnimDoc.Key current() {
        return key >= 0 && key < doc.keys.size() ? doc.keys.get(key) : null;
    }

    /** The current edit as a single paused pose. */
    private void pose() {
        // Poses at the selected key's time, or at 0 in the settings view, and holds it; bake
        // errors go to the status line instead of propagating.
        if (doc == null || preview == null) {
            return;
        }
        try {
            double time = current() == null ? 0.0 : current().time;
            preview.previewAnimations.put(POSE, NpcModels.bake(POSE, doc.pose(time)));
            preview.holdAnimation(POSE);
        } catch (RuntimeException e) {
            say(class_2561.method_43469("svrengine.editor.invalid", String.valueOf(e.getMessage())), Ui.DANGER);
        }
    }

    /**
     * Bakes the whole document as JSON and starts it playing on the preview, leaving the held pose
     * entry as it is.
     */
    private void play() {
        if (doc == null || preview == null) {
            return;
        }
        try {
            preview.previewAnimations.put(PLAY, NpcModels.bake(PLAY, doc.toJson()));
            preview.playAnimation(PLAY);
        } catch (RuntimeException e) {
            say(class_2561.method_43469("svrengine.editor.invalid", String.valueOf(e.getMessage())), Ui.DANGER);
        }
    }

    /**
     * Writes the document into a fresh copy of the model JSON and sends the whole model. dirty
     * stays set until onResult reports success.
     */
    private void save() {
        JsonObject root = modelJson();
        if (root == null || selected == null || doc == null) {
            return;
        }
        animations(root).add(selected, doc.toJson());
        saving = true;
        ClientPlayNetworking.send(new EditPayloads.Save(DataStore.MODEL, model, root.toString()));
    }

    /**
     * Needs two presses. An animation that exists in the synced model is removed and the model
     * resent; a never-saved one is only dropped locally.
     */
    private void deleteAnimation() {
        if (selected == null || !confirm("delete:" + selected, "svrengine.editor.confirm_delete")) {
            return;
        }
        JsonObject root = modelJson();
        boolean sent = root != null && animations(root).has(selected);
        if (sent) {
            animations(root).remove(selected);
            ClientPlayNetworking.send(new EditPayloads.Save(DataStore.MODEL, model, root.toString()));
        }
        // Clears the selection, so refresh opens the first remaining animation instead of the
        // deleted one; a sent delete waits for the server's update, since the synced data still
        // holds the deleted animation until then.
        selected = null;
        doc = null;
        dirty = false;
        // With a sent delete, refresh happens later in rendering once the synced version changes;
        // an unsent one refreshes now so the list loses the name.
        if (sent) {
            rebuild();
        } else {
            refresh();
        }
    }

    /** Ask for a new animation name; it starts blank or as a copy. */
    private void askName(GeoAnimDoc from) {
        if (from == null && dirty && !confirm("new", "svrengine.editor.confirm_discard")) {
            return;
        }
        field_22787.method_1507(new PickerScreen(this, class_2561.method_43471("svrengine.geo.name_title"),
                List.of(), true, typed -> {
            // A name without a dot gets the model prefix, e.g. model path "wolf" and typed "run"
            // become "animation.wolf.run".
            String name = typed.trim();
            if (!name.contains(".")) {
                name = "animation." + model.method_12832() + "." + name;
            }
            // Blank input is checked on the raw text, because the prefixed name is never blank;
            // existing names are rejected so nothing is overwritten.
            if (typed.isBlank() || names.contains(name)) {
                say(class_2561.method_43471("svrengine.editor.name_taken"), Ui.DANGER);
                return;
            }
            this.selected = name;
            this.doc = from == null ? GeoAnimDoc.blank() : from;
            this.key = -1;
            // The order matters: dirty is set first, so when refresh puts the unsaved name into the
            // list it does not reload a blank document over the new one (or the copy).
            dirty = true;
            refresh();
            rebuild();
            pose();
        }));
    }

    /**
     * The new key becomes the selection, and rebuild swaps the length field for this key's time
     * field.
     */
    private void addKey(double time) {
        GeoAnimDoc.Key k = doc.add(time);
        key = doc.keys.indexOf(k);
        changed();
        rebuild();
    }

    private void deleteKey() {
        if (current() == null) {
            return;
        }
        // Selection falls back to the settings view after removal, since the old index may now
        // point at another key or past the end.
        doc.keys.remove(key);
        key = -1;
        changed();
        rebuild();
    }

    // --- Widgets -----------------------------------------------------------

    @Override
    protected void method_25426() {
        // Creates the preview NPC once, when field_1687 is not null, with a definition whose only
        // property is this model's id.
        if (preview == null && field_22787.field_1687 != null) {
            preview = SvrEngine.NPC.method_5883(field_22787.field_1687);
            if (preview != null) {
                JsonObject props = new JsonObject();
                props.addProperty("model", model.toString());
                preview.preview = NpcDef.parse(props);
            }
        }
        // Refreshes only on first open or when synced data moved, so a re-init keeps local edits.
        if (doc == null || seenVersion != Synced.MODELS.version()) {
            refresh();
        }
        rebuild(); // re-init cleared the field, and refresh keeps a dirty doc without rebuilding
        pose();
    }

    /** Rebuild the panel's seconds field for the current selection. */
    private void rebuild() {
        // Recreates the single seconds field for the current view: the length in settings, the
        // key's time otherwise. The building flag is reset in finally so an early return with no
        // document still leaves responders active.
        building = true;
        try {
            method_37067();
            fields.clear();
            fieldLabels.clear();
            if (doc == null) {
                return;
            }
            GeoAnimDoc.Key frame = current();
            if (frame == null) {
                // Length never drops below 0.05 s, so typing 0 stores 0.05.
                secondsField("svrengine.geo.length", doc.length, v -> doc.length = Math.max(0.05, v));
            } else {
                // Changing a key's time re-sorts the keys and re-finds this key's index, and
                // stretches the length when the key moves past it, e.g. a key typed to 2.4 s with
                // length 2.0 makes the length 2.4.
                secondsField("svrengine.geo.time", frame.time, v -> {
                    frame.time = Math.max(0.0, v);
                    doc.sort();
                    key = doc.keys.indexOf(frame);
                    if (frame.time > doc.length) {
                        doc.length = frame.time;
                    }
                });
            }
            for (int i = 0; i < fields.size(); i++) {
                // Field i sits at rowY(i) in the right panel; with a 640-wide screen the panel is
                // 190 wide at x 448, so the field spans x 504 to 632.
                fields.get(i).method_55444(fieldW(), FIELD_H, fieldX(), rowY(i));
                fields.get(i).method_1870(false);
                method_37063(fields.get(i));
            }
        } finally {
            building = false;
        }
    }

    /** A seconds field with live validation and no feedback loops. */
    private void secondsField(String label, double value, DoubleConsumer set) {
        // Position and width are placeholders here; rebuild places each field afterwards.
        class_342 box = new class_342(field_22793, 0, 0, 10, FIELD_H, class_2561.method_43473());
        // Locale.ROOT keeps a dot decimal separator, matching what Double.parseDouble accepts.
        box.method_1852(String.format(Locale.ROOT, "%.2f", value));
        box.method_1863(s -> {
            if (building) {
                return;
            }
            try {
                // Unparsable text only turns the field red; the last valid value stays in the
                // document.
                set.accept(Double.parseDouble(s.trim()));
                box.method_1868(Ui.TEXT);
                changed();
            } catch (NumberFormatException e) {
                box.method_1868(Ui.DANGER);
            }
        });
        fields.add(box);
        fieldLabels.add(class_2561.method_43471(label));
    }

    // --- Layout ------------------------------------------------------------

    private int listW() {
        // A fifth of the screen width held between 90 and 130, e.g. 640 gives 128 and 1000 gives
        // 130.
        return Math.max(90, Math.min(130, field_22789 / 5));
    }

    private int panelW() {
        // Three tenths of the width held between 150 and 190, e.g. 640 gives 192, capped to 190.
        return Math.max(150, Math.min(190, field_22789 * 3 / 10));
    }

    private int panelX() {
        return field_22789 - panelW() - 2;
    }

    private int fieldX() {
        return panelX() + 6 + LABEL_W + 4;
    }

    private int fieldW() {
        // The field fills the panel from its left edge to a 6-pixel right margin.
        return panelW() - (fieldX() - panelX()) - 6;
    }

    private int rowY(int i) {
        return TOP + 22 + i * ROW;
    }

    /**
     * The middle column (preview and timeline) starts just right of the list and ends 4 pixels
     * before the panel.
     */
    private int midX() {
        return listW() + 4;
    }

    private int midW() {
        return panelX() - midX() - 4;
    }

    private int previewH() {
        // The preview leaves room for the top bar, status line and timeline, and never goes under
        // 80; a 360-high screen gives 256.
        return Math.max(80, field_22790 - TOP - 18 - 42 - 22);
    }

    private int timelineY() {
        return TOP + 2 + previewH() + 4;
    }

    private int trackX() {
        return midX() + 8;
    }

    private int trackW() {
        return midW() - 16;
    }

    /**
     * Visible timeline span: at least 2 s, at least 0.25 s past the length and 0.5 s past the last
     * key, rounded up to a half second. A key at 2.3 s gives 2.8, rounded up to 3.0.
     */
    private double maxTime() {
        double maxT = Math.max(2.0, doc.length + 0.25);
        for (GeoAnimDoc.Key frame : doc.keys) {
            maxT = Math.max(maxT, frame.time + 0.5);
        }
        return Math.ceil(maxT * 2.0) / 2.0;
    }

    private int timeX(double t) {
        // Maps seconds to pixels; with a 300-pixel track and a 2 s span, 0.5 s lands 75 pixels in.
        return trackX() + (int) Math.round(t * trackW() / maxTime());
    }

    private double timeAt(double mx) {
        // Clamps to the visible span before snapping, so a click left of the track gives 0 and
        // right of it gives maxTime().
        double t = Math.max(0.0, Math.min(maxTime(), (mx - trackX()) * maxTime() / trackW()));
        return Math.round(t / STEP) * STEP;
    }

    /** Panel range per channel: degrees, blocks, factor. */
    private float min() {
        // Rotation runs -180 to 180, position -24 to 24, scale 0 to 3.
        return channel.equals("rotation") ? -180f : channel.equals("position") ? -24f : 0f;
    }

    private float max() {
        return channel.equals("rotation") ? 180f : channel.equals("position") ? 24f : 3f;
    }

    /**
     * Rotation snaps to whole degrees, position to quarters (1.3 becomes 1.25) and scale to
     * twentieths (1.23 becomes 1.25).
     */
    private float round(float v) {
        return channel.equals("rotation") ? Math.round(v)
                : channel.equals("position") ? Math.round(v * 4f) / 4f : Math.round(v * 20f) / 20f;
    }

    private int slidersY() {
        // Sliders sit below the bone row and the channel tabs, 40 pixels under rowY(1).
        return rowY(1) + 18 + 18 + 4;
    }

    private int sliderX() {
        return panelX() + 6 + 14;
    }

    private int sliderW() {
        // Leaves 20 pixels on the left for the axis letter and 40 on the right for the value text.
        return panelW() - (sliderX() - panelX()) - 40;
    }

    /**
     * Map key for the channel in key values and fixed, e.g. "head.rotation".
     */
    private String channelId() {
        return bone + "." + channel;
    }

    /** Shown value: this key's own value for the channel, else the animation's value at its time. */
    private float[] shown(GeoAnimDoc.Key frame) {
        // Falls back to the animation's value at this key's time, so an unkeyed channel shows what
        // the preview shows.
        float[] v = frame.values.get(channelId());
        return v != null ? v : doc.valueAt(channelId(), frame.time);
    }

    /** Setting an axis keys this channel on THIS key only. */
    private void setAxis(int axis, float value) {
        GeoAnimDoc.Key frame = current();
        // Channels listed in fixed can't be edited here; the panel shows a notice in their place.
        if (frame == null || bone == null || doc.fixed.containsKey(channelId())) {
            return;
        }
        // Works on a copy, so the array returned by shown is not altered in place; the copy is
        // then stored as this key's own value.
        float[] v = shown(frame).clone();
        v[axis] = Math.max(min(), Math.min(max(), round(value)));
        frame.values.put(channelId(), v);
        changed();
    }

    private void setSlider(int axis, double mx) {
        // The mouse x becomes a fraction of the track, so three quarters across on rotation sets
        // -180 + 0.75 * 360 = 90 degrees.
        float frac = (float) Math.max(0.0, Math.min(1.0, (mx - sliderX()) / sliderW()));
        setAxis(axis, min() + frac * (max() - min()));
    }

    // --- Frame -------------------------------------------------------------

    @Override
    public void method_25393() {
        if (preview != null) {
            // field_6012 grows by one on each call.
            preview.field_6012++; // drives preview animations
        }
    }

    @Override
    public void method_25420(class_332 graphics, int mx, int my, float delta) {
        // Picks up server-side changes, such as a sent delete or a save, while the screen stays
        // open.
        if (seenVersion != Synced.MODELS.version()) {
            refresh();
        }
        ui.begin();
        graphics.method_25294(0, 0, field_22789, field_22790, Ui.BG);
        drawTop(graphics, mx, my);
        drawList(graphics, mx, my);
        // Preview, timeline and panel are drawn only while a document is open.
        if (doc != null) {
            int x = midX();
            int y = TOP + 2;
            int w = midW();
            int h = previewH();
            Ui.panel(graphics, x, y, w, h);
            if (preview != null && NpcModels.modelOf(preview) != null) {
                Ui.drawPlayer(graphics, x + 1, y + 1, x + w - 1, y + h - 1,
                        Math.max(20, h / 3), viewYaw, preview);
            }
            graphics.method_51439(field_22793,
                    class_2561.method_43471("svrengine.anim.turn_hint"), x + 4, y + h - 11, Ui.MUTED, false);
            drawTimeline(graphics);
            drawPanel(graphics, mx, my);
        }
        graphics.method_51439(field_22793, status, 6, field_22790 - 11, statusColor, false);
    }

    private void drawTop(class_332 graphics, int mx, int my) {
        graphics.method_25294(0, 0, field_22789, TOP - 2, Ui.PANEL);
        graphics.method_25294(0, TOP - 2, field_22789, TOP - 1, Ui.LINE);
        graphics.method_51439(field_22793, field_22785, 6, 6, Ui.TEXT, false);
        // The model path is followed by an asterisk while there are unsaved edits.
        graphics.method_51433(field_22793, model.method_12832() + (dirty ? "  *" : ""),
                14 + field_22793.method_27525(field_22785), 6, dirty ? Ui.MARK : Ui.MUTED, false);
        // Buttons are laid out right to left; each call returns its left edge, and 4 pixels are
        // left between neighbours.
        int x = field_22789 - 4;
        int y = 3;
        x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.editor.save"), true, mx, my, this::save) - 4;
        x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.editor.play"), false, mx, my, this::play) - 4;
        if (selected != null) {
            x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.geo.delete_animation"), false, mx, my, this::deleteAnimation) - 4;
        }
        // A built-in model that has a saved version offers restore; a saved model that isn't
        // built-in offers delete.
        if (Synced.MODELS.isBuiltIn(model) && Synced.MODELS.isSaved(model)) {
            x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.editor.restore"), false, mx, my, this::restore) - 4;
        } else if (!Synced.MODELS.isBuiltIn(model) && Synced.MODELS.isSaved(model)) {
            x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.geo.delete_model"), false, mx, my, this::deleteModel) - 4;
        }
        if (doc != null) {
            // Duplicate under another name of this same model.
            x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.editor.copy"), false, mx, my,
                    () -> askName(GeoAnimDoc.parse(doc.toJson()))) - 4;
        }
        // Leftmost button; its returned edge is unused since nothing follows.
        ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.links.back"), false, mx, my, this::method_25419);
    }

    private void deleteModel() {
        // Needs a second press, then sends the delete and closes the screen.
        if (!confirm("delete model", "svrengine.geo.confirm_delete_model")) {
            return;
        }
        dirty = false; // nothing to flush — the model itself is going away
        ClientPlayNetworking.send(new EditPayloads.Delete(DataStore.MODEL, model));
        method_25419();
    }

    /** Swap to another model. */
    private void otherModel() {
        // The new screen reuses this screen's parent, so going back skips the editor being left.
        if (dirty && !confirm("other model", "svrengine.editor.confirm_discard")) {
            return;
        }
        List<String> ids = new ArrayList<>();
        Synced.MODELS.json().keySet().forEach(id -> ids.add(id.toString()));
        field_22787.method_1507(new PickerScreen(this, class_2561.method_43471("svrengine.geo.models"), ids, false,
                chosen -> {
            class_2960 id = class_2960.method_12829(chosen);
            // An id that doesn't parse, or the current model, leaves the picker result unused.
            if (id != null && !id.equals(model)) {
                field_22787.method_1507(new ModelAnimationEditorScreen(parent, id, null));
            }
        }));
    }

    /**
     * Needs a second press; sends the same delete as deleteModel but keeps the screen open, so the
     * refreshed synced data reloads it.
     */
    private void restore() {
        if (!confirm("restore", "svrengine.geo.confirm_restore")) {
            return;
        }
        dirty = false;
        ClientPlayNetworking.send(new EditPayloads.Delete(DataStore.MODEL, model));
    }

    private void drawList(class_332 graphics, int mx, int my) {
        int lw = listW();
        Ui.panel(graphics, 2, TOP + 2, lw - 2, field_22790 - TOP - 18);
        // The Models button is placed 3 pixels right of the New button's returned width.
        int bx = 6 + ui.button(graphics, field_22793, 6, TOP + 6, class_2561.method_43471("svrengine.editor.new"),
                false, mx, my, () -> askName(null)) + 3;
        ui.button(graphics, field_22793, bx, TOP + 6, class_2561.method_43471("svrengine.geo.models"),
                false, mx, my, this::otherModel);
        int y0 = TOP + 24;
        // Rows of 12 pixels fit between the buttons and the status line; a 360-high screen shows
        // 24.
        int visible = (field_22790 - TOP - 18 - 26) / 12;
        // When the list is shorter than the view, size - visible is negative and the scroll clamps
        // to 0.
        listScroll = Math.max(0, Math.min(listScroll, names.size() - visible));
        graphics.method_44379(2, y0, lw, field_22790 - 16);
        for (int i = 0; i < visible && listScroll + i < names.size(); i++) {
            String name = names.get(listScroll + i);
            int y = y0 + i * 12;
            boolean sel = name.equals(selected);
            if (sel) {
                graphics.method_25294(3, y - 1, lw - 1, y + 11, Ui.GRID);
            }
            // Names with this model's prefix are shown without it, so "animation.wolf.run" reads
            // as "run".
            String shown = name.startsWith("animation." + model.method_12832() + ".")
                    ? name.substring(("animation." + model.method_12832() + ".").length()) : name;
            graphics.method_51433(field_22793, field_22793.method_27523(shown, lw - 12), 7, y + 1,
                    sel ? Ui.ACCENT : Ui.TEXT, false);
            ui.area(2, y - 1, lw - 2, 12, () -> select(name));
        }
        graphics.method_44380();
    }

    private void drawTimeline(class_332 graphics) {
        int x = midX();
        int y = timelineY();
        int w = midW();
        int h = 38;
        Ui.panel(graphics, x, y, w, h);
        double max = maxTime();
        // Grid lines fall every second on spans over 4 s and every half second otherwise; whole
        // seconds print as "1s", halves as "1.5s".
        double step = max > 4.0 ? 1.0 : 0.5;
        // The small epsilon lets the last tick at exactly max be drawn despite rounding in the
        // repeated additions.
        for (double t = 0.0; t <= max + 1e-9; t += step) {
            graphics.method_25294(timeX(t), y + 16, timeX(t) + 1, y + h - 1, Ui.GRID);
            graphics.method_51433(field_22793, String.format(Locale.ROOT,
                    t == Math.rint(t) ? "%.0fs" : "%.1fs", t), timeX(t) + 2, y + 4, Ui.MUTED, false);
        }
        graphics.method_25294(timeX(doc.length), y + 2, timeX(doc.length) + 1, y + h - 2, Ui.MUTED); // length end
        for (int i = 0; i < doc.keys.size(); i++) {
            GeoAnimDoc.Key frame = doc.keys.get(i);
            // Keys holding any channel of the selected bone are marked differently from keys that
            // don't.
            boolean hasBone = bone != null && frame.values.keySet().stream().anyMatch(id -> id.startsWith(bone + "."));
            int color = i == key ? Ui.ACCENT : hasBone ? Ui.MARK : Ui.MUTED;
            diamond(graphics, timeX(frame.time), y + 16 + 8 + 1, color);
        }
        if (current() != null) { // playhead
            graphics.method_25294(timeX(current().time), y + 2, timeX(current().time) + 1, y + h - 2, Ui.ACCENT);
        }
        graphics.method_51439(field_22793, class_2561.method_43471("svrengine.geo.timeline_hint"), x + 2, y + h + 3, Ui.MUTED, false);
    }

    /**
     * Draws a 7-pixel square rotated 45 degrees about (x, y); the push and pop keep the transform
     * from leaking into later drawing.
     */
    private static void diamond(class_332 graphics, int x, int y, int color) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0F);
        graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45.0F));
        graphics.method_25294(-3, -3, 4, 4, color);
        graphics.method_51448().method_22909();
    }

    private void drawPanel(class_332 graphics, int mx, int my) {
        int x = panelX();
        int y = TOP + 2;
        Ui.panel(graphics, x, y, panelW(), field_22790 - TOP - 18);
        GeoAnimDoc.Key frame = current();
        graphics.method_51439(field_22793, frame == null ? class_2561.method_43471("svrengine.anim.settings")
                : class_2561.method_43469("svrengine.geo.key", String.format(Locale.ROOT, "%.2f", frame.time)),
                x + 6, y + 6, Ui.TEXT, false);

        // The seconds field labels.
        for (int i = 0; i < fieldLabels.size(); i++) {
            graphics.method_51439(field_22793, fieldLabels.get(i), x + 6, rowY(i) + 3, Ui.MUTED, false);
        }

        // In the settings view the loop button cycles through LOOPS, wrapping at the end; an
        // unknown value has index -1 and so moves to the first entry.
        if (frame == null) { // settings mode: loop cycle
            int ly = rowY(1);
            graphics.method_51439(field_22793, class_2561.method_43471("svrengine.geo.loop"), x + 6, ly + 3, Ui.MUTED, false);
            ui.button(graphics, field_22793, fieldX(), ly, class_2561.method_43471("svrengine.geo.loop." + doc.loop),
                    false, mx, my, () -> {
                doc.loop = GeoAnimDoc.LOOPS.get((GeoAnimDoc.LOOPS.indexOf(doc.loop) + 1) % GeoAnimDoc.LOOPS.size());
                changed();
            });
            graphics.method_51440(field_22793, class_2561.method_43471("svrengine.geo.settings_hint"),
                    x + 6, rowY(2) + 4, panelW() - 12, Ui.MUTED);
            return;
        }

        // Bone selector — opens the picker (any tree bone).
        int by = rowY(1);
        graphics.method_51439(field_22793, class_2561.method_43471("svrengine.geo.bone"), x + 6, by + 3, Ui.MUTED, false);
        boolean hover = Ui.inside(mx, my, fieldX(), by, fieldW(), FIELD_H);
        graphics.method_25294(fieldX(), by, fieldX() + fieldW(), by + FIELD_H, Ui.BG);
        graphics.method_49601(fieldX(), by, fieldW(), FIELD_H, hover ? Ui.ACCENT : Ui.LINE);
        graphics.method_51433(field_22793, field_22793.method_27523(bone == null ? "—" : bone, fieldW() - 6),
                fieldX() + 3, by + 3, Ui.TEXT, false);
        // Clicking the bone box opens a picker over the geometry's bones; the choice replaces the
        // panel's bone.
        ui.area(fieldX(), by, fieldW(), FIELD_H, () -> field_22787.method_1507(
                new PickerScreen(this, class_2561.method_43471("svrengine.geo.bone"), bones(), false, b -> bone = b)));

        // Channel tabs.
        int cy = by + ROW + 2;
        int cx = x + 6;
        for (String ch : GeoAnimDoc.CHANNELS) {
            class_2561 label = class_2561.method_43471("svrengine.geo.channel." + ch);
            int w = Ui.buttonWidth(field_22793, label);
            if (ch.equals(channel)) {
                graphics.method_25294(cx, cy, cx + w, cy + 14, Ui.ACCENT);
                graphics.method_51439(field_22793, label, cx + 6, cy + 3, Ui.BG, false);
                // The active tab draws itself and registers a click area with an empty action in
                // place of a button.
                ui.area(cx, cy, w, 14, () -> {});
            } else {
                ui.button(graphics, field_22793, cx, cy, label, false, mx, my, () -> channel = ch);
                // A small marker shows which other channels this key holds its own value for.
                if (bone != null && frame.values.containsKey(bone + "." + ch)) {
                    graphics.method_25294(cx + w - 4, cy + 2, cx + w - 2, cy + 4, Ui.MARK); // key marker
                }
            }
            cx += w + 3;
        }
        if (bone == null) {
            return;
        }
        if (doc.fixed.containsKey(channelId())) {
            graphics.method_51440(field_22793, class_2561.method_43471("svrengine.geo.molang"),
                    x + 6, slidersY(), panelW() - 12, Ui.MARK);
            return;
        }

        // Per-axis sliders — drag sets THIS key's value here.
        boolean keyed = frame.values.containsKey(channelId());
        float[] v = shown(frame);
        int sy = slidersY();
        for (int axis = 0; axis < 3; axis++) {
            graphics.method_51433(field_22793, AXES.get(axis).toUpperCase(Locale.ROOT), x + 6, sy + 3, Ui.MUTED, false);
            int sx = sliderX();
            int sw = sliderW();
            // frac may fall outside 0..1 for values beyond the range; it is clamped only for
            // drawing.
            float frac = (v[axis] - min()) / (max() - min());
            // The rest value is 1 for scale and 0 otherwise, so the fill starts a third along for
            // scale and in the middle for rotation and position.
            int zero = sx + Math.round((channel.equals("scale") ? 1f : 0f - min()) / (max() - min()) * sw);
            int at = sx + Math.round(Math.max(0f, Math.min(1f, frac)) * sw);
            graphics.method_25294(sx, sy + 6, sx + sw, sy + 8, Ui.LINE);
            if (keyed) { // lit fill from the rest value
                graphics.method_25294(Math.min(zero, at), sy + 6, Math.max(zero, at) + 1, sy + 8, Ui.ACCENT);
            }
            graphics.method_25294(at - 2, sy + 1, at + 2, sy + 13, !keyed ? Ui.MUTED
                    : String.valueOf(axis).equals(draggingAxis) ? Ui.TEXT : Ui.ACCENT);
            String value = channel.equals("rotation") ? Math.round(v[axis]) + "°"
                    : String.format(Locale.ROOT, "%.2f", v[axis]);
            graphics.method_51433(field_22793, value, sx + sw + 5, sy + 3, keyed ? Ui.TEXT : Ui.MUTED, false);
            sy += SLIDER_ROW;
        }
        // Clearing the channel removes only this key's own value, after which the slider falls
        // back to the interpolated value.
        int w = ui.button(graphics, field_22793, x + 6, sy + 4, class_2561.method_43471("svrengine.geo.clear_channel"),
                false, mx, my, () -> { frame.values.remove(channelId()); changed(); });
        ui.button(graphics, field_22793, x + 6 + w + 3, sy + 4,
                class_2561.method_43471("svrengine.anim.delete_key"), false, mx, my, this::deleteKey);
    }

    // --- Input -------------------------------------------------------------

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Handled first so a click inside the seconds field keeps working there.
        if (super.method_25402(mx, my, button)) {
            return true; // a text field took focus — typing stays its own
        }
        // Any click outside the field drops its focus, so Space and Delete act on the editor
        // again.
        method_25395(null);
        if (ui.click(mx, my)) {
            return true;
        }
        if (doc == null) {
            return false;
        }
        // The hit tests run in order: preview area, sliders, timeline diamond lane, then ruler;
        // the first match wins.
        if (Ui.inside(mx, my, midX(), TOP + 2, midW(), previewH())) {
            draggingView = true;
            return true;
        }
        if (current() != null && bone != null) { // sliders
            int sy = slidersY();
            for (int axis = 0; axis < 3; axis++) {
                if (Ui.inside(mx, my, sliderX() - 3, sy, sliderW() + 6, SLIDER_ROW)) {
                    draggingAxis = String.valueOf(axis);
                    setSlider(axis, mx);
                    return true;
                }
                sy += SLIDER_ROW;
            }
        }
        int ty = timelineY() + 16; // diamond lane
        if (Ui.inside(mx, my, trackX() - 6, ty, trackW() + 12, 22)) {
            // Searches from the last key so the diamond drawn on top wins; a key within 5 pixels
            // of the cursor is grabbed.
            for (int i = doc.keys.size() - 1; i >= 0; i--) { // select a diamond under the cursor
                if (Math.abs(timeX(doc.keys.get(i).time) - mx) <= 5) {
                    this.key = i;
                    draggingKey = true;
                    rebuild();
                    pose();
                    return true;
                }
            }
            addKey(timeAt(mx)); // empty lane: add (and grab) a key
            draggingKey = true;
            return true;
        }
        // The ruler strip above the diamond lane returns to the settings view.
        if (Ui.inside(mx, my, trackX() - 6, timelineY(), trackW() + 12, 16)) {
            key = -1; // ruler: back to settings
            rebuild();
            pose();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (draggingView) {
            viewYaw = (viewYaw + (float) dx * 2f) % 360f;
            return true;
        }
        if (draggingAxis != null) {
            setSlider(Integer.parseInt(draggingAxis), mx);
            return true;
        }
        // A key is moved only when the snapped time changed and no other key sits at that time, so
        // two keys never share a time; the length grows when the key passes its end.
        if (draggingKey && current() != null) {
            double t = timeAt(mx);
            GeoAnimDoc.Key frame = current();
            if (Math.abs(t - frame.time) > 1e-6 && doc.at(t) == null) { // no stacking
                frame.time = t;
                doc.sort();
                key = doc.keys.indexOf(frame);
                if (t > doc.length) {
                    doc.length = t;
                }
                changed();
            }
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        if (draggingKey) {
            // The seconds field isn't rebuilt during a drag, so it is rebuilt here to show the
            // key's final time.
            rebuild();
        }
        draggingKey = false;
        draggingView = false;
        draggingAxis = null;
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        // Over the list, each notch scrolls three rows; a positive amount moves toward the top.
        if (mx < listW()) {
            listScroll -= (int) Math.signum(v) * 3;
            return true;
        }
        GeoAnimDoc.Key frame = current();
        if (frame != null && bone != null) { // scroll the slider row under the cursor
            int sy = slidersY();
            // One notch moves one snapping unit of the channel: 1 degree, 0.25 blocks or 0.05.
            float step = channel.equals("rotation") ? 1f : channel.equals("position") ? 0.25f : 0.05f;
            for (int axis = 0; axis < 3; axis++) {
                // The whole panel width counts for a slider row, so scrolling over the value text
                // also adjusts it.
                if (Ui.inside(mx, my, panelX(), sy, panelW(), SLIDER_ROW)) {
                    setAxis(axis, shown(frame)[axis] + (float) Math.signum(v) * step);
                    return true;
                }
                sy += SLIDER_ROW;
            }
        }
        // Scrolling anywhere else is consumed without effect.
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scan, int mods) {
        // Space and Delete must still reach a focused text field as text input.
        boolean typing = method_25399() instanceof class_342;
        // Saving works even while a field has focus.
        if (keyCode == GLFW.GLFW_KEY_S && method_25441()) { // ctrl+s, even while typing
            save();
            return true;
        }
        // Space and Delete are ignored while typing so they still edit the text.
        if (!typing && keyCode == GLFW.GLFW_KEY_SPACE) { // space plays
            play();
            return true;
        }
        if (!typing && keyCode == GLFW.GLFW_KEY_DELETE) { // Delete removes THIS key
            deleteKey();
            return true;
        }
        return super.method_25404(keyCode, scan, mods);
    }

    @Override
    public void method_25419() {
        // Going back returns to parent; deleteModel relies on this to leave after deleting.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
