package com.garnovel.svrengine.client;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.garnovel.svrengine.Npc;
import com.garnovel.svrengine.NpcDef;
import com.garnovel.svrengine.Skill;
import com.garnovel.svrengine.SvrEngine;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_2223;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_742;

/**
 * Plays skills on the client, for players and NPCs alike: fires a skill's timed events (sounds,
 * particles, camera shakes) and runs a player's skill animation on its own animation layer.
 *
 * <p>Each entity keeps its position in the skill's timeline, scaled by the skill's speed
 * (see {@link Skill#fire}); an NPC's attack plays the model animation its definition names. */
@Environment(EnvType.CLIENT)
final class SkillPlayer {
	static final class_2960 LAYER = class_2960.method_60655("svrengine", "skill");

	/** The player animation layer skills play on, with a speed modifier for the skill's speed. */
	@Environment(EnvType.CLIENT)
	static final class SkillLayer extends ModifierLayer<IAnimation> {
		final SpeedModifier speed;

		SkillLayer() {
			this(new SpeedModifier(1));
		}

		private SkillLayer(SpeedModifier speed) {
			super(null, speed);
			this.speed = speed;
		}
	}

	@Environment(EnvType.CLIENT)
	private static final class Active {
		final class_1309 entity;
		final Skill skill;
		final SkillLayer layer; // null when no player animation plays (NPCs, skills without an animation).
		final int end;
		int ticks;
		int next;

		Active(class_1309 entity, Skill skill, SkillLayer layer, int end) {
			this.entity = entity;
			this.skill = skill;
			this.layer = layer;
			this.end = end;
		}

		/** Advances one tick; false when the skill is done and the entity returns to normal. */
		boolean step(class_310 client) {
			// A removed entity or one left behind in another world ends its skill at once, so no
			// events fire into a world that no longer holds it.
			if (entity.method_31481() || entity.method_37908() != client.field_1687) return false;
			ticks++;
			// Skill time runs at the skill's speed: at speed 1.5, tick 4 of the entity is skill
			// tick 6.0, which the end check and the event cursor both use.
			float tick = ticks * skill.speed();
			next = skill.fire(next, tick, event -> fire(client, entity, event));
			// A negative end means no fixed length; the skill then lasts while events remain or
			// its layer still animates.
			if (end >= 0 && tick >= end) {
				if (layer != null) fade(layer, skill.fadeOut(), null);
				return false;
			}
			// The layer keeps the entry alive after the last event until its animation, including
			// any fade-out, finishes.
			return next < skill.events().size() || layer != null && layer.isActive();
		}
	}

	private static final Map<Integer, Active> active = new HashMap<>();
	/** Parsed particle specs; empty marks one the parser rejected (already reported once). */
	private static final Map<String, Optional<class_2394>> particles = new HashMap<>();
	/** Keys of warnings already logged, so each is reported only once. */
	private static final Set<String> warned = new HashSet<>();
	private static int ticks;
	/** The animation shown by the animation editor's preview, or null. */
	private static KeyframeAnimationPlayer posing;

	private SkillPlayer() { }

	/** Client world ticks counted so far. */
	static int ticks() {
		return ticks;
	}

	/** Plays the synced skill {@code id} on the player with the given entity id. */
	static void play(class_310 client, int entityId, class_2960 id) {
		if (client.field_1687 == null || !(client.field_1687.method_8469(entityId) instanceof class_742 player)) return;
		Skill skill = Synced.SKILLS.get(id);
		if (skill == null) {
			warn(id.toString(), "The server sent no skill {}", id);
			return;
		}
		start(client, player, id.toString(), skill);
	}

	/** Plays attack {@code index} of an NPC: the model animation it names and, if synced, its
	 * skill's events. */
	static void playNpc(class_310 client, int entityId, int index) {
		if (client.field_1687 == null || !(client.field_1687.method_8469(entityId) instanceof Npc npc)) return;
		NpcDef def = npc.def();
		// A stale or out-of-range attack index from the server is ignored rather than failing; a
		// negative index is not checked here.
		if (def == null || index >= def.skills().size()) return;
		NpcDef.Attack attack = def.skills().get(index);
		if (attack.animation() != null) npc.playAnimation(attack.animation());
		Skill skill = attack.skill() == null ? null : Synced.SKILLS.get(attack.skill());
		if (skill == null) {
			if (attack.skill() != null)
				warn(attack.skill().toString(), "NPC {} uses skill {}, which the server did not send",
						npc.defId(), attack.skill());
			return;
		}
		Active a = new Active(npc, skill, null,
				skill.duration() >= 0 ? skill.duration() : skill.lastEventTick());
		// Events at tick 0 fire on the same call that starts the skill, before the first world
		// tick advances it.
		a.next = skill.fire(0, 0, event -> fire(client, npc, event));
		// Keyed by entity id, so a new skill on the same entity replaces the one still playing.
		active.put(npc.method_5628(), a);
	}

	/** Plays a skill being edited on the local player; false if it could not start. */
	static boolean preview(class_310 client, Skill skill) {
		return client.field_1724 != null && start(client, client.field_1724, "editor preview", skill);
	}

	/** The local player's current skill tick; -1 when no skill plays. */
	static float previewTick(class_310 client) {
		Active a = client.field_1724 == null ? null : active.get(client.field_1724.method_5628());
		return a == null ? -1 : a.ticks * a.skill.speed();
	}

	/** Shows an animation being edited on the local player, from {@code tick}, frozen or playing. */
	static void previewAnimation(class_310 client, KeyframeAnimation animation, int tick, boolean frozen) {
		if (client.field_1724 == null || !(PlayerAnimationAccess.getPlayerAssociatedData(client.field_1724)
				.get(LAYER) instanceof SkillLayer layer)) return;
		// Removing the entry before setting the pose keeps the next world tick from stepping the
		// old skill and fading the layer away.
		active.remove(client.field_1724.method_5628()); // a playing skill would replace the pose
		// Speed 0 holds the pose on the given tick; 1 plays the animation at normal rate.
		layer.speed.speed = frozen ? 0 : 1;
		posing = new KeyframeAnimationPlayer(animation, tick);
		layer.setAnimation(posing);
	}

	/** The previewed animation's current tick; -1 once nothing plays. */
	static int posingTick() {
		// A finished animation can still report active one tick past its stop tick, so both are
		// checked.
		return posing == null || !posing.isActive() || posing.getTick() > posing.getData().stopTick
				? -1 : posing.getTick();
	}

	/** Drops the previewed animation, handing the model back to the game. */
	static void stopPreview(class_310 client) {
		posing = null;
		// posing is cleared first so posingTick reports -1 even when no player or layer is
		// present.
		if (client.field_1724 == null || !(PlayerAnimationAccess.getPlayerAssociatedData(client.field_1724)
				.get(LAYER) instanceof SkillLayer layer)) return;
		layer.setAnimation(null);
		// The speed goes back to 1 so a frozen preview does not freeze the next skill animation on
		// this layer.
		layer.speed.speed = 1;
	}

	private static boolean start(class_310 client, class_742 player, String id, Skill skill) {
		// Skills without an animation never need the layer, so they start even when the player has
		// none.
		if (skill.animation() == null) {
			// Skill without an animation: only its events play. No layer, no fade.
			Active a = new Active(player, skill, null,
					skill.duration() >= 0 ? skill.duration() : skill.lastEventTick());
			a.next = skill.fire(0, 0, event -> fire(client, player, event));
			active.put(player.method_5628(), a);
			return true;
		}
		Optional<KeyframeAnimation> animation = Synced.animation(skill.animation());
		if (animation.isEmpty()) {
			warn(skill.animation().toString(),
					"Skill {} names animation {}, which neither the server nor a resource pack has", id,
					skill.animation());
			return false;
		}
		// The layer comes from the factory registered at client setup; without it the skill does
		// not start and the caller gets false.
		if (!(PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER) instanceof SkillLayer layer))
			return false;
		KeyframeAnimationPlayer playing = new KeyframeAnimationPlayer(animation.get());
		// The skill's first-person name must match a FirstPersonMode constant once upper-cased; an
		// unknown name throws from valueOf.
		playing.setFirstPersonMode(FirstPersonMode.valueOf(skill.firstPerson().toUpperCase(Locale.ROOT)));
		// Third-person-model mode shows the whole animated model, so every part is enabled for
		// first person.
		if (skill.firstPerson().equals("third_person_model"))
			playing.setFirstPersonConfiguration(new FirstPersonConfiguration(true, true, true, true));
		int end = skill.duration();
		if (end < 0 && playing.isInfinite()) {
			// A looping animation on a skill without a duration would never end —
			// stop it after the skill's last event instead.
			warn(id + "#loop",
					"Skill {}: animation {} loops and the skill has no duration; it stops after its last event",
					id, skill.animation());
			// Stopping at the last event tick gives the loop a fixed end; with no events that end
			// is the last event tick itself.
			end = skill.lastEventTick();
		}
		// The layer speed matches the skill speed so the animation stays in step with events timed
		// in skill ticks.
		layer.speed.speed = skill.speed();
		fade(layer, skill.fadeIn(), playing);
		Active a = new Active(player, skill, layer, end);
		// The entry is stored after the fade starts, so step sees an active layer from its first
		// tick.
		a.next = skill.fire(0, 0, event -> fire(client, player, event));
		active.put(player.method_5628(), a);
		return true;
	}

	static void tick() {
		ticks++;
		class_310 client = class_310.method_1551();
		// Entries whose step returns false are dropped in the same pass; step itself never touches
		// the map, so removal during iteration stays within removeIf.
		active.values().removeIf(a -> !a.step(client));
	}

	/** Forgets every playing skill and the parsed particles. */
	static void clear() {
		active.clear();
		particles.clear();
	}

	/** Drops the parsed particles and logged warnings, so resynced definitions are parsed and
	 * reported afresh. */
	static void resetCaches() {
		// Warnings are cleared with the particles so a resynced definition that is still broken is
		// reported again.
		particles.clear();
		warned.clear();
	}

	/** Switches the layer to {@code to}, fading over {@code ticks} when positive. */
	private static void fade(SkillLayer layer, int ticks, IAnimation to) {
		// Zero or negative fade ticks switch at once instead of fading.
		if (ticks > 0)
			layer.replaceAnimationWithFade(
					AbstractFadeModifier.standardFadeIn(ticks, Ease.INOUTSINE), to);
		else
			layer.setAnimation(to);
	}

	private static void fire(class_310 client, class_1309 entity, Skill.Event event) {
		class_638 world = client.field_1687;
		switch (event) { // exhaustive on purpose: a new event type must answer here
			case Skill.Sound s -> world.method_8486(entity.method_23317(), entity.method_23318(), entity.method_23321(),
					class_3414.method_47908(s.sound()),
					entity instanceof Npc ? class_3419.field_15251 : class_3419.field_15248,
					s.volume(), s.pitch(), false);
			case Skill.Particle p -> particle(world, p.particle()).ifPresent(effect -> {
				class_5819 r = entity.method_59922();
				for (int i = 0; i < p.count(); i++) {
					// Each particle gets a Gaussian jitter scaled per axis by the spread, added to
					// the fixed offset in the entity's local frame.
					class_243 local = p.offset().method_1031(
							r.method_43059() * p.spread().field_1352, r.method_43059() * p.spread().field_1351,
							r.method_43059() * p.spread().field_1350);
					// The local point turns with the entity's facing before it is moved to the
					// entity's position.
					class_243 pos = entity.method_19538().method_1019(Skill.toWorld(local, entity.method_43078()));
					world.method_8406(effect, pos.field_1352, pos.field_1351, pos.field_1350,
							r.method_43059() * p.speed(), r.method_43059() * p.speed(),
							r.method_43059() * p.speed());
				}
			});
			case Skill.Shake s -> {
				if (entity == client.field_1724)
					CameraShake.start(s.strength(), s.duration());
				else if (entity instanceof Npc && client.field_1724 != null
						&& client.field_1724.method_5739(entity) < NPC_SHAKE_REACH)
					CameraShake.start(s.strength() * (1 - client.field_1724.method_5739(entity) / NPC_SHAKE_REACH),
							s.duration());
			}
		}
	}

	private static final float NPC_SHAKE_REACH = 12;

	private static Optional<class_2394> particle(class_638 world, String spec) {
		// A failed parse is cached as empty, so a bad spec is parsed and warned about once, not on
		// every event.
		return particles.computeIfAbsent(spec, s -> {
			try {
				return Optional.of(class_2223.method_9418(
						new StringReader(s), world.method_30349()));
			} catch (CommandSyntaxException e) {
				warn("particle " + s, "Skill particle \"{}\": {}", s, e.getMessage());
				return Optional.empty();
			}
		});
	}

	private static void warn(String key, String message, Object... args) {
		// Set.add returns false for a repeat key, which silences that warning until resetCaches.
		if (warned.add(key)) SvrEngine.LOGGER.warn(message, args);
	}
}
