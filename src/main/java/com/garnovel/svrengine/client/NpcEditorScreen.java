/*
 * Edits NPC definitions as JSON, with a turnable preview entity that follows each edit. The
 * selected id's JSON from Synced.NPCS is parsed into one mutable draft. Panel rows write straight
 * into that draft, or into one skill object inside its "skills" array, and call changed(), which
 * marks the draft dirty and reapplies it to the preview through NpcDef.parse. rebuild() recreates
 * the rows from the draft for the active page: skill parameters when a skill is selected, else the
 * looks or basic page. Each render refreshes when Synced.NPCS.version() moves and re-registers
 * click areas, which ui.click then tests.
 */
package com.garnovel.svrengine.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.garnovel.svrengine.DataStore;
import com.garnovel.svrengine.EditPayloads;
import com.garnovel.svrengine.ModelFiles;
import com.garnovel.svrengine.Npc;
import com.garnovel.svrengine.NpcDef;
import com.garnovel.svrengine.SvrEngine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.class_898;

import org.lwjgl.glfw.GLFW;

/** The NPC editor: a turnable preview, a labels-left / boxes-right grid of
 *  controls with click-to-pick popups, tabbed basic/looks pages, and a
 *  multi-skill editor (list + parameters with per-skill animation). */
@Environment(EnvType.CLIENT)
public final class NpcEditorScreen extends class_437 {

    /**
     * Height of the top bar; the list, preview and panel all start at TOP + 2.
     */
    private static final int TOP = 22;
    private static final int LABEL_W = 52;
    private static final int FIELD_H = 14;
    /**
     * Vertical pitch of panel rows; with FIELD_H at 14 this leaves a 2-pixel gap between boxes.
     */
    private static final int FIELD_ROW = 16;
    /**
     * Row pitch shared by the id list on the left and the skill list under the preview.
     */
    private static final int SKILL_ROW = 12;
    /**
     * The order here is the cycle order of the faction row: hostile, then guard, then neutral,
     * then back to hostile.
     */
    private static final List<String> FACTIONS = List.of("hostile", "guard", "neutral");
    /**
     * Values shown as muted hints in empty number fields and as the displayed value of unset pick
     * rows; none are written into the draft. The "time" entry is display text, not a number.
     */
    private static final Map<String, String> DEFAULTS = Map.ofEntries(
            Map.entry("health", "20"), Map.entry("armor", "0"), Map.entry("speed", "0.25"),
            Map.entry("scale", "1"), Map.entry("follow_range", "24"),
            Map.entry("width", "0.6"), Map.entry("height", "1.95"), Map.entry("range", "3"),
            Map.entry("cooldown", "40"), Map.entry("damage", "0"), Map.entry("hit", "10"),
            Map.entry("time", "hit + 10"), Map.entry("area", "0"), Map.entry("projectile_speed", "1.5"),
            Map.entry("main_hand_bone", "right_hand"), Map.entry("off_hand_bone", "left_hand"),
            Map.entry("wander", "0"), Map.entry("leash", "32"), Map.entry("projectile_gravity", "0"));

    /** Folder where players drop external .geo.json files for import. */
    static final Path IMPORT_DIR =
            FabricLoader.getInstance().getGameDir().resolve("svrengine_import");

    /**
     * Screen shown again when this one closes.
     */
    private final class_437 parent;
    /**
     * Collects the clickable areas and buttons drawn in a frame, so clicks are matched against
     * what was last rendered.
     */
    private final Ui ui = new Ui();
    /**
     * One entry per panel line, in draw order; entry i is laid out at rowY(i) by both rebuild and
     * drawPanel.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Sorted ids shown in the list, which may include a new id that exists only as a local draft.
     */
    private List<class_2960> ids = new ArrayList<>();
    /**
     * Starts at -1 so the first init or render always refreshes.
     */
    private int seenVersion = -1;
    private class_2960 selected;
    /**
     * The JSON being edited. Row callbacks capture this object, or a skill object inside it, so
     * whenever the draft or its skill array is replaced the rows must be rebuilt.
     */
    private JsonObject draft;
    private boolean dirty;
    /**
     * True while rebuild creates widgets, so the text listeners fired by setting initial values do
     * not count as edits.
     */
    private boolean building;
    private boolean draggingView;
    /**
     * Chooses the looks page over the basic page; it only matters while no skill is selected.
     */
    private boolean looks;
    /**
     * Set by save() and cleared by any later edit or by the server reply.
     */
    private boolean saving;
    private boolean showHitbox = true;
    /**
     * Index into the draft's skills array, or -1 when the panel shows the NPC's own pages.
     */
    private int skill = -1;
    private int listScroll;
    private float viewYaw = 30f;
    /**
     * Entity drawn in the preview box; it stays null when no world is loaded.
     */
    private Npc preview;

    /**
     * Key of a destructive action waiting for its second click; any edit clears it.
     */
    private String armed;
    private class_2561 status = class_2561.method_43471("svrengine.npc.hint");
    private int statusColor = Ui.MUTED;

    public NpcEditorScreen(class_437 parent) {
        super(class_2561.method_43471("svrengine.npc.title"));
        this.parent = parent;
    }

    /**
     * Typed rows carry a text field; pick and cycle rows carry instead a click action and the text
     * shown in their box.
     */
    @Environment(EnvType.CLIENT)
    private record Row(class_2561 label, class_342 field, Runnable action, String shown) { }

    // ------------------------------------------------------------------ data

    private void refresh() {
        // Recording the version first stops the render loop from refreshing again until the synced
        // data changes.
        seenVersion = Synced.NPCS.version();
        List<class_2960> list = new ArrayList<>(Synced.NPCS.json().keySet());
        // Keeps a new, never-saved id in the list so it stays selectable.
        if (selected != null && !list.contains(selected)) list.add(selected);
        list.sort(null);
        ids = list;
        // On first use the first id opens. Afterwards the selected id is reloaded from synced data
        // only when the draft is clean, so a dirty draft survives a sync, and an unsynced id is
        // never reloaded.
        if (draft == null && selected == null && !ids.isEmpty()) open(ids.get(0));
        else if (selected != null && !dirty && Synced.NPCS.json().containsKey(selected)) {
            open(selected);
        }
    }

    private void open(class_2960 id) {
        String json = Synced.NPCS.json().get(id);
        // The selected skill is reset only when switching to another id, so reopening the same NPC
        // after a sync keeps the skill that was being edited.
        if (!id.equals(selected)) skill = -1;
        selected = id;
        // An id with no synced JSON gets the blank template.
        draft = json == null ? blank() : JsonParser.parseString(json).getAsJsonObject();
        dirty = false;
        // Bounds the kept index: if a reload leaves 1 skill while skill was 2, the panel falls
        // back to the NPC pages.
        if (skill >= skills().size()) skill = -1;
        rebuild();
        updatePreview();
    }

    private static JsonObject blank() {
        JsonObject o = new JsonObject();
        o.addProperty("name", "NPC");
        o.addProperty("model", "svrengine:knight");
        o.addProperty("health", 20);
        o.addProperty("faction", "hostile");
        o.add("skills", new JsonArray());
        // The template's idle and walk are filled only when the knight model is already in
        // Synced.MODELS.
        guessLoops(o);
        return o;
    }

    private void select(class_2960 id) {
        if (id.equals(selected)) return;
        // With unsaved edits, the first click arms "discard:<id>" and shows a warning; a second
        // click on the same id opens it. Clicking a different id re-arms for that one instead.
        if (dirty && !confirm("discard:" + id, "svrengine.editor.confirm_discard")) return;
        open(id);
    }

    private JsonArray skills() {
        // Without a draft a new empty array is returned, which is attached to nothing, so the
        // skill list simply draws empty.
        if (draft == null) return new JsonArray();
        // The array is created inside the draft so later adds and removes change the draft itself.
        if (!draft.has("skills")) draft.add("skills", new JsonArray());
        return draft.getAsJsonArray("skills");
    }

    private void changed() {
        // rebuild sets field text, which fires field listeners; this guard keeps those calls from
        // marking the draft dirty.
        if (building) return;
        dirty = true;
        // An edit after a save is not in it, so the save's reply leaves the draft marked.
        saving = false;
        // Any edit cancels a pending confirm, so discard or delete needs two fresh clicks.
        armed = null;
        updatePreview();
    }

    /** Keep the live preview's definition in sync with the draft, and recompute
     *  its size so edits show immediately. */
    private void updatePreview() {
        if (draft == null || preview == null) return;
        try {
            // A definition that fails to parse leaves the preview on its last valid definition and
            // reports the error in the status line.
            preview.preview = NpcDef.parse(draft);
            preview.method_18382();
        } catch (RuntimeException e) {
            say(class_2561.method_43469("svrengine.editor.invalid", String.valueOf(e.getMessage())), Ui.DANGER);
        }
    }

    private boolean confirm(String action, String message) {
        // Two-step confirm: the first call arms the action, shows the message and refuses; an
        // identical second call disarms and agrees. Calling with another action just moves the arm
        // to it.
        if (action.equals(armed)) { armed = null; return true; }
        armed = action;
        say(class_2561.method_43471(message), Ui.MARK);
        return false;
    }

    private void say(class_2561 message, int color) {
        status = message;
        statusColor = color;
    }

    void onResult(boolean ok, class_2561 message) {
        // A server reply clears dirty only for a save this screen sent with no edit since, so
        // replies to deletes or imports leave unsaved edits marked.
        if (ok && saving) dirty = false;
        saving = false;
        say(message, ok ? Ui.OK : Ui.DANGER);
    }

    private void page(boolean showLooks) {
        looks = showLooks;
        // Rows depend on the page, so they are rebuilt.
        rebuild();
    }

    // ----------------------------------------------------------- resources

    private List<String> modelBones() {
        // A null id or a model missing from Synced.MODELS gives an empty list, so bone pickers
        // then offer only the none entry.
        class_2960 model = draft != null && draft.has("model")
                ? class_2960.method_12829(draft.get("model").getAsString()) : null;
        NpcModels.Baked baked = model == null ? null : Synced.MODELS.get(model);
        return baked == null ? List.of() : NpcModels.bones(baked.geometry());
    }

    /**
     * Returns a fresh list of the model's clip names, empty under the same conditions as
     * modelBones.
     */
    private List<String> modelAnimations() {
        class_2960 model = draft != null && draft.has("model")
                ? class_2960.method_12829(draft.get("model").getAsString()) : null;
        NpcModels.Baked baked = model == null ? null : Synced.MODELS.get(model);
        return baked == null ? List.of()
                : new ArrayList<>(baked.animations().animations().keySet());
    }

    /** Pick reasonable idle/walk loops from the model's own clips. */
    private static void guessLoops(JsonObject o) {
        // Expects "model" to be present; with no baked model loaded nothing is guessed.
        class_2960 model = class_2960.method_12829(o.get("model").getAsString());
        NpcModels.Baked baked = model == null ? null : Synced.MODELS.get(model);
        if (baked == null) return;
        for (String loop : List.of("idle", "walk")) {
            // An idle or walk clip already chosen is never replaced.
            if (o.has(loop)) continue;
            // Case-insensitive substring match, with the alphabetically first match winning: with
            // clips "walk_fast" and "Walk", "Walk" sorts first and becomes walk.
            baked.animations().animations().keySet().stream()
                    .filter(n -> n.toLowerCase(Locale.ROOT).contains(loop))
                    .sorted().findFirst().ifPresent(n -> o.addProperty(loop, n));
        }
    }

    /** Play a preview animation: the selected skill's own attack clip, else walk. */
    private void play() {
        if (preview == null || draft == null) return;
        // With a skill selected its "animation" is played, otherwise the draft's "walk"; nothing
        // plays when that key is absent.
        JsonObject s = skill >= 0 ? skills().get(skill).getAsJsonObject() : draft;
        String key = skill >= 0 ? "animation" : "walk";
        if (s.has(key)) preview.playAnimation(s.get(key).getAsString());
    }

    // --------------------------------------------------------------- actions

    private void save() {
        if (selected == null || draft == null) return;
        // The same parse the preview uses validates the draft, so an invalid draft is reported and
        // never sent.
        try { NpcDef.parse(draft); }
        catch (RuntimeException e) {
            say(class_2561.method_43469("svrengine.editor.invalid", String.valueOf(e.getMessage())), Ui.DANGER);
            return;
        }
        // Set before sending so that onResult treats the next successful reply as this save.
        saving = true;
        ClientPlayNetworking.send(new EditPayloads.Save(DataStore.NPC, selected, draft.toString()));
    }

    /**
     * Asks twice, keyed by the id, so a second click on Delete for the same NPC is needed.
     */
    private void delete() {
        if (selected == null) return;
        if (!confirm("delete:" + selected, "svrengine.editor.confirm_delete")) return;
        // For a server-stored entry a delete request is sent and dirty is cleared, so the next
        // sync can reload the draft. A built-in id stays selected and is reloaded from its
        // restored version; any other id is deselected and its panel emptied.
        if (Synced.NPCS.isSaved(selected)) {
            dirty = false;
            ClientPlayNetworking.send(new EditPayloads.Delete(DataStore.NPC, selected));
            if (!Synced.NPCS.isBuiltIn(selected)) {
                selected = null;
                draft = null;
                rebuild();
            }
        } else {
            // A draft never saved only exists here, so it is dropped locally; refresh then removes
            // it from the list and opens the first id.
            selected = null;
            draft = null;
            dirty = false;
            refresh();
        }
    }

    private void spawn() {
        if (selected == null) return;
        // Spawning uses the synced definition, so an unsaved draft or an id the server lacks is
        // refused with a hint.
        if (dirty || !Synced.NPCS.json().containsKey(selected)) {
            say(class_2561.method_43471("svrengine.npc.save_first"), Ui.MARK);
            return;
        }
        // The text handed on is the command "svrengine npc" followed by the full id, for example
        // "svrengine npc svrengine:knight".
        field_22787.field_1724.field_3944.method_45730("svrengine npc " + selected);
        say(class_2561.method_43469("svrengine.npc.spawned", selected.toString()), Ui.OK);
    }

    /** Open the dedicated per-animation editor for this model / the selected
     *  skill's attack clip. */
    private void editAnimations() {
        // A missing model key is parsed as an empty string; a null id or a model not in
        // Synced.MODELS reports an error and opens nothing.
        class_2960 model = class_2960.method_12829(
                draft.has("model") ? draft.get("model").getAsString() : "");
        if (model == null || Synced.MODELS.get(model) == null) {
            say(class_2561.method_43471("svrengine.npc.no_model"), Ui.DANGER);
            return;
        }
        // The animation editor starts on the selected skill's attack clip, else on the idle clip,
        // or on none when that key is unset.
        JsonObject s = skill >= 0 ? skills().get(skill).getAsJsonObject() : draft;
        String key = skill >= 0 ? "animation" : "idle";
        field_22787.method_1507(new ModelAnimationEditorScreen(this, model,
                s.has(key) ? s.get(key).getAsString() : null));
    }

    // ------------------------------------------------------------- creation

    private void askName(JsonObject from) {
        // from is null for New and a deep copy for Copy. Only New asks before dropping unsaved
        // edits, since a copy carries the current draft's content with it.
        if (from == null && dirty && !confirm("new", "svrengine.editor.confirm_discard")) return;
        field_22787.method_1507(new PickerScreen(this,
                class_2561.method_43471("svrengine.editor.name_title"), List.of(), true, name -> {
            // The namespace is always svrengine and the name is trimmed, so " orc " becomes
            // svrengine:orc; a name the identifier parser rejects comes back null.
            class_2960 id = class_2960.method_12829("svrengine:" + name.trim());
            // Paths containing ".." are refused along with unparsable names.
            if (id == null || id.method_12832().contains("..")) {
                say(class_2561.method_43471("svrengine.editor.name_bad"), Ui.DANGER);
                return;
            }
            // Any listed id is taken, including another unsaved new one.
            if (ids.contains(id)) {
                say(class_2561.method_43471("svrengine.editor.name_taken"), Ui.DANGER);
                return;
            }
            selected = id;
            draft = from == null ? blank() : from;
            skill = -1;
            // Refresh puts the new id into the list and leaves the draft alone, since the id is
            // not synced yet.
            refresh();
            // Set after refresh so the new draft is marked unsaved; refresh does not reopen it
            // because the id has no synced JSON yet.
            dirty = true;
            rebuild();
            updatePreview();
        }));
    }

    /** Import an external .geo.json: pick it from the import folder, then upload
     *  it as a new model. With nothing to import, the folder is opened instead. */
    private void importModel() {
        List<String> names = new ArrayList<>();
        try {
            // Creating the folder first means listing does not fail on first use.
            Files.createDirectories(IMPORT_DIR);
            try (Stream<Path> files = Files.list(IMPORT_DIR)) {
                // Only file names ending in the model suffix are offered, shown with the suffix
                // removed.
                files.map(p -> p.getFileName().toString())
                        .filter(n -> n.endsWith(ModelFiles.GEO))
                        .forEach(n -> names.add(n.substring(0, n.length() - ModelFiles.GEO.length())));
            }
        } catch (IOException e) {
            say(class_2561.method_43470(String.valueOf(e.getMessage())), Ui.DANGER);
            return;
        }
        if (names.isEmpty()) {
            // The status line carries the folder path so the player knows where to place files.
            say(class_2561.method_43469("svrengine.npc.import_empty", IMPORT_DIR.toString()), Ui.MARK);
            class_156.method_668().method_672(IMPORT_DIR.toFile());
            return;
        }
        field_22787.method_1507(new PickerScreen(this,
                class_2561.method_43471("svrengine.npc.import_title"), names, false, name -> {
            // The picked name is lowercased and every character outside a-z, 0-9, '/', '.', '_'
            // and '-' becomes '_', so "Orc Warrior" gives svrengine:orc_warrior.
            class_2960 id = class_2960.method_12829("svrengine:"
                    + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_"));
            try {
                // The file is read and checked before anything is sent; read or check failures
                // show in the status line and nothing is uploaded.
                String json = ModelFiles.check(ModelFiles.read(IMPORT_DIR.resolve(name + ModelFiles.GEO)));
                ClientPlayNetworking.send(new EditPayloads.Save(DataStore.MODEL, id, json));
                // The open draft is switched to the new model at once, without waiting for the
                // server's reply; guessLoops adds clips only if Synced.MODELS already holds that
                // id, and existing idle or walk values stay.
                if (draft != null) {
                    draft.addProperty("model", id.toString());
                    guessLoops(draft);
                    changed();
                    rebuild();
                }
                say(class_2561.method_43469("svrengine.npc.import_sent", id.toString()), Ui.MUTED);
            } catch (IOException | RuntimeException e) {
                say(class_2561.method_43469("svrengine.editor.invalid", String.valueOf(e.getMessage())), Ui.DANGER);
            }
        }));
    }

    // --------------------------------------------------------------- skills

    private void addSkill() {
        // A new skill starts with its own values, which differ from the DEFAULTS hints (damage 4
        // and hit 8 here, against hints of 0 and 10).
        JsonObject s = new JsonObject();
        s.addProperty("range", 3);
        s.addProperty("cooldown", 40);
        s.addProperty("damage", 4);
        s.addProperty("hit", 8);
        s.addProperty("time", 16);
        skills().add(s);
        // Selecting the new skill switches the panel to its parameters.
        skill = skills().size() - 1;
        changed();
        rebuild();
    }

    private void removeSkill() {
        if (skill < 0) return;
        // Removing by index shifts later skills down, so the selection is cleared.
        skills().remove(skill);
        skill = -1;
        changed();
        rebuild();
    }

    private void moveSkillUp() {
        // The first skill, or no selection, cannot move up.
        if (skill <= 0) return;
        // Example with [A, B, C] and skill 2: C is removed leaving [A, B], it is inserted at 1
        // giving [A, C, B], a new array replaces "skills", and skill becomes 1.
        JsonElement s = skills().remove(skill);
        List<JsonElement> all = new ArrayList<>(skills().asList());
        all.add(skill - 1, s);
        JsonArray a = new JsonArray();
        all.forEach(a::add);
        draft.add("skills", a);
        skill--;
        changed();
        rebuild();
    }

    // --------------------------------------------------------------- layout

    @Override
    protected void method_25426() {
        // The preview entity is created once, only when a world exists, and is kept across
        // re-inits such as resizes.
        if (preview == null && field_22787.field_1687 != null)
            preview = SvrEngine.NPC.method_5883(field_22787.field_1687);
        // On resize the unchanged data only needs its widgets rebuilt; if the synced version has
        // moved, a full refresh runs first, and the widgets are rebuilt either way, since
        // refresh keeps a dirty draft without rebuilding them.
        if (draft == null || seenVersion != Synced.NPCS.version()) refresh();
        // Run after any refresh so the widgets match the current draft and page.
        rebuild();
        updatePreview();
    }

    private void rebuild() {
        // Guards field listeners for the whole build; the finally block resets it even on the
        // early return.
        building = true;
        try {
            method_37067();
            rows.clear();
            // Without a draft the panel has no rows.
            if (draft == null) return;

            // On the skill page every row is bound to the selected skill's object, so its edits
            // land inside the skills array.
            if (skill >= 0) {
                JsonObject s = skills().get(skill).getAsJsonObject();
                // Optional pickers add a none entry that removes the key; skill ids come from
                // Synced.SKILLS at click time.
                pickRow("skill", s, "skill", () -> names(Synced.SKILLS.json().keySet()), true, null);
                pickRow("animation", s, "animation", this::modelAnimations, true, null);
                numberRow("range", s, "range", false);
                numberRow("cooldown", s, "cooldown", true);
                numberRow("damage", s, "damage", false);
                numberRow("hit", s, "hit", true);
                numberRow("time", s, "time", true);
                numberRow("area", s, "area", false);
                pickRow("projectile", s, "projectile", () -> names(class_7923.field_41178.method_10235()), true, null);
                numberRow("projectile_speed", s, "projectile_speed", false);
                numberRow("projectile_gravity", s, "projectile_gravity", false);
            } else if (looks) {
                // The model cannot be unset; after a new model is picked, guessLoops fills idle
                // and walk if they are still missing.
                pickRow("model", draft, "model", () -> names(Synced.MODELS.json().keySet()), false,
                        () -> guessLoops(draft));
                numberRow("scale", draft, "scale", false);
                numberRow("width", draft, "width", false);
                numberRow("height", draft, "height", false);
                pickRow("idle", draft, "idle", this::modelAnimations, true, null);
                pickRow("walk", draft, "walk", this::modelAnimations, true, null);
                pickRow("main_hand", draft, "main_hand", () ->
                        names(class_7923.field_41178.method_10235()), true, null);
                pickRow("main_hand_bone", draft, "main_hand_bone", this::modelBones, true, null);
                pickRow("off_hand", draft, "off_hand", () ->
                        names(class_7923.field_41178.method_10235()), true, null);
                pickRow("off_hand_bone", draft, "off_hand_bone", this::modelBones, true, null);
                listRow("hide_bones", draft, "hide_bones");
            } else {
                textRow("name", draft, "name");
                // An unset faction is shown and cycled as hostile.
                cycleRow("faction", FACTIONS, draft.has("faction") ? draft.get("faction").getAsString() : "hostile",
                        v -> draft.addProperty("faction", v));
                // A missing mob_control counts as on; cycling writes an explicit boolean.
                boolean mobControl = !draft.has("mob_control") || draft.get("mob_control").getAsBoolean();
                cycleRow("mob_control", List.of("on", "off"), mobControl ? "on" : "off",
                        v -> draft.addProperty("mob_control", v.equals("on")));
                numberRow("health", draft, "health", false);
                numberRow("armor", draft, "armor", false);
                numberRow("speed", draft, "speed", false);
                numberRow("follow_range", draft, "follow_range", false);
                numberRow("wander", draft, "wander", false);
                numberRow("leash", draft, "leash", false);
            }

            // Only typed rows get widgets, placed at their row index so they line up with the
            // labels drawPanel draws at rowY(i).
            for (int i = 0; i < rows.size(); i++) {
                class_342 f = rows.get(i).field();
                if (f == null) continue;
                f.method_55444(fieldW(), FIELD_H, fieldX(), rowY(i));
                f.method_1870(false);
                method_37063(f);
            }
        } finally {
            building = false;
        }
    }

    /**
     * For example "health" gives the key svrengine.npc.field.health.
     */
    private static class_2561 label(String key) {
        return class_2561.method_43471("svrengine.npc.field." + key);
    }

    /**
     * Turns ids into "namespace:path" strings for the pickers.
     */
    private static List<String> names(Collection<class_2960> ids) {
        return new ArrayList<>(ids.stream().map(class_2960::toString).toList());
    }

    // ------------------------------------------------------- row builders

    private void textRow(String key, JsonObject o, String prop) {
        // Text is stored as a string even when empty, so clearing the name leaves "" rather than
        // removing the key.
        rows.add(new Row(label(key), field(o.has(prop) ? o.get(prop).getAsString() : "",
                s -> new JsonPrimitive(s), o, prop), null, null));
    }

    private void numberRow(String key, JsonObject o, String prop, boolean integer) {
        String value = o.has(prop) ? o.get(prop).getAsString() : "";
        class_342 field;
        rows.add(new Row(label(key), field = field(value, s -> {
            // A blank number removes the key, so the box falls back to showing its default hint.
            if (s.isBlank()) return null;
            // Integer fields reject decimals: "2.5" throws, the text turns red and the draft keeps
            // its last valid value.
            if (integer) return new JsonPrimitive(Integer.parseInt(s.trim()));
            float v = Float.parseFloat(s.trim());
            // Whole values are stored as integers, so "2.0" is saved as 2 while "0.25" stays a
            // float.
            return new JsonPrimitive(v == (int) v ? (Number) (int) v : v);
        }, o, prop), null, null));
        // Only properties listed in DEFAULTS get a hint.
        if (DEFAULTS.containsKey(prop))
            field.method_47404(class_2561.method_43470(DEFAULTS.get(prop)).method_54663(Ui.MUTED));
    }

    private void listRow(String key, JsonObject o, String prop) {
        List<String> now = new ArrayList<>();
        if (o.has(prop)) o.getAsJsonArray(prop).forEach(e -> now.add(e.getAsString()));
        rows.add(new Row(label(key), field(String.join(", ", now), s -> {
            JsonArray a = new JsonArray();
            // Parts are trimmed and blanks skipped, so "head, ,arm" becomes ["head","arm"]; a list
            // with no names removes the key.
            for (String part : s.split(",")) if (!part.isBlank()) a.add(part.trim());
            return a.isEmpty() ? null : a;
        }, o, prop), null, null));
    }

    private void pickRow(String key, JsonObject o, String prop,
                         Supplier<List<String>> options, boolean optional, Runnable after) {
        // The localized none label is both what an unset row shows and the picker value meaning
        // "remove the key".
        String none = class_2561.method_43471("svrengine.npc.none").getString();
        // An unset property shows its default when one exists, so an unset main_hand_bone reads
        // right_hand though nothing is stored.
        String value = o.has(prop) ? o.get(prop).getAsString() : DEFAULTS.getOrDefault(prop, none);
        rows.add(new Row(label(key), null, () -> {
            // Options are fetched when the box is clicked, so they reflect the current model and
            // synced data.
            List<String> list = new ArrayList<>(options.get());
            if (optional) list.add(none);
            field_22787.method_1507(new PickerScreen(this, label(key), list, false, v -> {
                if (v.equals(none)) o.remove(prop);
                else o.addProperty(prop, v);
                // The follow-up runs before changed(), so the preview is updated with both the
                // pick and its effects.
                if (after != null) after.run();
                changed();
                rebuild();
            }));
        }, value));
    }

    private void cycleRow(String key, List<String> values, String current, Consumer<String> set) {
        rows.add(new Row(label(key), null, () -> {
            // Steps to the next value and wraps: "neutral" at index 2 goes to (2 + 1) % 3 = 0,
            // hostile. A value not in the list counts as index 0 and moves to index 1.
            set.accept(values.get((Math.max(0, values.indexOf(current)) + 1) % values.size()));
            changed();
            rebuild();
        }, class_2561.method_43471("svrengine.npc." + key + "." + current).getString()));
    }

    private class_342 field(String value, Function<String, JsonElement> parse, JsonObject o, String prop) {
        // Created with a placeholder width; rebuild sets its real position and size.
        class_342 f = new class_342(field_22793, 0, 0, 10, FIELD_H, class_2561.method_43473());
        f.method_1880(256);
        f.method_1852(value);
        // Each change is parsed right away: a valid value is written or removed and the text
        // resets to normal colour; a failed parse only turns the text red, leaving the draft
        // unchanged.
        f.method_1863(s -> {
            // Set-up calls made during rebuild return here before touching the draft.
            if (building) return;
            try {
                JsonElement v = parse.apply(s);
                if (v != null) o.add(prop, v); else o.remove(prop);
                f.method_1868(Ui.TEXT);
                changed();
            } catch (RuntimeException ex) {
                f.method_1868(Ui.DANGER);
            }
        });
        return f;
    }

    // -------------------------------------------------------------- geometry

    private int listW() { return Math.max(90, Math.min(130, field_22789 / 5)); }
    /**
     * The panel takes 30% of the width, clamped to 150..190; at width 640 that is 192, so 190, and
     * the list is 640 / 5 = 128 wide.
     */
    private int panelW() { return Math.max(150, Math.min(190, field_22789 * 3 / 10)); }
    private int panelX() { return field_22789 - panelW() - 2; }
    /**
     * Fields start after a 6-pixel margin, the 52-pixel label column and a 4-pixel gap, i.e. 62
     * pixels into the panel.
     */
    private int fieldX() { return panelX() + 6 + LABEL_W + 4; }
    private int fieldW() { return panelW() - (fieldX() - panelX()) - 6; }
    /**
     * The first row sits 20 pixels below the panel top, leaving room for the page tabs or the
     * skill heading.
     */
    private int rowY(int i) { return TOP + 20 + i * FIELD_ROW; }
    private int midX() { return listW() + 4; }
    private int midW() { return panelX() - midX() - 4; }
    /**
     * Just over half the usable height, at least 70: a height of 360 gives (360 - 22 - 18) * 11 /
     * 20 = 176.
     */
    private int previewH() { return Math.max(70, (field_22790 - TOP - 18) * 11 / 20); }
    private int skillsY() { return TOP + 2 + previewH() + 4; }

    // ----------------------------------------------------------- rendering

    @Override
    public void method_25393() { if (preview != null) preview.field_6012++; }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Synced changes are noticed here, once per frame, rather than by a callback.
        if (seenVersion != Synced.NPCS.version()) refresh();
        // Clears last frame's click areas before this frame registers new ones.
        ui.begin();
        graphics.method_25294(0, 0, field_22789, field_22790, Ui.BG);
        drawTop(graphics, mouseX, mouseY);
        drawList(graphics, mouseX, mouseY);

        if (draft != null) {
            int x = midX(), y = TOP + 2, w = midW(), h = previewH();
            Ui.panel(graphics, x, y, w, h);
            if (preview != null && NpcModels.modelOf(preview) != null) {
                class_898 dispatcher = field_22787.method_1561();
                // The dispatcher flag read here is written back after drawing, so showHitbox only
                // applies while the preview is drawn.
                boolean hitboxes = dispatcher.method_3958();
                dispatcher.method_3955(showHitbox);
                Ui.drawPlayer(graphics, x + 1, y + 1, x + w - 1, y + h - 1,
                        Math.max(20, h / 3), viewYaw, preview);
                dispatcher.method_3955(hitboxes);
            } else {
                graphics.method_51439(field_22793, class_2561.method_43471("svrengine.npc.no_model"),
                        x + 6, y + 6, Ui.DANGER, false);
            }
            graphics.method_51439(field_22793, class_2561.method_43471("svrengine.anim.turn_hint"),
                    x + 4, y + h - 11, Ui.MUTED, false);

            class_2561 hitbox = class_2561.method_43471("svrengine.npc.hitbox");
            ui.button(graphics, field_22793, x + w - field_22793.method_27525(hitbox) - 14, y + 3, hitbox,
                    showHitbox, mouseX, mouseY, () -> showHitbox = !showHitbox);

            drawSkills(graphics, mouseX, mouseY);
            drawPanel(graphics, mouseX, mouseY);
        }

        graphics.method_51439(field_22793, status, 6, field_22790 - 11, statusColor, false);
    }

    private void drawTop(class_332 graphics, int mx, int my) {
        graphics.method_25294(0, 0, field_22789, TOP - 2, Ui.PANEL);
        graphics.method_25294(0, TOP - 2, field_22789, TOP - 1, Ui.LINE);
        graphics.method_51439(field_22793, field_22785, 6, 6, Ui.TEXT, false);
        // The id's path is shown after the title, with " *" and a warning colour while unsaved.
        if (selected != null)
            graphics.method_51433(field_22793, selected.method_12832() + (dirty ? "  *" : ""),
                    14 + field_22793.method_27525(field_22785), 6, dirty ? Ui.MARK : Ui.MUTED, false);

        // Buttons are laid out right to left; each call returns its left edge, and 4 pixels of gap
        // are subtracted before the next.
        int x = field_22789 - 4, y = 3;
        x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.editor.save"), true, mx, my, this::save) - 4;
        x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.editor.play"), false, mx, my, this::play) - 4;
        x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.npc.spawn"), false, mx, my, this::spawn) - 4;
        if (draft != null)
            x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.npc.animations"), false, mx, my, this::editAnimations) - 4;
        // A built-in entry with nothing stored on the server has nothing to remove, so no button;
        // for built-ins the button restores rather than deletes.
        if (selected != null && (Synced.NPCS.isSaved(selected) || !Synced.NPCS.isBuiltIn(selected))) {
            class_2561 label = class_2561.method_43471(Synced.NPCS.isBuiltIn(selected)
                    ? "svrengine.editor.restore" : "svrengine.editor.delete");
            x = ui.buttonEndingAt(graphics, field_22793, x, y, label, false, mx, my, this::delete) - 4;
        }
        if (draft != null)
            x = ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.editor.copy"), false, mx, my,
                    () -> askName(draft.deepCopy())) - 4;
        ui.buttonEndingAt(graphics, field_22793, x, y, class_2561.method_43471("svrengine.links.back"), false, mx, my, this::method_25419);
    }

    private void drawList(class_332 graphics, int mx, int my) {
        int lw = listW();
        Ui.panel(graphics, 2, TOP + 2, lw - 2, field_22790 - TOP - 18);
        int bx = 6 + ui.button(graphics, field_22793, 6, TOP + 6, class_2561.method_43471("svrengine.editor.new"), false, mx, my,
                () -> askName(null)) + 3;
        ui.button(graphics, field_22793, bx, TOP + 6, class_2561.method_43471("svrengine.npc.import"), false, mx, my, this::importModel);

        // Rows that fit below the New and Import buttons and above the status line.
        int y0 = TOP + 24, visible = (field_22790 - TOP - 18 - 26) / SKILL_ROW;
        // Clamps the scroll to the list; the outer max keeps it at 0 when every id fits, since
        // ids.size() - visible is then negative.
        listScroll = Math.max(0, Math.min(listScroll, ids.size() - visible));
        graphics.method_44379(2, y0, lw, field_22790 - 16);
        for (int i = 0; i < visible && listScroll + i < ids.size(); i++) {
            class_2960 id = ids.get(listScroll + i);
            int y = y0 + i * SKILL_ROW;
            boolean sel = id.equals(selected);
            if (sel) graphics.method_25294(3, y - 1, lw - 1, y + SKILL_ROW - 1, Ui.GRID);
            // Ids with no synced JSON, meaning unsaved new entries, use the warning colour.
            int color = sel ? Ui.ACCENT : !Synced.NPCS.json().containsKey(id) ? Ui.MARK : Ui.TEXT;
            graphics.method_51433(field_22793, field_22793.method_27523(id.method_12832(), lw - 18), 7, y + 1, color, false);
            // A small square marks a built-in entry that also has a stored version on the server.
            if (Synced.NPCS.isBuiltIn(id) && Synced.NPCS.isSaved(id))
                graphics.method_25294(lw - 8, y + 4, lw - 5, y + 7, Ui.MARK);
            ui.area(2, y - 1, lw - 2, SKILL_ROW, () -> select(id));
        }
        graphics.method_44380();
    }

    private void drawSkills(class_332 graphics, int mx, int my) {
        int x = midX(), y = skillsY(), w = midW(), h = field_22790 - y - 16;
        Ui.panel(graphics, x, y, w, h);
        class_2561 heading = class_2561.method_43471("svrengine.npc.skills");
        graphics.method_51439(field_22793, heading, x + 6, y + 5, skill < 0 ? Ui.TEXT : Ui.ACCENT, false);
        // Clicking the heading deselects the skill and returns the panel to the NPC pages.
        ui.area(x, y, field_22793.method_27525(heading) + 12, 16, () -> { skill = -1; rebuild(); });
        ui.buttonEndingAt(graphics, field_22793, x + w - 4, y + 2,
                class_2561.method_43471("svrengine.npc.add_skill"), false, mx, my, this::addSkill);

        JsonArray list = skills();
        // Only skills that fit are listed; later ones are neither drawn nor clickable.
        int visible = (h - 20) / SKILL_ROW;
        for (int i = 0; i < list.size() && i < visible; i++) {
            JsonObject s = list.get(i).getAsJsonObject();
            int ry = y + 19 + i * SKILL_ROW;
            int index = i;
            if (i == skill) graphics.method_25294(x + 1, ry - 1, x + w - 1, ry + SKILL_ROW - 1, Ui.GRID);
            // The label is the skill id without the svrengine namespace, else its animation, else
            // a dash.
            String name = s.has("skill") ? s.get("skill").getAsString().replace("svrengine:", "")
                    : s.has("animation") ? s.get("animation").getAsString() : "—";
            // Range, damage and cooldown show their defaults when unset; the area note is added
            // only for an area above 0, and a projectile note when one is set.
            String line = (i + 1) + ". " + name + "  "
                    + class_2561.method_43469("svrengine.npc.skill_line",
                        num(s, "range", "3"), num(s, "damage", "0"), num(s, "cooldown", "40")).getString()
                    + (s.has("area") && s.get("area").getAsFloat() > 0 ? " "
                        + class_2561.method_43469("svrengine.npc.skill_area", num(s, "area", "0")).getString() : "")
                    + (s.has("projectile") ? " " + class_2561.method_43471("svrengine.npc.skill_projectile").getString() : "");
            graphics.method_51433(field_22793, field_22793.method_27523(line, w - 12), x + 6, ry + 1,
                    i == skill ? Ui.ACCENT : Ui.TEXT, false);
            // Picking a skill rebuilds the panel for it and plays its attack clip.
            ui.area(x + 1, ry - 1, w - 2, SKILL_ROW, () -> { skill = index; rebuild(); play(); });
        }
        if (list.isEmpty())
            graphics.method_51439(field_22793, class_2561.method_43471("svrengine.npc.no_skills"),
                    x + 6, y + 21, Ui.MUTED, false);
    }

    /**
     * Reads a value as text for display, with a fallback when the key is absent.
     */
    private static String num(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    private void drawPanel(class_332 graphics, int mx, int my) {
        int x = panelX(), y = TOP + 2;
        Ui.panel(graphics, x, y, panelW(), field_22790 - TOP - 18);

        // Page tabs appear only on the NPC pages; with a skill selected a numbered heading
        // replaces them.
        if (skill < 0) {
            int tx = x + 6 + ui.button(graphics, field_22793, x + 6, y + 3, class_2561.method_43471("svrengine.npc.page.basic"),
                    !looks, mx, my, () -> page(false)) + 3;
            ui.button(graphics, field_22793, tx, y + 3, class_2561.method_43471("svrengine.npc.page.looks"),
                    looks, mx, my, () -> page(true));
        } else {
            graphics.method_51439(field_22793, class_2561.method_43469("svrengine.npc.skill_heading", skill + 1),
                    x + 6, y + 5, Ui.TEXT, false);
        }

        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int ry = rowY(i);
            graphics.method_51439(field_22793, row.label(), x + 6, ry + 3, Ui.MUTED, false);
            // Pick and cycle rows are drawn here as boxes with a click area; typed rows are drawn
            // by their own widgets.
            if (row.field() == null) {
                boolean hover = Ui.inside(mx, my, fieldX(), ry, fieldW(), FIELD_H);
                graphics.method_25294(fieldX(), ry, fieldX() + fieldW(), ry + FIELD_H, Ui.BG);
                graphics.method_49601(fieldX(), ry, fieldW(), FIELD_H, hover ? Ui.ACCENT : Ui.LINE);
                graphics.method_51433(field_22793, field_22793.method_27523(row.shown(), fieldW() - 6),
                        fieldX() + 3, ry + 3, Ui.TEXT, false);
                ui.area(fieldX(), ry, fieldW(), FIELD_H, row.action());
            }
        }
        if (skill >= 0) {
            // Skill buttons sit just below the last row, and Move up is offered only when the
            // skill is not first.
            int by = rowY(rows.size()) + 4;
            int w = ui.button(graphics, field_22793, x + 6, by, class_2561.method_43471("svrengine.npc.remove_skill"),
                    false, mx, my, this::removeSkill);
            if (skill > 0)
                ui.button(graphics, field_22793, x + 6 + w + 3, by, class_2561.method_43471("svrengine.npc.move_up"),
                        false, mx, my, this::moveSkillUp);
        }
    }

    // ----------------------------------------------------------------- input

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Text fields get the click first.
        if (super.method_25402(mx, my, button)) return true;
        method_25395(null);
        // Matches areas and buttons registered during the last render.
        if (ui.click(mx, my)) return true;
        // A click elsewhere in the preview box starts turning the model.
        if (draft != null && Ui.inside(mx, my, midX(), TOP + 2, midW(), previewH())) {
            draggingView = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        // Two degrees per pixel dragged; the remainder keeps the angle inside -360..360.
        if (draggingView) { viewYaw = (viewYaw + (float) dx * 2f) % 360f; return true; }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        draggingView = false;
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // Three rows per wheel step over the list; drawList clamps the result on the next frame.
        if (mx < listW()) listScroll -= (int) Math.signum(vertical) * 3;
        return true;   // scrolling only moves the list; the preview is dragged to turn
    }

    @Override
    public boolean method_25404(int keyCode, int scan, int mods) {
        // Space plays only when the focused element is not a text field, so typing a space still
        // works.
        boolean typing = method_25399() instanceof class_342;
        // Ctrl+S saves; space plays when no text box has focus
        if (keyCode == GLFW.GLFW_KEY_S && method_25441()) { save(); return true; }
        if (!typing && keyCode == GLFW.GLFW_KEY_SPACE) { play(); return true; }
        return super.method_25404(keyCode, scan, mods);
    }

    @Override
    public void method_25419() {
        // Closing always returns to the parent screen, without asking about unsaved edits.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() { return false; }
}
