/*
 * Edits skill definitions as JSON drafts: it lists the synced skill ids, opens one into a mutable
 * JsonObject draft, and lays out a form whose widgets write straight back into that draft and mark
 * it dirty. A timeline beside the preview places events by tick, selects them, and drags them to
 * new ticks. Save checks the draft with Skill.parse, then sends it as pretty-printed JSON, and the
 * reply through onResult clears dirty only if no edit came in between. The draft, the selected
 * event index and the form rows are shared state, so rebuild must follow any change to the
 * selection or to the draft's structure. Rendering compares the synced version every frame and
 * refreshes when it moves.
 */
package com.garnovel.svrengine.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.garnovel.svrengine.DataStore;
import com.garnovel.svrengine.EditPayloads;
import com.garnovel.svrengine.Skill;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7833;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * The in-game skill editor. Three columns: the skill list, a preview of the player
 * animating, and a form for the selected skill or selected event. A timeline below
 * the preview lays the skill out in ticks and is where events are placed and moved.
 */
@Environment(EnvType.CLIENT)
public final class SkillEditorScreen extends class_437 {
	/**
	 * Pretty printing shapes the JSON text that save sends.
	 */
	static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/** Track order, top to bottom, with the mod key each track edits. */
	private static final String[] TRACKS = {"animation", "sound", "particle", "camera_shake"};

	/**
	 * TOP is the header height, ROW the height of one timeline track, and FIELD_ROW the vertical
	 * step between form rows.
	 */
	private static final int TOP = 22, ROW = 16, LABEL_W = 46, FIELD_H = 14, FIELD_ROW = 16;

	/**
	 * Buttons and click areas are registered on this while drawing, after ui.begin() resets it
	 * each frame, and ui.click dispatches a press to whatever the last frame registered.
	 */
	private final Ui ui = new Ui();
	/** One draft field row: its label, its widgets, and what picking opens (if anything). */
	@Environment(EnvType.CLIENT)
	private record Row(class_2561 label, List<class_342> fields,
			Runnable pick, String shown) {}

	/**
	 * Row i of this list is drawn at rowY(i). rebuild0 refills the list, and it must match the
	 * widgets it adds.
	 */
	private final List<Row> rows = new ArrayList<>();
	/**
	 * Sorted ids of the synced skills, plus the selection when that is not synced yet.
	 */
	private List<class_2960> skillIds = new ArrayList<>();
	/**
	 * Starts at -1 so the first render sees a version change and refreshes.
	 */
	private int seenVersion = -1;

	private class_2960 selected;
	private JsonObject draft;
	private boolean dirty;
	/** A save is on its way with no edit since; its reply clears dirty. */
	private boolean saving;

	/** Index into the draft's events, or {@code -1} for the skill's own settings. */
	private int event = -1;
	/**
	 * Index of the event following the mouse, or -1. The drag handler re-checks it against the
	 * event count.
	 */
	private int dragging = -1;
	/**
	 * First visible list entry. drawList clamps it, so scrolling may push it out of range for a
	 * moment.
	 */
	private int listScroll;

	/**
	 * Preview rotation in degrees, changed by dragging inside the preview.
	 */
	private float viewYaw = 30;
	private boolean draggingView;

	/**
	 * Message in the bottom-left corner, replaced through say().
	 */
	private class_2561 status = class_2561.method_43471("svrengine.editor.hint");
	private int statusColor = Ui.MUTED;
	/** The action a confirming button is waiting for a second click on. */
	private String armed;

	/**
	 * While true, changed() does nothing. That way the defaults rebuild0 writes, such as the zero
	 * vectors from vectorRow, do not mark the draft dirty.
	 */
	private boolean building;

	public SkillEditorScreen() {
		super(class_2561.method_43471("svrengine.editor.title"));
	}

	/**
	 * Reopens the selected skill from sync only when the draft is clean, so server changes show
	 * but local edits survive. A clean selection that is not synced is left as is. With nothing
	 * selected, the first id is opened.
	 */
	private void refresh() {
		seenVersion = Synced.SKILLS.version();
		List<class_2960> list = new ArrayList<>(Synced.SKILLS.json().keySet());
		if (selected != null && !list.contains(selected))
			list.add(selected); // keep the selection listed even when it is not synced
		// Natural ordering of the ids.
		list.sort(null);
		skillIds = list;
		if (selected == null && !skillIds.isEmpty()) {
			open(skillIds.get(0));
		} else if (selected != null && !dirty && Synced.SKILLS.json().containsKey(selected)) {
			open(selected);
		}
	}

	/**
	 * With unsaved edits, the same id must be clicked twice, since confirm arms on the first click
	 * and passes on the second.
	 */
	private void select(class_2960 id) {
		if (id.equals(selected))
			return;
		if (dirty && !confirm("discard:" + id, "svrengine.editor.confirm_discard"))
			return;
		open(id);
	}

	/**
	 * Reopening the same skill keeps the event index but clamps it to the new event count. With
	 * event 3 and two events it becomes 1; with no events it becomes -1. A skill missing from sync
	 * opens as the template.
	 */
	private void open(class_2960 id) {
		String json = Synced.SKILLS.json().get(id);
		if (!id.equals(selected))
			event = -1;
		selected = id;
		draft = json == null ? newSkill() : JsonParser.parseString(json).getAsJsonObject();
		dirty = false;
		event = Math.min(event, events().size() - 1);
		rebuild();
	}

	/**
	 * Template for skills with no synced JSON: the demo animation, short fades and no events.
	 */
	private static JsonObject newSkill() {
		return JsonParser.parseString("{\"animation\":\"svrengine:demo_cast\",\"fade_in\":2,\"fade_out\":3,\"events\":[]}")
				.getAsJsonObject();
	}

	/**
	 * Adds an empty events array to the draft when it has none, so callers can append to the
	 * result. With no draft the array is detached, so changes to it go nowhere.
	 */
	private JsonArray events() {
		if (draft == null)
			return new JsonArray();
		if (!draft.has("events"))
			draft.add("events", new JsonArray());
		return draft.getAsJsonArray("events");
	}

	/**
	 * Starts at 1 to skip "animation" and returns the first track key the event has, in track
	 * order. An event with none yields "", gets the camera-shake form, and is not drawn on the
	 * timeline.
	 */
	private static String kind(JsonObject e) {
		for (int i = 1; i < TRACKS.length; i++)
			if (e.has(TRACKS[i]))
				return TRACKS[i];
		return "";
	}

	/**
	 * A missing tick counts as 0.
	 */
	private static int tick(JsonObject e) {
		return e.has("tick") ? e.get("tick").getAsInt() : 0;
	}

	/**
	 * Clearing saving means the reply to an earlier save will not clear dirty over newer edits.
	 * Clearing armed cancels any pending confirmation.
	 */
	private void changed() {
		if (building)
			return;
		dirty = true;
		saving = false;
		armed = null;
	}

	/**
	 * Two-step confirmation keyed by the action string. The first call arms it and shows the
	 * message; only a second call with the same string returns true. A different action re-arms,
	 * and any edit disarms.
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

	void say(class_2561 message, int color) { status = message; statusColor = color; }
	/**
	 * Example: save sets saving, the user types, and changed() clears saving. An ok reply then
	 * leaves dirty true, because those edits were never sent.
	 */
	void onResult(boolean ok, class_2561 message) {
		if (ok && saving) dirty = false;
		saving = false;
		say(message, ok ? Ui.OK : Ui.DANGER);
	}

	/**
	 * Validation gate for play and save. Any RuntimeException from Skill.parse becomes a status
	 * message and a null result.
	 */
	private Skill parsed() {
		try {
			return Skill.parse(draft);
		} catch (RuntimeException e) {
			say(class_2561.method_43469("svrengine.editor.invalid", String.valueOf(e.getMessage())), Ui.DANGER);
			return null;
		}
	}

	/**
	 * Previews the parsed draft, not the synced version, so unsaved edits can be seen.
	 */
	private void play() {
		Skill skill = parsed();
		if (skill == null)
			return;
		if (!SkillPlayer.preview(field_22787, skill))
			say(class_2561.method_43469("svrengine.editor.no_animation", String.valueOf(skill.animation())), Ui.DANGER);
	}

	/**
	 * An invalid draft is never sent. dirty stays set until onResult reports success for this
	 * save.
	 */
	private void save() {
		if (selected == null || parsed() == null)
			return;
		saving = true;
		ClientPlayNetworking.send(new EditPayloads.Save(DataStore.SKILL, selected, GSON.toJson(draft)));
	}

	/**
	 * A saved skill is deleted on the server. A built-in stays selected, since its button reads as
	 * restore. A skill never saved is only dropped here, and refresh then opens the first listed
	 * skill.
	 */
	private void delete() {
		if (selected == null || !confirm("delete:" + selected, "svrengine.editor.confirm_delete"))
			return;
		if (Synced.SKILLS.isSaved(selected)) {
			dirty = false; // the server re-syncs right after, and a dirty reopen would prompt
			ClientPlayNetworking.send(new EditPayloads.Delete(DataStore.SKILL, selected));
			if (!Synced.SKILLS.isBuiltIn(selected)) { selected = null; draft = null; rebuild(); }
		} else {
			selected = null; draft = null; dirty = false; refresh();
		}
	}

	/**
	 * New asks for discard confirmation when dirty. Copy does not, because the draft carries over.
	 */
	private void askName(boolean copy) {
		if (!copy && dirty && !confirm("new", "svrengine.editor.confirm_discard"))
			return;
		field_22787.method_1507(new PickerScreen(this, class_2561.method_43471("svrengine.editor.name_title"),
				List.of(), true, name -> {
					// Names go in the svrengine namespace. A null id or a path containing ".." is
					// rejected, and so is any id already listed.
					class_2960 id = class_2960.method_12829("svrengine:" + name.trim());
					if (id == null || id.method_12832().contains("..")) {
						say(class_2561.method_43471("svrengine.editor.name_bad"), Ui.DANGER);
					} else if (skillIds.contains(id)) {
						say(class_2561.method_43471("svrengine.editor.name_taken"), Ui.DANGER);
					} else {
						// The order matters. refresh lists the new, unsynced id and does not
						// reopen it, since it is not synced. changed then marks it unsaved, and
						// rebuild shows its form.
						JsonObject start = copy && draft != null ? draft.deepCopy() : newSkill();
						selected = id;
						draft = start;
						event = -1;
						refresh();
						changed();
						rebuild();
					}
				}));
	}

	/**
	 * The setter runs on the picked value; the draft is then marked changed and the form rebuilt.
	 */
	private void pick(class_2561 title, List<String> options, Consumer<String> set) {
		field_22787.method_1507(new PickerScreen(this, title, options, false, v -> {
			set.accept(v);
			changed();
			rebuild(); // rebuild so a field row re-fills with the chosen value
		}));
	}

	/** Every animation a skill may reference: registered ones and synced ones, by their id. */
	static List<String> animationNames() {
		List<String> out = names(PlayerAnimationRegistry.getAnimations().keySet());
		Synced.ANIMATIONS.json().keySet().forEach(id -> {
			if (!out.contains(id.toString())) out.add(id.toString());
		});
		return out;
	}

	private static List<String> names(Iterable<class_2960> ids) {
		List<String> out = new ArrayList<>();
		ids.forEach(id -> out.add(id.toString()));
		return out;
	}

	/**
	 * The default branch builds a camera-shake event for any kind that is not sound or particle.
	 * The new event becomes the selection, and callers rebuild the form.
	 */
	private void addEvent(String kind, int tick) {
		String sample = switch (kind) {
			case "sound" -> "{\"sound\":\"minecraft:entity.player.attack.sweep\",\"volume\":1.0,\"pitch\":1.0}";
			case "particle" -> "{\"particle\":\"minecraft:crit\",\"offset\":[0.0,1.0,1.0],"
					+ "\"spread\":[0.3,0.3,0.3],\"speed\":0.1,\"count\":10}";
			default -> "{\"camera_shake\":2.0,\"duration\":6}";
		};
		JsonObject e = JsonParser.parseString(sample).getAsJsonObject();
		e.addProperty("tick", tick);
		events().add(e);
		event = events().size() - 1;
		changed();
	}

	/**
	 * Requires event >= 0. The button is drawn and the Delete key acts only then. Later events
	 * shift down one index.
	 */
	private void deleteEvent() {
		events().remove(event);
		event = -1;
		changed();
		rebuild();
	}

	/**
	 * Runs on first open and again on return from a picker or another screen.
	 */
	@Override
	protected void method_25426() {
		// Returning from a picker re-initialises the screen; the draft is kept unless the synced
		// skills changed meanwhile. Re-init cleared the form, and refresh keeps a dirty draft
		// without rebuilding it, so the form is rebuilt either way.
		if (draft == null || seenVersion != Synced.SKILLS.version())
			refresh();
		rebuild();
	}

	/** Rebuilds the right-hand form. */
	private void rebuild() {
		building = true;
		try {
			rebuild0();
		} finally {
			building = false;
		}
	}

	/**
	 * Drops the old widgets and rows first, so each rebuild adds exactly one set matching rows.
	 */
	private void rebuild0() {
		method_37067();
		rows.clear();
		if (draft == null)
			return;

		if (event < 0) {
			pickRow("animation", draft, "animation", SkillEditorScreen::animationNames);
			numberRow("fade_in", draft, "fade_in", true, false);
			numberRow("fade_out", draft, "fade_out", true, false);
			numberRow("speed", draft, "speed", false, false);
			numberRow("duration", draft, "duration", true, true);
			// Each click advances to the next mode and wraps at the end. "vanilla" (index 1)
			// becomes "third_person_model". An unknown value has index -1 and becomes "none".
			String fp = draft.has("first_person") ? draft.get("first_person").getAsString() : "none";
			rows.add(new Row(label("first_person"), List.of(), () -> {
				List<String> order = List.of("none", "vanilla", "third_person_model", "disabled");
				draft.addProperty("first_person", order.get((order.indexOf(fp) + 1) % order.size()));
				changed();
				rebuild();
			}, class_2561.method_43471("svrengine.editor.first_person." + fp).getString()));
		} else {
			// Every event form starts with its tick, which the drag handler also edits.
			JsonObject e = events().get(event).getAsJsonObject();
			numberRow("tick", e, "tick", true, false);
			switch (kind(e)) {
				case "sound" -> {
					pickRow("sound", e, "sound", () -> names(class_7923.field_41172.method_10235()));
					numberRow("volume", e, "volume", false, false);
					numberRow("pitch", e, "pitch", false, false);
				}
				case "particle" -> {
					// The particle row has both a text field, whose value is trimmed, and a picker
					// button over the registry ids.
					var f = field(e.has("particle") ? e.get("particle").getAsString() : "",
							s -> new JsonPrimitive(s.trim()), e, "particle", false);
					rows.add(new Row(label("particle"), List.of(f),
							() -> pick(label("particle"), names(class_7923.field_41180.method_10235()),
									v -> e.addProperty("particle", v)), null));
					vectorRow(e, "offset");
					vectorRow(e, "spread");
					numberRow("speed", e, "speed", false, false);
					numberRow("count", e, "count", true, false);
				}
				default -> {
					// The camera_shake property holds the strength; duration is the shake's length
					// in ticks.
					numberRow("strength", e, "camera_shake", false, false);
					numberRow("shake_duration", e, "duration", true, false);
				}
			}
		}

		// With a 640-wide screen, panelW is 190, fieldX is 518 and fieldW is 114. A single field
		// with a picker gets 96 px, leaving room for the 16 px button. The three vector fields get
		// (114-4)/3 = 36 px each. Math.max guards rows with no fields.
		for (int i = 0; i < rows.size(); i++) {
			var fields = rows.get(i).fields();
			int n = fields.size(), gap = 2;
			int w = n == 1 && rows.get(i).pick() != null ? fieldW() - 18 : (fieldW() - gap * (n - 1)) / Math.max(1, n);
			for (int k = 0; k < n; k++) {
				fields.get(k).method_55444(w, FIELD_H, fieldX() + k * (w + gap), rowY(i));
				fields.get(k).method_1870(false);
				method_37063(fields.get(k));
			}
		}
	}

	private static class_2561 label(String key) {
		return class_2561.method_43471("svrengine.editor.field." + key);
	}

	/** A field whose whole row opens a list: an animation, a sound, a particle. */
	private void pickRow(String key, JsonObject o, String prop, Supplier<List<String>> options) {
		String value = o.has(prop) ? o.get(prop).getAsString() : "";
		rows.add(new Row(label(key), List.of(),
				() -> pick(label(key), options.get(), v -> o.addProperty(prop, v)), value));
	}

	/** A numeric field that writes back the moment the text parses, and turns red otherwise. */
	private void numberRow(String key, JsonObject o, String prop, boolean integer, boolean optional) {
		String value = o.has(prop) ? o.get(prop).getAsString() : "";
		rows.add(new Row(label(key), List.of(field(value, s -> {
			if (s.isBlank() && optional)
				return null;
			return new JsonPrimitive(integer ? (Number) Integer.parseInt(s.trim()) : Float.parseFloat(s.trim()));
		}, o, prop, optional)), null, null));
	}

	/**
	 * A missing or wrong-length vector is replaced with zeros during the build; building stops
	 * this from dirtying the draft. Each field writes its own index of the array.
	 */
	private void vectorRow(JsonObject o, String prop) {
		if (!o.has(prop) || o.getAsJsonArray(prop).size() != 3) {
			JsonArray zero = new JsonArray();
			for (int i = 0; i < 3; i++) zero.add(0.0);
			o.add(prop, zero);
		}
		JsonArray a = o.getAsJsonArray(prop);
		List<class_342> fields = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			int index = i;
			var f = new class_342(field_22793, 0, 0, 10, FIELD_H, class_2561.method_43473());
			f.method_1852(a.get(i).getAsString());
			f.method_1863(s -> {
				try {
					a.set(index, new JsonPrimitive(Float.parseFloat(s.trim())));
					f.method_1868(Ui.TEXT);
					changed();
				} catch (NumberFormatException ex) {
					f.method_1868(Ui.DANGER);
				}
			});
			fields.add(f);
		}
		rows.add(new Row(label(prop), fields, null, null));
	}

	/**
	 * The text is set before the listener is attached. A parse failure only recolours the field
	 * and leaves the draft unchanged.
	 */
	private class_342 field(String value, Function<String, JsonElement> parse,
			JsonObject o, String prop, boolean removeWhenNull) {
		var f = new class_342(field_22793, 0, 0, 10, FIELD_H, class_2561.method_43473());
		f.method_1880(256);
		f.method_1852(value);
		f.method_1863(s -> {
			try {
				JsonElement v = parse.apply(s);
				if (v != null)
					o.add(prop, v);
				else if (removeWhenNull)
					o.remove(prop);
				f.method_1868(Ui.TEXT);
				changed();
			} catch (RuntimeException ex) {
				f.method_1868(Ui.DANGER);
			}
		});
		return f;
	}

	// ---- geometry ----

	private int listW() { return Math.max(90, Math.min(130, field_22789 / 5)); }
	private int panelW() { return Math.max(150, Math.min(190, field_22789 * 3 / 10)); }
	private int panelX() { return field_22789 - panelW() - 2; }
	private int fieldX() { return panelX() + 6 + LABEL_W + 18; }
	private int fieldW() { return panelW() - (fieldX() - panelX()) - 6; }
	private int rowY(int i) { return TOP + 24 + i * FIELD_ROW; }

	private int midX() { return listW() + 4; }
	private int midW() { return panelX() - midX() - 4; }
	/**
	 * The preview gets two fifths of the height below the header, but at least 60 px.
	 */
	private int previewH() { return Math.max(60, (field_22790 - TOP - 30) * 2 / 5); }
	private int timelineY() { return TOP + previewH() + 6; }
	private int trackY(int r) { return timelineY() + 2 + r * ROW; }
	private int trackX() { return midX() + LABEL_W; }
	private int trackW() { return midW() - LABEL_W - 8; }

	/** The timeline covers the player's own animation, whatever else runs longer. */
	private int maxTick() {
		int m = 40;
		m = Math.max(m, animationLength() + 5);
		if (draft != null && draft.has("duration"))
			m = Math.max(m, draft.get("duration").getAsInt() + 5);
		for (JsonElement e : events())
			m = Math.max(m, tick(e.getAsJsonObject()) + 10);
		return ((m + 9) / 10) * 10;
	}

	/**
	 * Returns 0 when the animation is missing, unparsable, or unknown to Synced.
	 */
	private int animationLength() {
		if (draft == null || !draft.has("animation"))
			return 0;
		class_2960 id = class_2960.method_12829(draft.get("animation").getAsString());
		if (id == null)
			return 0;
		return Synced.animation(id).map(a -> a.stopTick).orElse(0);
	}

	/**
	 * tickAt inverts tickX and clamps the result to 0..maxTick. With trackW 400 and maxTick 80
	 * that is 5 px per tick, so 23 px past trackX is 4.6, which rounds to tick 5.
	 */
	private float pxPerTick() { return (float) trackW() / maxTick(); }
	private int tickX(float tick) { return trackX() + Math.round(tick * pxPerTick()); }
	private int tickAt(double mx) {
		return Math.max(0, Math.min(maxTick(), Math.round((float) ((mx - trackX()) / pxPerTick()))));
	}

	// ---- drawing ----

	@Override
	public void method_25420(class_332 c, int mx, int my, float delta) {
		if (seenVersion != Synced.SKILLS.version())
			refresh();
		ui.begin();
		c.method_25294(0, 0, field_22789, field_22790, Ui.BG);
		drawTop(c, mx, my);
		drawList(c, mx, my);
		if (draft != null) {
			drawPreview(c, mx, my);
			drawTimeline(c);
			drawPanel(c, mx, my);
		}
		c.method_51439(field_22793, status, 6, field_22790 - 11, statusColor, false);
	}

	/**
	 * Buttons are placed right to left, each ending 4 px left of the previous one's returned left
	 * edge. Delete or restore appears for saved skills and for skills that are not built-in. A
	 * built-in skill that was never saved gets no button.
	 */
	private void drawTop(class_332 c, int mx, int my) {
		c.method_25294(0, 0, field_22789, TOP - 2, Ui.PANEL);
		c.method_25294(0, TOP - 2, field_22789, TOP - 1, Ui.LINE);
		c.method_51439(field_22793, field_22785, 6, 6, Ui.TEXT, false);
		if (selected != null) {
			c.method_51433(field_22793, selected + (dirty ? "  *" : ""),
					14 + field_22793.method_27525(field_22785), 6, dirty ? Ui.MARK : Ui.MUTED, false);
		}
		int x = field_22789 - 4, y = 3;
		x = ui.buttonEndingAt(c, field_22793, x, y, class_2561.method_43471("svrengine.editor.play"), true, mx, my, this::play) - 4;
		x = ui.buttonEndingAt(c, field_22793, x, y, class_2561.method_43471("svrengine.editor.save"), false, mx, my, this::save) - 4;
		if (selected != null && (Synced.SKILLS.isSaved(selected) || !Synced.SKILLS.isBuiltIn(selected))) {
			class_2561 label = class_2561.method_43471(Synced.SKILLS.isBuiltIn(selected)
					? "svrengine.editor.restore" : "svrengine.editor.delete");
			x = ui.buttonEndingAt(c, field_22793, x, y, label, false, mx, my, this::delete) - 4;
		}
		x = ui.buttonEndingAt(c, field_22793, x, y, class_2561.method_43471("svrengine.editor.copy"), false, mx, my,
				() -> askName(true)) - 4;
		x = ui.buttonEndingAt(c, field_22793, x, y, class_2561.method_43471("svrengine.editor.animations"), false, mx, my,
				() -> field_22787.method_1507(new AnimationEditorScreen(this,
						draft != null && draft.has("animation")
								? class_2960.method_12829(draft.get("animation").getAsString()) : null))) - 4;
		x = ui.buttonEndingAt(c, field_22793, x, y, class_2561.method_43471("svrengine.editor.links"), false, mx, my,
				() -> ClientPlayNetworking.send(new EditPayloads.RequestLinks())) - 4;
		ui.buttonEndingAt(c, field_22793, x, y, class_2561.method_43471("svrengine.editor.npcs"), false, mx, my,
				() -> field_22787.method_1507(new NpcEditorScreen(this)));
	}

	private void drawList(class_332 c, int mx, int my) {
		Ui.panel(c, 2, TOP + 2, listW() - 2, field_22790 - TOP - 18);
		ui.button(c, field_22793, 6, TOP + 6, class_2561.method_43471("svrengine.editor.new"), false, mx, my,
				() -> askName(false));
		// Entries are 12 px tall. When all skills fit, size minus visible is negative, and the
		// outer max pins the scroll to 0.
		int y0 = TOP + 24, visible = (field_22790 - TOP - 18 - 26) / 12;
		listScroll = Math.max(0, Math.min(listScroll, skillIds.size() - visible));
		c.method_44379(2, y0, listW(), field_22790 - 16);
		for (int i = 0; i < visible && listScroll + i < skillIds.size(); i++) {
			class_2960 id = skillIds.get(listScroll + i);
			int y = y0 + i * 12;
			boolean sel = id.equals(selected);
			if (sel)
				c.method_25294(3, y - 1, listW() - 1, y + 11, Ui.GRID);
			String name = id.method_12836().equals("svrengine") ? id.method_12832() : id.toString();
			// Ids missing from sync, meaning new and unsaved, are drawn in the mark colour.
			int color = sel ? Ui.ACCENT : !Synced.SKILLS.json().containsKey(id) ? Ui.MARK : Ui.TEXT;
			c.method_51433(field_22793, field_22793.method_27523(name, listW() - 18), 7, y + 1, color, false);
			if (Synced.SKILLS.isBuiltIn(id) && Synced.SKILLS.isSaved(id))
				c.method_25294(listW() - 8, y + 4, listW() - 5, y + 7, Ui.MARK); // a saved override of a built-in skill
			ui.area(2, y - 1, listW() - 2, 12, () -> select(id));
		}
		c.method_44380();
	}

	/**
	 * The player is drawn at two fifths of the panel height, but never under 20.
	 */
	private void drawPreview(class_332 c, int mx, int my) {
		int x = midX(), y = TOP + 2, w = midW(), h = previewH();
		Ui.panel(c, x, y, w, h);
		if (field_22787.field_1724 != null)
			Ui.drawPlayer(c, x + 1, y + 1, x + w - 1, y + h - 1, Math.max(20, h * 2 / 5), viewYaw, field_22787.field_1724);
	}

	/**
	 * Row 0 holds tick labels, and rows 1 to 4 are the tracks in TRACKS order. Grid lines come
	 * every 10 ticks above 80 ticks, else every 5.
	 */
	private void drawTimeline(class_332 c) {
		int x = midX(), y = timelineY(), w = midW(), h = 84;
		Ui.panel(c, x, y, w, h);

		int max = maxTick();
		int step = max > 80 ? 10 : 5;
		for (int t = 0; t <= max; t += step) {
			int tx = tickX(t);
			c.method_25294(tx, trackY(1), tx + 1, y + h - 1, Ui.GRID);
			c.method_51433(field_22793, String.valueOf(t), tx + 2, trackY(0) + 4, Ui.MUTED, false);
		}
		for (int r = 1; r <= TRACKS.length; r++) {
			c.method_25294(x + 1, trackY(r), x + w - 1, trackY(r) + 1, Ui.GRID);
			c.method_51439(field_22793, class_2561.method_43471("svrengine.editor.track." + TRACKS[r - 1]),
					x + 6, trackY(r) + 4, Ui.MUTED, false);
		}

		// The animation track: the clip as one bar.
		int len = draft.has("duration") ? draft.get("duration").getAsInt() : animationLength();
		int end = Math.max(trackX() + 24, tickX(len));
		int barY = trackY(1) + 3;
		c.method_25294(trackX(), barY, end, barY + ROW - 5, event < 0 ? Ui.ACCENT : Ui.LINE);
		String anim = draft.has("animation") ? draft.get("animation").getAsString() : "?";
		c.method_51433(field_22793, field_22793.method_27523(anim, end - trackX() - 4),
				trackX() + 3, barY + 2, event < 0 ? Ui.BG : Ui.TEXT, false);

		// Events, as diamonds on their track.
		JsonArray events = events();
		for (int i = 0; i < events.size(); i++) {
			JsonObject e = events.get(i).getAsJsonObject();
			// The track row is the kind's index in TRACKS plus one. Events with no known kind give
			// 0 and are skipped.
			int r = List.of(TRACKS).indexOf(kind(e)) + 1;
			if (r <= 1)
				continue;
			diamond(c, tickX(tick(e)), trackY(r) + ROW / 2, i == event ? Ui.ACCENT : Ui.MARK);
		}

		// The playhead: where the preview is, so events can be judged against it.
		float playhead = SkillPlayer.previewTick(field_22787);
		if (playhead >= 0 && playhead <= max)
			c.method_25294(tickX(playhead), y + 2, tickX(playhead) + 1, y + h - 2, Ui.ACCENT);

		c.method_51439(field_22793, class_2561.method_43471("svrengine.editor.timeline_hint"),
				x + 2, y + h + 3, Ui.MUTED, false);
	}

	/**
	 * Translates to the point and rotates 45 degrees, so the 7 px square is drawn as a diamond
	 * centred there. The pop restores the transform.
	 */
	private static void diamond(class_332 c, int x, int y, int color) {
		c.method_51448().method_22903();
		c.method_51448().method_46416(x, y, 0);
		c.method_51448().method_22907(class_7833.field_40718.rotationDegrees(45));
		c.method_25294(-3, -3, 4, 4, color);
		c.method_51448().method_22909();
	}

	/**
	 * Rows with a field and a picker get a small button in the 18 px left free at the right. Rows
	 * with only a picker are drawn as one clickable box.
	 */
	private void drawPanel(class_332 c, int mx, int my) {
		int x = panelX(), y = TOP + 2;
		Ui.panel(c, x, y, panelW(), field_22790 - TOP - 18);
		String k = event < 0 ? "" : kind(events().get(event).getAsJsonObject());
		class_2561 heading = event < 0 ? class_2561.method_43471("svrengine.editor.skill_settings")
				: class_2561.method_43471(k.equals("particle") ? "svrengine.editor.particle_heading"
						: "svrengine.editor.track." + k);
		c.method_51439(field_22793, heading, x + 6, y + 6, Ui.TEXT, false);

		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			int ry = rowY(i);
			c.method_51439(field_22793, row.label(), x + 6, ry + 3, Ui.MUTED, false);
			if (!row.fields().isEmpty() && row.pick() != null) {
				ui.button(c, field_22793, fieldX() + fieldW() - 16, ry, class_2561.method_43470("\u2026"),
						false, mx, my, row.pick());
			} else if (row.fields().isEmpty() && row.pick() != null) {
				// The whole field acts as a button showing the current value.
				boolean hover = Ui.inside(mx, my, fieldX(), ry, fieldW(), FIELD_H);
				c.method_25294(fieldX(), ry, fieldX() + fieldW(), ry + FIELD_H, Ui.BG);
				c.method_49601(fieldX(), ry, fieldW(), FIELD_H, hover ? Ui.ACCENT : Ui.LINE);
				c.method_51433(field_22793, field_22793.method_27523(row.shown(), fieldW() - 6),
						fieldX() + 3, ry + 3, Ui.TEXT, false);
				ui.area(fieldX(), ry, fieldW(), FIELD_H, row.pick());
			}
		}

		if (event >= 0) {
			ui.button(c, field_22793, x + 6, rowY(rows.size()) + 4,
					class_2561.method_43471("svrengine.editor.delete_event"), false, mx, my, this::deleteEvent);
		}
	}

	// ---- interaction ----

	@Override
	public boolean method_25402(double mx, double my, int button) {
		if (super.method_25402(mx, my, button))
			return true;
		// Dropping focus here means Space and Delete act on the editor after clicking outside a
		// field.
		method_25395(null);
		if (ui.click(mx, my))
			return true;

		if (draft != null && Ui.inside(mx, my, midX(), TOP + 2, midW(), previewH())) {
			draggingView = true;
			return true;
		}
		if (draft == null || mx < trackX() - 6 || mx > trackX() + trackW() + 6
				|| my < trackY(1) || my >= trackY(TRACKS.length + 1))
			return false;

		// Clicking an event selects it; clicking empty grid space adds one there.
		int r = (int) ((my - trackY(0)) / ROW);
		if (r <= 1) {
			// Clicking the animation track shows the skill's own settings.
			event = -1;
			rebuild();
			return true;
		}
		String kind = TRACKS[r - 1];
		JsonArray events = events();
		// Searches from the last event, which is drawn on top, and hits within 5 px of its marker.
		for (int i = events.size() - 1; i >= 0; i--) {
			JsonObject e = events.get(i).getAsJsonObject();
			if (!kind.equals(kind(e)) || Math.abs(tickX(tick(e)) - mx) > 5)
				continue;
			event = i;
			dragging = i;
			rebuild();
			return true;
		}
		// An empty spot gets a new event of that track's kind, and dragging it starts at once.
		addEvent(kind, tickAt(mx));
		dragging = event;
		rebuild();
		return true;
	}

	@Override
	public boolean method_25403(double mx, double my, int button, double dx, double dy) {
		// Two degrees per pixel. The modulo keeps the sign, so the yaw can be negative.
		if (draggingView) {
			viewYaw = (viewYaw + (float) dx * 2) % 360;
			return true;
		}
		// The bounds check protects against the events changing mid-drag. Only a real tick change
		// marks the draft dirty, and the form is not rebuilt until release.
		if (dragging >= 0 && dragging < events().size()) {
			JsonObject e = events().get(dragging).getAsJsonObject();
			int t = tickAt(mx);
			if (t != tick(e)) {
				e.addProperty("tick", t);
				changed();
			}
			return true;
		}
		return super.method_25403(mx, my, button, dx, dy);
	}

	@Override
	public boolean method_25406(double mx, double my, int button) {
		draggingView = false;
		if (dragging >= 0) {
			dragging = -1;
			rebuild(); // refresh the form so its tick field shows the dragged value
		}
		return super.method_25406(mx, my, button);
	}

	@Override
	public boolean method_25401(double mx, double my, double h, double v) {
		// Three entries per wheel notch; drawList clamps on the next frame.
		if (mx < listW())
			listScroll -= (int) Math.signum(v) * 3;
		return true;
	}

	@Override
	public boolean method_25404(int key, int scan, int mods) {
		boolean typing = method_25399() instanceof class_342;
		// Save works even while a field is focused. Space and Delete are ignored while typing in a
		// text field, so they still reach the field.
		if (key == GLFW.GLFW_KEY_S && method_25441()) {
			save();
			return true;
		}
		if (!typing && key == GLFW.GLFW_KEY_SPACE) {
			play();
			return true;
		}
		if (!typing && key == GLFW.GLFW_KEY_DELETE && event >= 0) {
			deleteEvent();
			return true;
		}
		return super.method_25404(key, scan, mods);
	}

	@Override
	public boolean method_25421() {
		return false; // keep the game running: the preview shows the live player
	}
}
