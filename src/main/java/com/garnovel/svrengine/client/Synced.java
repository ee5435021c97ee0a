package com.garnovel.svrengine.client;

import com.google.gson.JsonParser;
import com.garnovel.svrengine.NpcDef;
import com.garnovel.svrengine.Skill;
import com.garnovel.svrengine.SvrEngine;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.gson.AnimationSerializing;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/** The client's copies of the lists the server sends: skills, animations, NPC definitions and
 * NPC models.
 *
 * <p>Kept as JSON too — the raw text is what the editors show and edit — and parsed once as it
 * arrives. {@link #clear} empties a list; {@link #clearAll} empties all of them. */
@Environment(EnvType.CLIENT)
public final class Synced<T> {
	public static final Synced<Skill> SKILLS =
			new Synced<>((id, json) -> Skill.parse(JsonParser.parseString(json).getAsJsonObject()));
	public static final Synced<KeyframeAnimation> ANIMATIONS =
			new Synced<>((id, json) -> AnimationSerializing.deserializeAnimation(
					new StringReader(json)).get(0));
	public static final Synced<NpcDef> NPCS =
			new Synced<>((id, json) -> NpcDef.parse(JsonParser.parseString(json).getAsJsonObject()));
	/** Baked as the list syncs. */
	public static final Synced<NpcModels.Baked> MODELS = new Synced<>(NpcModels::bake);

	/** Indexed by the kind number the payloads carry. */
	private static final Synced<?>[] KINDS = {SKILLS, ANIMATIONS, NPCS, MODELS};

	private final BiFunction<class_2960, String, T> parser;
	/**
	 * Each map is replaced whole by a new immutable copy, never changed in place, so readers on
	 * other threads see either the old list or the new one.
	 */
	private volatile Map<class_2960, T> parsed = Map.of();
	private volatile Map<class_2960, String> json = Map.of();
	private volatile Set<class_2960> builtIn = Set.of();
	private volatile Set<class_2960> saved = Set.of();
	private volatile int version; // bumped on every change

	private Synced(BiFunction<class_2960, String, T> parser) {
		this.parser = parser;
	}

	static Synced<?> of(int kind) {
		// An out-of-range kind maps to SKILLS instead of throwing.
		return kind >= 0 && kind < KINDS.length ? KINDS[kind] : SKILLS;
	}

	/** An animation by id: the synced ones first, then the player animation registry. */
	static Optional<KeyframeAnimation> animation(class_2960 id) {
		KeyframeAnimation sent = ANIMATIONS.get(id);
		if (sent != null) return Optional.of(sent);
		return PlayerAnimationRegistry.getAnimationOptional(id)
				.filter(p -> p instanceof KeyframeAnimation)
				.map(KeyframeAnimation.class::cast);
	}

	/** Replaces the whole list. */
	void set(Map<class_2960, String> entries, Set<class_2960> shipped, Set<class_2960> onServer) {
		Map<class_2960, T> out = new HashMap<>();
		// An unreadable entry is logged and left out; the others still load.
		entries.forEach((id, text) -> {
			try {
				out.put(id, parser.apply(id, text));
			} catch (RuntimeException e) {
				SvrEngine.LOGGER.error("{} from the server not usable: {}", id, e.getMessage());
			}
		});
		// The raw JSON keeps every sent entry, including those that failed to parse, so editors
		// can still show them.
		this.parsed = Map.copyOf(out);
		this.json = Map.copyOf(entries);
		this.builtIn = Set.copyOf(shipped);
		this.saved = Set.copyOf(onServer);
		// version is bumped without synchronization, so concurrent changes could lose a bump;
		// setters run from the network handlers.
		version++;
		// Cached particles and warnings belong to the old definitions and are dropped with them.
		SkillPlayer.resetCaches();
	}

	/** Adds or replaces one entry. */
	void put(class_2960 id, String text) {
		Map<class_2960, T> out = new HashMap<>(parsed);
		Map<class_2960, String> raw = new HashMap<>(json);
		// An unreadable entry keeps its old copy.
		try {
			out.put(id, parser.apply(id, text));
			// The raw text is stored only after the parse succeeds, so json and parsed stay paired
			// for this id.
			raw.put(id, text);
		} catch (RuntimeException e) {
			SvrEngine.LOGGER.error("{} from the server not usable: {}", id, e.getMessage());
		}
		this.parsed = Map.copyOf(out);
		this.json = Map.copyOf(raw);
		// put leaves the cached particles and warnings as they were.
		version++;
	}

	static void clearAll() {
		for (Synced<?> s : KINDS) s.clear();
	}

	void clear() {
		set(Map.of(), Set.of(), Set.of());
	}

	T get(class_2960 id) {
		return parsed.get(id);
	}

	public Map<class_2960, String> json() {
		return json;
	}

	public boolean isBuiltIn(class_2960 id) {
		return builtIn.contains(id);
	}

	public boolean isSaved(class_2960 id) {
		return saved.contains(id);
	}

	/** Bumps on every change — compare before rebuilding anything prepared from the list. */
	public int version() {
		return version;
	}
}
