/*
 * Edits one animation document at a time from the synced animation store, shown as a sorted id
 * list, a rotatable player preview, a keyframe timeline and a side panel of number fields, part
 * buttons and axis sliders. Every edit goes through changed(), which marks the document dirty,
 * stops a pending save from clearing that mark, disarms any two-click confirmation and re-poses
 * the player. built() turns the document into a playable clip by writing it to JSON and reading it
 * back with the animation library, and play, pose and save all depend on it. The draw pass polls
 * the store version and the playback state, and buttons and areas drawn after ui.begin are what
 * ui.click tests on a mouse press. Saves and deletes go to the server as payloads, and onResult
 * shows the outcome.
 */
package com.garnovel.svrengine.client;

import com.google.gson.JsonParser;
import com.garnovel.svrengine.AnimDoc;
import com.garnovel.svrengine.DataStore;
import com.garnovel.svrengine.EditPayloads;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.gson.AnimationSerializing;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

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
 * The animation editor: a list of clips, a player preview with a timeline of keyframes, and a panel
 * to pose each part at the selected key. Play runs the clip on your own body.
 */
@Environment(EnvType.CLIENT)
public final class AnimationEditorScreen extends class_437 {
    /**
     * TOP is where content starts below the title bar; ROW spaces the field rows, and SLIDER_ROW
     * is the height of each slider row and part button.
     */
    private static final int TOP = 22, ROW = 16, LABEL_W = 46, FIELD_H = 14, SLIDER_ROW = 14;
    /**
     * Slider ranges: rotations span -180 to 180 degrees, the body's x and z offsets span -2 to 2,
     * and its y offset spans -1 to 2.
     */
    private static final float ROT = 180f, OFFSET_SIDE = 2f, OFFSET_UP_MIN = -1f, OFFSET_UP_MAX = 2f;

    private final class_437 parent;
    private final Ui ui = new Ui();
    /**
     * fields and fieldLabels are parallel lists: entry i of each belongs to row rowY(i), so
     * rebuild clears and fills them together.
     */
    private final List<class_342> fields = new ArrayList<>();
    private final List<class_2561> fieldLabels = new ArrayList<>();

    /**
     * Sorted ids for the left list; this can include the selected id even when the store holds
     * nothing for it yet.
     */
    private List<class_2960> ids = new ArrayList<>();
    /**
     * Store version as last read by refresh; the draw pass and method_25426 call refresh again
     * whenever the store reports a different one.
     */
    private int seenVersion = -1;
    private class_2960 selected;
    private AnimDoc doc;
    /**
     * building makes changed() return early while rebuild runs; saving stays true from save()
     * until its result unless an edit comes first; playing is true while the whole clip runs
     * rather than being held at a key.
     */
    private boolean dirty, building, playing, saving;
    /**
     * Index into doc.keys of the selected key, or -1 when the panel shows the document's own
     * settings.
     */
    private int key = -1;
    /**
     * Part whose sliders are shown; a key's values map uses names of the form part.axis, such as
     * rightArm.pitch.
     */
    private String part = "rightArm";
    private float viewYaw = 30f;
    private int listScroll;
    /**
     * The part.axis name of the slider being dragged, or null when none is.
     */
    private String draggingSlider;
    private boolean draggingView, draggingKey;

    /**
     * Action waiting for its second click, such as delete: plus the id; any edit clears it, so the
     * warning must be confirmed again.
     */
    private String armed;
    private class_2561 status = class_2561.method_43471("svrengine.anim.hint");
    private int statusColor = Ui.MUTED;

    public AnimationEditorScreen(class_437 parent, class_2960 start) {
        super(class_2561.method_43471("svrengine.anim.title"));
        this.parent = parent;
        // start is used only if the store already holds it; otherwise the first refresh opens the
        // first id in the list.
        if (start != null && Synced.ANIMATIONS.json().containsKey(start)) selected = start;
    }

    private void refresh() {
        // Decides what to open after rereading the list: the first id when nothing is selected;
        // the clean selection again when the store has it, so a newer stored copy replaces it; or
        // the selection itself when no document is loaded, blank if the store lacks it. A dirty
        // document is left alone, so store updates never overwrite unsaved edits.
        seenVersion = Synced.ANIMATIONS.version();
        List<class_2960> next = new ArrayList<>(Synced.ANIMATIONS.json().keySet());
        // Keep the file being edited in the list even if it is not saved.
        if (selected != null && !next.contains(selected)) next.add(selected);
        // A null comparator sorts the ids by their natural ordering.
        next.sort(null);
        ids = next;
        if (doc == null && selected == null && !ids.isEmpty()) open(ids.get(0));
        else if (selected != null && !dirty && Synced.ANIMATIONS.json().containsKey(selected))
            open(selected);
        else if (doc == null && selected != null) open(selected);
    }

    private void open(class_2960 id) {
        // Reads the stored JSON, or uses a blank document when the store has none for id.
        String json = Synced.ANIMATIONS.json().get(id);
        // Compared before selected changes: the key index survives only a reopen of the same id.
        if (!id.equals(selected)) key = -1;
        selected = id;
        doc = json == null ? AnimDoc.blank() : AnimDoc.parse(JsonParser.parseString(json).getAsJsonObject());
        dirty = false;
        // Clamps the kept index to the new key count: key 5 with 3 keys becomes 2, and with no
        // keys it becomes -1.
        key = Math.min(key, doc.keys.size() - 1);
        rebuild();
        pose();
    }

    /** Open a different file; unsaved edits need a second click to be discarded. */
    private void select(class_2960 id) {
        // Clicking the open id does nothing, so it neither reloads nor asks to discard.
        if (id.equals(selected)) return;
        // The action string includes the target id, so clicking a different id arms a new
        // confirmation rather than confirming the first.
        if (dirty && !confirm("discard:" + id, "svrengine.editor.confirm_discard")) return;
        open(id);
    }

    private void changed() {
        // Returns early during rebuild so that setting up fields is never counted as an edit.
        if (building) return;
        dirty = true;
        // An edit after a save is not in it, so the save's reply leaves the file marked.
        saving = false;
        // An edit disarms any pending confirmation, so an earlier first click cannot be completed
        // on a changed document.
        armed = null;
        pose();
    }

    /**
     * Two-click guard: the first call arms action, shows the warning and returns false; a repeat
     * with the same action returns true and disarms. The parameter key is a translation key and
     * hides the key field here.
     */
    private boolean confirm(String action, String key) {
        if (action.equals(armed)) {
            armed = null;
            return true;
        }
        armed = action;
        say(class_2561.method_43471(key), Ui.MARK);
        return false;
    }

    private void say(class_2561 message, int color) {
        status = message;
        statusColor = color;
    }

    void onResult(boolean ok, class_2561 message) {
        // Only the reply to a save with no edit since clears dirty.
        if (ok && saving) dirty = false;
        saving = false;
        say(message, ok ? Ui.OK : Ui.DANGER);
    }

    private AnimDoc.Key current() {
        // Null with no document, with key at -1, or with an index past the end of the list.
        return doc != null && key >= 0 && key < doc.keys.size() ? doc.keys.get(key) : null;
    }

    private KeyframeAnimation built() {
        try {
            // Writes the document under the name preview and reads it back with the library's
            // deserializer, taking the first animation. A runtime failure, such as a document the
            // library rejects, is shown in the status line and yields null, which pose, play and
            // save treat as a reason to stop.
            return AnimationSerializing.deserializeAnimation(new StringReader(doc.toJson("preview").toString())).get(0);
        } catch (RuntimeException e) {
            say(class_2561.method_43469("svrengine.editor.invalid", String.valueOf(e.getMessage())), Ui.DANGER);
            return null;
        }
    }

    /** Hold the pose at the current key on your body, so you see what you are editing. */
    private void pose() {
        // Skipped while playing so an edit does not cut a running clip short; the draw pass poses
        // again once playback ends.
        if (doc == null || field_22787 == null || playing) return;
        KeyframeAnimation a = built();
        AnimDoc.Key k = current();
        // With no key selected the pose is held at tick 0; the last argument is true here and
        // false in play, where the clip runs from tick 0.
        if (a != null) SkillPlayer.previewAnimation(field_22787, a, k == null ? 0 : k.tick, true);
    }

    private void play() {
        // Runs the whole clip; once it ends, the draw pass clears playing and holds the selected
        // key's pose again.
        KeyframeAnimation a = built();
        if (a == null) return;
        playing = true;
        SkillPlayer.previewAnimation(field_22787, a, 0, false);
    }

    private void save() {
        // Nothing is sent without a selection or when the document does not build, and built() has
        // already shown the reason.
        if (selected == null || built() == null) return;
        // Set before sending so a successful result clears dirty; changed() resets it if an edit
        // follows.
        saving = true;
        // The saved JSON is named with DataStore.nameOf(selected), unlike the preview name used
        // for local playback.
        ClientPlayNetworking.send(new EditPayloads.Save(DataStore.ANIMATION, selected, doc.toJson(DataStore.nameOf(selected)).toString()));
    }

    private void delete() {
        if (selected == null || !confirm("delete:" + selected, "svrengine.editor.confirm_delete")) return;
        // A stored id is deleted on the server; a built-in one stays selected, as its button reads
        // restore, while any other is deselected. An id that exists only locally is dropped and
        // the list refreshed.
        if (Synced.ANIMATIONS.isSaved(selected)) {
            // Cleared so refresh may reopen the stored copy once the store changes.
            dirty = false;
            ClientPlayNetworking.send(new EditPayloads.Delete(DataStore.ANIMATION, selected));
            if (!Synced.ANIMATIONS.isBuiltIn(selected)) {
                selected = null;
                doc = null;
                rebuild();
            }
        } else {
            selected = null;
            doc = null;
            dirty = false;
            // refresh removes the dropped id from the list and, with nothing selected, opens the
            // first id left.
            refresh();
        }
    }

    private void askName(AnimDoc from) {
        // Asks for a new id and makes it the selection with a blank document or with from, an
        // import or a copy. Only a blank new file asks to discard here: imports confirm
        // beforehand, and a copy carries the open edits.
        if (from == null && dirty && !confirm("new", "svrengine.editor.confirm_discard")) return;
        field_22787.method_1507(new PickerScreen(this, class_2561.method_43471("svrengine.editor.name_title"), List.of(), true, name -> {
            // Names go in the svrengine namespace; an unparseable id, a path with .., or an id
            // already listed is refused.
            class_2960 id = class_2960.method_12829("svrengine:" + name.trim());
            if (id == null || id.method_12832().contains("..")) {
                say(class_2561.method_43471("svrengine.editor.name_bad"), Ui.DANGER);
            } else if (ids.contains(id)) {
                say(class_2561.method_43471("svrengine.editor.name_taken"), Ui.DANGER);
            } else {
                selected = id;
                doc = from == null ? AnimDoc.blank() : from;
                key = -1;
                // The id is not in the store, so refresh adds it to the list and opens nothing
                // over the new document.
                refresh(); // put the new name into the list
                // Dirty, since the new id exists only locally until saved.
                dirty = true;
                rebuild();
                pose();
            }
        }));
    }

    private void importAnimation() {
        if (dirty && !confirm("import", "svrengine.editor.confirm_discard")) return;
        // Offers every id the library's registry knows plus every stored id, each once.
        List<String> known = new ArrayList<>();
        PlayerAnimationRegistry.getAnimations().keySet().forEach(id -> known.add(id.toString()));
        Synced.ANIMATIONS.json().keySet().forEach(id -> {
            if (!known.contains(id.toString())) known.add(id.toString());
        });
        field_22787.method_1507(new PickerScreen(this, class_2561.method_43471("svrengine.anim.import_title"), known, false, picked -> {
            class_2960 id = class_2960.method_12829(picked);
            String json = id == null ? null : Synced.ANIMATIONS.json().get(id);
            // The registry can list ids the store lacks; those come from Synced.animation and are
            // serialized back to JSON.
            if (json == null && id != null)
                json = Synced.animation(id).map(AnimationSerializing::serializeAnimation).orElse(null);
            if (json == null) {
                say(class_2561.method_43469("svrengine.editor.no_animation", picked), Ui.DANGER);
                return;
            }
            // The picked animation becomes a new document under a name asked for next.
            askName(AnimDoc.parse(JsonParser.parseString(json).getAsJsonObject()));
        }));
    }

    private void addKey(int tick) {
        AnimDoc.Key k = doc.add(tick);
        // The index is looked up after adding rather than assumed, so wherever add places the key
        // does not matter.
        key = doc.keys.indexOf(k);
        changed();
        // Rebuilt after changed so the panel shows the new key's tick field.
        rebuild();
    }

    private void deleteKey() {
        if (current() == null) return;
        doc.keys.remove(key);
        // With the key gone, the panel falls back to the document settings.
        key = -1;
        changed();
        rebuild();
    }

    @Override
    protected void method_25426() {
        // Keep an open document across resize; rebuild from the store only if it changed
        // meanwhile. Re-init cleared the fields, and refresh keeps a dirty document without
        // rebuilding them, so they are rebuilt either way.
        if (doc == null || seenVersion != Synced.ANIMATIONS.version()) refresh();
        rebuild();
        pose();
    }

    /** Recreate the settings fields. Runs on resize and as keys are chosen or dragged. */
    private void rebuild() {
        // Reset in finally, so the early return with no document also clears it.
        building = true;
        try {
            method_37067();
            fields.clear();
            fieldLabels.clear();
            if (doc == null) return;
            AnimDoc.Key k = current();
            if (k == null) {
                // Without a key, the fields edit the length (endTick, at least 1) and the return
                // span. Length goes through moveEnd: length 20 and stop 30 changed to 25 gives
                // stop 35.
                numberField("svrengine.anim.length", doc.endTick, v -> moveEnd(Math.max(1, v)));
                // The return span is stopTick minus endTick: with end 20, entering 5 gives stop
                // 25, and a negative entry counts as 0.
                numberField("svrengine.anim.return", doc.stopTick - doc.endTick, v -> doc.stopTick = doc.endTick + Math.max(0, v));
            } else {
                // A key's tick is clamped at 0, the keys re-sorted and the key's index found
                // again; a tick past the end stretches the end and stop with moveEnd.
                numberField("svrengine.editor.field.tick", k.tick, v -> {
                    k.tick = Math.max(0, v);
                    doc.sort();
                    key = doc.keys.indexOf(k);
                    if (k.tick > doc.endTick) moveEnd(k.tick);
                });
            }
            for (int i = 0; i < fields.size(); i++) {
                // Each field sits in the row where drawPanel prints its label, at rowY(i).
                fields.get(i).method_55444(fieldW(), FIELD_H, fieldX(), rowY(i));
                fields.get(i).method_1870(false);
                method_37063(fields.get(i));
            }
        } finally {
            building = false;
        }
    }

    /** Moves the end tick and the stop tick with it, so the return span stays as shown. */
    private void moveEnd(int tick) {
        // End 20, stop 30, moveEnd(25): stop becomes 35 and end 25, keeping the 10-tick return.
        doc.stopTick += tick - doc.endTick;
        doc.endTick = tick;
    }

    private void numberField(String labelKey, int value, IntConsumer set) {
        class_342 f = new class_342(field_22793, 0, 0, 10, FIELD_H, class_2561.method_43473());
        f.method_1852(String.valueOf(value));
        // Text that parses as an int, after trimming spaces, is applied through set and counts as
        // an edit; anything else turns red and leaves the document unchanged.
        f.method_1863(s -> {
            try {
                set.accept(Integer.parseInt(s.trim()));
                f.method_1868(Ui.TEXT);
                changed();
            } catch (NumberFormatException e) {
                f.method_1868(Ui.DANGER);
            }
        });
        fields.add(f);
        fieldLabels.add(class_2561.method_43471(labelKey));
    }

    /**
     * At width 800 the list is 130 wide (160 clamped) and the panel 190 (240 clamped), so panelX
     * is 608, fieldX 664 and fieldW 128.
     */
    private int listW() { return Math.max(90, Math.min(130, field_22789 / 5)); }
    private int panelW() { return Math.max(150, Math.min(190, field_22789 * 3 / 10)); }
    private int panelX() { return field_22789 - panelW() - 2; }
    private int fieldX() { return panelX() + 6 + LABEL_W + 4; }
    private int fieldW() { return panelW() - (fieldX() - panelX()) - 6; }
    /**
     * Row 0 starts 22 below TOP, leaving the panel's title line above it.
     */
    private int rowY(int i) { return TOP + 22 + i * ROW; }

    private int midX() { return listW() + 4; }
    private int midW() { return panelX() - midX() - 4; }
    /**
     * At height 480 this is 480-22-18-42-22 = 376; it never drops below 80.
     */
    private int previewH() { return Math.max(80, field_22790 - TOP - 18 - 42 - 22); } // room for the timeline
    private int timelineY() { return TOP + 2 + previewH() + 4; }
    private int trackX() { return midX() + 8; }
    private int trackW() { return midW() - 16; }
    /**
     * Timeline span: at least 40, at least 5 past stopTick and 10 past every key, rounded up to a
     * multiple of 10. stopTick 47 gives 52, shown as 60; a key at 73 gives 83, shown as 90.
     */
    private int maxTick() { int m = Math.max(40, doc.stopTick + 5); for (AnimDoc.Key k : doc.keys) m = Math.max(m, k.tick + 10); return (m + 9) / 10 * 10; }
    /**
     * Linear map: with trackW 400 and maxTick 60, tick 30 lands at trackX()+200.
     */
    private int tickX(float tick) { return trackX() + Math.round(tick * trackW() / maxTick()); }
    /**
     * Inverse of tickX, rounded and clamped to 0..maxTick, so a press just left of the track picks
     * tick 0.
     */
    private int tickAt(double mx) { return Math.max(0, Math.min(maxTick(), Math.round((float) ((mx - trackX()) * maxTick() / trackW())))); }

    /** The body also has position offsets; the other parts only rotate. */
    private List<String> axes() {
        return part.equals("body") ? List.of("pitch", "yaw", "roll", "x", "y", "z") : AnimDoc.ROTATIONS;
    }

    private static boolean rotation(String axis) { return AnimDoc.ROTATIONS.contains(axis); }

    /**
     * y is the only axis whose range is not symmetric about zero.
     */
    private float min(String axis) { return rotation(axis) ? -ROT : axis.equals("y") ? OFFSET_UP_MIN : -OFFSET_SIDE; }
    private float max(String axis) { return rotation(axis) ? ROT : axis.equals("y") ? OFFSET_UP_MAX : OFFSET_SIDE; }

    /** The stored value is radians for rotations; the slider works in degrees. */
    private static float shown(String axis, float stored) { return rotation(axis) ? (float) Math.toDegrees(stored) : stored; }
    /**
     * 90 shown degrees are stored as about 1.571 radians, and offsets pass through unchanged.
     */
    private static float stored(String axis, float shown) { return rotation(axis) ? (float) Math.toRadians(shown) : shown; }

    /**
     * Sliders start below the tick row, the easing row at rowY(1) and two rows of part buttons;
     * drawPanel and the mouse handlers both rely on this.
     */
    private int slidersY() { return rowY(1) + ROW + 2 + 2 * ROW + 4; }
    private int sliderX() { return panelX() + 6 + LABEL_W + 4; }
    private int sliderW() { return panelW() - (sliderX() - panelX()) - 36; } // leaves the value readout

    private void setSlider(String axis, double mx) {
        AnimDoc.Key k = current();
        if (k == null) return;
        // Three quarters along a rotation slider gives -180+0.75*360 = 90 degrees, stored in
        // radians.
        float f = (float) Math.max(0, Math.min(1, (mx - sliderX()) / sliderW()));
        float v = min(axis) + f * (max(axis) - min(axis));
        // Whole degrees for rotations, and 0.05 steps for offsets.
        v = rotation(axis) ? Math.round(v) : Math.round(v * 20f) / 20f;
        k.values.put(part + "." + axis, stored(axis, v));
        changed();
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {
        // Checked on every draw, so any store change refreshes the list and possibly the open
        // document.
        if (seenVersion != Synced.ANIMATIONS.version()) refresh();
        // Once posingTick falls below 0 the run counts as over and the selected key's pose is held
        // again.
        if (playing && SkillPlayer.posingTick() < 0) { playing = false; pose(); }
        // Starts a fresh set of clickable regions; everything drawn below registers its clicks
        // with ui, so ui.click tests exactly what was last drawn.
        ui.begin();
        g.method_25294(0, 0, field_22789, field_22790, Ui.BG);

        drawTop(g, mx, my);
        drawList(g, mx, my);

        if (doc != null) {
            int x = midX(), y = TOP + 2, w = midW(), h = previewH();
            Ui.panel(g, x, y, w, h);
            if (field_22787.field_1724 != null) {
                Ui.drawPlayer(g, x + 1, y + 1, x + w - 1, y + h - 1, Math.max(24, h * 2 / 5), viewYaw, field_22787.field_1724);
            }
            g.method_51439(field_22793, class_2561.method_43471("svrengine.anim.turn_hint"), x + 4, y + h - 11, Ui.MUTED, false);
            drawTimeline(g);
            drawPanel(g, mx, my);
        }

        g.method_51439(field_22793, status, 6, field_22790 - 11, statusColor, false);
    }

    private void drawTop(class_332 g, int mx, int my) {
        g.method_25294(0, 0, field_22789, TOP - 2, Ui.PANEL);
        g.method_25294(0, TOP - 2, field_22789, TOP - 1, Ui.LINE);
        g.method_51439(field_22793, field_22785, 6, 6, Ui.TEXT, false);
        // The id follows the title, with a star and the MARK colour while there are unsaved edits.
        if (selected != null) g.method_51433(field_22793, selected + (dirty ? "  *" : ""), 14 + field_22793.method_27525(field_22785), 6, dirty ? Ui.MARK : Ui.MUTED, false);

        // Buttons go right to left: each call's result, less a 4-pixel gap, is where the next one
        // ends.
        int x = field_22789 - 4, y = 3;
        x = ui.buttonEndingAt(g, field_22793, x, y, class_2561.method_43471("svrengine.editor.play"), true, mx, my, this::play) - 4;
        x = ui.buttonEndingAt(g, field_22793, x, y, class_2561.method_43471("svrengine.editor.save"), false, mx, my, this::save) - 4;
        // Delete shows for any id that is not built in; a built-in id gets it only once the store
        // holds a saved copy, and it then reads restore.
        if (selected != null && (Synced.ANIMATIONS.isSaved(selected) || !Synced.ANIMATIONS.isBuiltIn(selected))) {
            class_2561 label = class_2561.method_43471(Synced.ANIMATIONS.isBuiltIn(selected) ? "svrengine.editor.restore" : "svrengine.editor.delete");
            x = ui.buttonEndingAt(g, field_22793, x, y, label, false, mx, my, this::delete) - 4;
        }
        // Copy writes the open document, unsaved edits included, under the name copy and asks for
        // a new id for it.
        if (doc != null) x = ui.buttonEndingAt(g, field_22793, x, y, class_2561.method_43471("svrengine.editor.copy"), false, mx, my, () -> askName(AnimDoc.parse(doc.toJson("copy")))) - 4;
        if (parent != null) ui.buttonEndingAt(g, field_22793, x, y, class_2561.method_43471("svrengine.links.back"), false, mx, my, this::method_25419);
    }

    private void drawList(class_332 g, int mx, int my) {
        int lw = listW();
        Ui.panel(g, 2, TOP + 2, lw - 2, field_22790 - TOP - 18);
        int bx = 6 + ui.button(g, field_22793, 6, TOP + 6, class_2561.method_43471("svrengine.editor.new"), false, mx, my, () -> askName(null)) + 3;
        ui.button(g, field_22793, bx, TOP + 6, class_2561.method_43471("svrengine.anim.import"), false, mx, my, this::importAnimation);

        // Rows are 12 pixels tall, starting below the New and Import buttons.
        int y0 = TOP + 24, visible = (field_22790 - TOP - 18 - 26) / 12;
        // Keeps the last page full: with 30 ids and 20 rows the scroll stays in 0..10, and with
        // fewer ids than rows the negative bound leaves it at 0.
        listScroll = Math.max(0, Math.min(listScroll, ids.size() - visible));
        g.method_44379(2, y0, lw, field_22790 - 16);
        for (int i = 0; i < visible && listScroll + i < ids.size(); i++) {
            class_2960 id = ids.get(listScroll + i);
            int y = y0 + i * 12;
            boolean sel = id.equals(selected);
            if (sel) g.method_25294(3, y - 1, lw - 1, y + 11, Ui.GRID);
            // Only show the namespace for ids outside svrengine.
            String text = id.method_12836().equals("svrengine") ? id.method_12832() : id.toString();
            // The selected id is drawn in ACCENT, and an id the store lacks, such as a new unsaved
            // one, in MARK.
            int color = sel ? Ui.ACCENT : !Synced.ANIMATIONS.json().containsKey(id) ? Ui.MARK : Ui.TEXT;
            g.method_51433(field_22793, field_22793.method_27523(text, lw - 18), 7, y + 1, color, false);
            // A small mark flags built-in ids that the store holds a saved copy of.
            if (Synced.ANIMATIONS.isBuiltIn(id) && Synced.ANIMATIONS.isSaved(id)) g.method_25294(lw - 8, y + 4, lw - 5, y + 7, Ui.MARK);
            // Each row clicks through select, so switching away from unsaved edits needs
            // confirmation.
            ui.area(2, y - 1, lw - 2, 12, () -> select(id));
        }
        g.method_44380();
    }

    private void drawTimeline(class_332 g) {
        int x = midX(), y = timelineY(), w = midW(), h = 38;
        Ui.panel(g, x, y, w, h);
        // Grid labels every 10 ticks past a span of 80, otherwise every 5: a span of 60 labels 0,
        // 5, up to 60.
        int max = maxTick(), step = max > 80 ? 10 : 5;
        // The return span from the end tick to the stop tick, drawn as a band under the track.
        g.method_25294(tickX(doc.endTick), y + 16 + 2, tickX(doc.stopTick) + 1, y + h - 2, Ui.GRID);
        for (int t = 0; t <= max; t += step) {
            g.method_25294(tickX(t), y + 16, tickX(t) + 1, y + h - 1, Ui.GRID);
            g.method_51433(field_22793, String.valueOf(t), tickX(t) + 2, y + 4, Ui.MUTED, false);
        }
        // Full-height line at the end tick.
        g.method_25294(tickX(doc.endTick), y + 2, tickX(doc.endTick) + 1, y + h - 2, Ui.MUTED);

        for (int i = 0; i < doc.keys.size(); i++) {
            int kx = tickX(doc.keys.get(i).tick), ky = y + 16 + 8;
            // The selected key's diamond is drawn in ACCENT.
            diamond(g, kx, ky + 1, i == key ? Ui.ACCENT : Ui.MARK);
        }
        // While playing the cursor follows the running clip, otherwise it marks the selected key;
        // -1 hides it.
        int t = playing ? SkillPlayer.posingTick() : (current() == null ? -1 : current().tick);
        if (t >= 0) g.method_25294(tickX(t), y + 2, tickX(t) + 1, y + h - 2, Ui.ACCENT);
        g.method_51439(field_22793, class_2561.method_43471("svrengine.anim.timeline_hint"), x + 2, y + h + 3, Ui.MUTED, false);
    }

    /** A diamond keyframe marker, centered at its tick. */
    private static void diamond(class_332 g, int x, int y, int color) {
        // The square spans -3 to 4 about the translated origin, so the 45-degree turn spins it
        // about (x, y) into a diamond.
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45));
        g.method_25294(-3, -3, 4, 4, color);
        g.method_51448().method_22909();
    }

    private void drawPanel(class_332 g, int mx, int my) {
        // Row positions here must match rebuild and the mouse handlers: labels at rowY(i), easing
        // at rowY(1), part buttons below, sliders from slidersY().
        int x = panelX(), y = TOP + 2;
        Ui.panel(g, x, y, panelW(), field_22790 - TOP - 18);
        AnimDoc.Key k = current();
        g.method_51439(field_22793, k == null ? class_2561.method_43471("svrengine.anim.settings")
                : class_2561.method_43469("svrengine.anim.key", k.tick), x + 6, y + 6, Ui.TEXT, false);

        for (int i = 0; i < fieldLabels.size(); i++) g.method_51439(field_22793, fieldLabels.get(i), x + 6, rowY(i) + 3, Ui.MUTED, false);
        if (k == null) {
            // With no key, a hint follows the settings fields.
            g.method_51440(field_22793, class_2561.method_43471("svrengine.anim.settings_hint"), x + 6, rowY(fields.size()) + 4, panelW() - 12, Ui.MUTED);
            return;
        }

        int ey = rowY(1);
        g.method_51439(field_22793, class_2561.method_43471("svrengine.anim.easing"), x + 6, ey + 3, Ui.MUTED, false);
        ui.button(g, field_22793, fieldX(), ey, class_2561.method_43471("svrengine.anim.easing." + k.easing.toLowerCase()), false, mx, my,
                () -> { List<String> all = AnimDoc.EASINGS; k.easing = all.get((Math.max(0, all.indexOf(k.easing)) + 1) % all.size()); changed(); });

        int py = ey + ROW + 2, bx = x + 6;
        for (int i = 0; i < AnimDoc.PARTS.size(); i++) {
            String p = AnimDoc.PARTS.get(i);
            // The fifth part starts the second row of buttons.
            if (i == 4) { py += ROW; bx = x + 6; } // second row of parts
            class_2561 label = class_2561.method_43471("svrengine.anim.part." + p);
            // keyed is true when this key holds any value for the part, shown as a small mark on
            // its button.
            boolean keyed = k.values.keySet().stream().anyMatch(name -> name.startsWith(p + "."));
            int w = Ui.buttonWidth(field_22793, label);
            if (p.equals(part)) {
                g.method_25294(bx, py, bx + w, py + SLIDER_ROW, Ui.ACCENT);
                g.method_51439(field_22793, label, bx + 6, py + 3, Ui.BG, false);
                ui.area(bx, py, w, SLIDER_ROW, () -> {});
            } else {
                ui.button(g, field_22793, bx, py, label, false, mx, my, () -> part = p);
                if (keyed) g.method_25294(bx + w - 4, py + 2, bx + w - 2, py + 4, Ui.MARK);
            }
            bx += w + 3;
        }

        int sy = slidersY();
        for (String axis : axes()) {
            Float stored = k.values.get(part + "." + axis);
            // A part.axis value the key does not hold is shown at 0 with a muted handle, no fill
            // and a dash.
            float v = stored == null ? 0 : shown(axis, stored);
            // Body axes have their own labels, body_ plus the axis, since body x, y and z are
            // offsets.
            String axisKey = part.equals("body") ? "body_" + axis : axis;
            g.method_51439(field_22793, class_2561.method_43471("svrengine.anim.axis." + axisKey), x + 6, sy + 3, Ui.MUTED, false);
            int sx = sliderX(), sw = sliderW();
            float f = (v - min(axis)) / (max(axis) - min(axis));
            // zero is where 0 falls on the track: on the y axis, -1 to 2, that is one third along.
            int zero = sx + Math.round((0 - min(axis)) / (max(axis) - min(axis)) * sw), at = sx + Math.round(f * sw);
            g.method_25294(sx, sy + 6, sx + sw, sy + 8, Ui.LINE);                 // track
            if (stored != null) g.method_25294(Math.min(zero, at), sy + 6, Math.max(zero, at) + 1, sy + 8, Ui.ACCENT); // fill from zero
            boolean dragging = (part + "." + axis).equals(draggingSlider);
            g.method_25294(at - 2, sy + 1, at + 2, sy + 13, stored == null ? Ui.MUTED : dragging ? Ui.TEXT : Ui.ACCENT); // handle
            String value = stored == null ? "—" : rotation(axis) ? Math.round(v) + "°" : String.format("%.2f", v);
            g.method_51433(field_22793, value, sx + sw + 5, sy + 3, stored == null ? Ui.MUTED : Ui.TEXT, false);
            sy += SLIDER_ROW;
        }

        int by = sy + 4;
        int w = ui.button(g, field_22793, x + 6, by, class_2561.method_43471("svrengine.anim.clear_part"), false, mx, my,
                () -> { k.values.keySet().removeIf(name -> name.startsWith(part + ".")); changed(); });
        ui.button(g, field_22793, x + 6 + w + 3, by, class_2561.method_43471("svrengine.anim.delete_key"), false, mx, my, this::deleteKey);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Widgets added in rebuild are offered the press through super before anything else.
        if (super.method_25402(mx, my, button)) return true;
        method_25395(null);

        if (ui.click(mx, my)) return true;
        if (doc == null) return false;
        // A press on the preview starts turning the view.
        if (Ui.inside(mx, my, midX(), TOP + 2, midW(), previewH())) { draggingView = true; return true; }
        // Sliders exist only with a key selected; each row's hit box reaches 3 pixels past both
        // ends of the track.
        if (current() != null) {
            int sy = slidersY();
            for (String axis : axes()) {
                if (Ui.inside(mx, my, sliderX() - 3, sy, sliderW() + 6, SLIDER_ROW)) {
                    draggingSlider = part + "." + axis;
                    setSlider(axis, mx);
                    return true;
                }
                sy += SLIDER_ROW;
            }
        }
        // The lower 22 pixels of the timeline hold the diamonds; a press there selects a key or
        // adds one.
        int ty = timelineY() + 16;
        if (Ui.inside(mx, my, trackX() - 6, ty, trackW() + 12, 22)) {
            // A diamond under the cursor wins, so a second click edits instead of adding a duplicate.
            for (int i = doc.keys.size() - 1; i >= 0; i--) {
                if (Math.abs(tickX(doc.keys.get(i).tick) - mx) <= 5) {
                    key = i;
                    draggingKey = true;
                    rebuild();
                    pose();
                    return true;
                }
            }
            // A new key also starts a drag, so it can be placed in one press and move.
            addKey(tickAt(mx));
            draggingKey = true;
            return true;
        }
        // A press on the label strip above the track deselects the key and shows the document
        // settings.
        if (Ui.inside(mx, my, trackX() - 6, timelineY(), trackW() + 12, 16)) {
            key = -1;
            rebuild();
            pose();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        // Two degrees per pixel; the remainder keeps the yaw within -360 to 360.
        if (draggingView) { viewYaw = (viewYaw + (float) dx * 2) % 360; return true; }
        // The axis is recovered from the stored part.axis name.
        if (draggingSlider != null) { setSlider(draggingSlider.substring(draggingSlider.indexOf('.') + 1), mx); return true; }
        if (draggingKey && current() != null) {
            int t = tickAt(mx);
            AnimDoc.Key k = current();
            // Fields are not rebuilt during the drag; the release does that.
            if (t != k.tick && doc.at(t) == null) { // do not stack two keys on one tick
                k.tick = t;
                doc.sort();
                key = doc.keys.indexOf(k);
                // Dragging past the end stretches the end and stop with it.
                if (t > doc.endTick) moveEnd(t);
                changed();
            }
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        if (draggingKey) rebuild(); // sort order may have changed under the cursor
        // Any release ends all three kinds of drag together.
        draggingKey = false; draggingView = false; draggingSlider = null;
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // Three rows per wheel notch; scrolling up moves toward the top, and the next draw clamps
        // the result.
        if (mx < listW()) { listScroll -= (int) Math.signum(vertical) * 3; return true; }
        AnimDoc.Key k = current();
        // Over a slider, the wheel nudges it: the quick way to settle on a number.
        if (k != null) {
            int sy = slidersY();
            for (String axis : axes()) {
                // The whole panel row counts, not just the track.
                if (Ui.inside(mx, my, panelX(), sy, panelW(), SLIDER_ROW)) {
                    String name = part + "." + axis;
                    // One degree or 0.05 per notch, starting from 0 when the key has no value,
                    // then clamped to the axis range.
                    float v = shown(axis, k.values.getOrDefault(name, 0f)) + (float) Math.signum(vertical) * (rotation(axis) ? 1 : 0.05f);
                    k.values.put(name, stored(axis, Math.max(min(axis), Math.min(max(axis), v))));
                    changed();
                    return true;
                }
                sy += SLIDER_ROW;
            }
        }
        return true; // scrolling elsewhere is consumed
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // While a text field has focus, Space and Delete are left to it.
        boolean typing = method_25399() instanceof class_342;
        // With control, S saves even while typing.
        if (key == GLFW.GLFW_KEY_S && method_25441()) { save(); return true; } // Ctrl+S
        if (!typing && key == GLFW.GLFW_KEY_SPACE) { play(); return true; } // Space
        if (!typing && key == GLFW.GLFW_KEY_DELETE) { deleteKey(); return true; } // Delete
        return super.method_25404(key, scan, mods);
    }

    /**
     * Stops the preview that pose or play started on the player.
     */
    @Override public void method_25432() { SkillPlayer.stopPreview(field_22787); }
    @Override public void method_25419() { field_22787.method_1507(parent); }
    @Override public boolean method_25421() { return false; }
}
