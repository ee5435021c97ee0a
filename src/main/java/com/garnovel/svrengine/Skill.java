/*
 * Turns one skill JSON object into an immutable record and replays its timed events. parse checks
 * the top-level fields, builds each event through event and the shared JSON helpers, then sorts
 * the events by tick. That order lets fire walk them with a single cursor: the caller keeps the
 * index fire returns and passes it back on the next call as the playhead moves on. lastEventTick
 * gives the end of the timeline and toWorld turns event offsets into world space.
 */
package com.garnovel.svrengine;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_243;
import net.minecraft.class_2960;

/**
 * One parsed skill file: the animation, how to blend it, and the events pinned to its timeline.
 * {@link #fire} hands out the events the playhead has reached.
 */
public record Skill(class_2960 animation, int fadeIn, int fadeOut, float speed, String firstPerson,
                    int duration, List<Event> events) {

    /** The allowed first person modes. */
    public static final Set<String> FIRST_PERSON = Set.of("none", "vanilla", "third_person_model", "disabled");

    /**
     * Sealed, so only these three kinds exist; tick is the animation tick the event fires at, and
     * parse sorts by it.
     */
    public sealed interface Event permits Sound, Particle, Shake {
        int tick();
    }

    public record Sound(int tick, class_2960 sound, float volume, float pitch) implements Event {
    }

    public record Particle(int tick, String particle, class_243 offset, class_243 spread, float speed, int count)
            implements Event {
    }

    public record Shake(int tick, float strength, int duration) implements Event {
    }

    public static Skill parse(JsonObject json) {
        // The animation is optional and an absent key gives null, but a present value that is not
        // an id throws, because no fallback is passed.
        class_2960 animation = json.has("animation") ? id(json, "animation", null) : null;
        float speed = json.has("speed") ? json.get("speed").getAsFloat() : 1f;
        // Written as a negated comparison so that NaN is refused along with zero and negative
        // speeds.
        if (!(speed > 0f)) throw new IllegalArgumentException("speed must be above 0");

        String firstPerson = json.has("first_person") ? json.get("first_person").getAsString() : "none";
        if (!FIRST_PERSON.contains(firstPerson)) {
            throw new IllegalArgumentException("first_person must be one of " + FIRST_PERSON);
        }

        var events = new ArrayList<Event>();
        if (json.has("events")) {
            JsonArray list = json.getAsJsonArray("events");
            for (int i = 0; i < list.size(); i++) {
                try {
                    events.add(event(list.get(i).getAsJsonObject()));
                } catch (RuntimeException e) {
                    // Prefixes the failure with the event's position, e.g. a bad count in the
                    // third entry reports "events[2]: count must be at least 1".
                    throw new IllegalArgumentException("events[" + i + "]: " + e.getMessage(), e);
                }
            }
        }
        // fire depends on this order because it stops at the first event past the playhead;
        // List.sort is stable, so events on the same tick keep their file order.
        events.sort(Comparator.comparingInt(Event::tick));

        // duration falls back to -1 when absent, which ticks allows because only values read from
        // JSON are checked; List.copyOf leaves the record with an unmodifiable list.
        return new Skill(animation, ticks(json, "fade_in", 3), ticks(json, "fade_out", 3), speed, firstPerson,
                ticks(json, "duration", -1), List.copyOf(events));
    }

    private static Event event(JsonObject json) {
        int tick = ticks(json, "tick", -1);
        // ticks returns the -1 fallback only when the key is absent, so this branch means missing;
        // a written negative value has already thrown.
        if (tick < 0) throw new IllegalArgumentException("tick is missing");

        // Counting the kind keys refuses an object with none of them or with two, such as both
        // sound and particle, before any branch is chosen.
        int kinds = (json.has("sound") ? 1 : 0) + (json.has("particle") ? 1 : 0) + (json.has("camera_shake") ? 1 : 0);
        if (kinds != 1) throw new IllegalArgumentException("needs exactly one of sound, particle, camera_shake");

        if (json.has("sound")) {
            return new Sound(tick, id(json, "sound", null), number(json, "volume", 1f), number(json, "pitch", 1f));
        }
        if (json.has("particle")) {
            int count = ticks(json, "count", 1);
            if (count < 1) throw new IllegalArgumentException("count must be at least 1");
            return new Particle(tick, json.get("particle").getAsString(), vec(json, "offset"), vec(json, "spread"),
                    number(json, "speed", 0f), count);
        }
        // Reached only when camera_shake is the single kind key; its value is the strength, and
        // duration defaults to 5.
        return new Shake(tick, number(json, "camera_shake", 0f), ticks(json, "duration", 5));
    }

    /**
     * Hand every event between {@code next} and the playhead to the caller, in order, returning the
     * index for the next call.
     */
    public int fire(int next, float animationTick, Consumer<Event> out) {
        // Hands out every event with a tick at or below the playhead; e.g. ticks 0, 5, 10 with
        // next 0 at animationTick 5.5 fire two events and return 2, and a later call at 12 fires
        // the third and returns 3.
        while (next < events.size() && events.get(next).tick() <= animationTick) {
            out.accept(events.get(next++));
        }
        return next;
    }

    public int lastEventTick() {
        // Gives 0 for an empty list; otherwise the last entry holds the highest tick because parse
        // sorted the events.
        return events.isEmpty() ? 0 : events.get(events.size() - 1).tick();
    }

    /** Local offset into world space, rotated by yaw only. */
    public static class_243 toWorld(class_243 local, float yawDegrees) {
        return local.method_1024((float) Math.toRadians(-yawDegrees));
    }

    // ===== JSON helpers =====

    static class_2960 id(JsonObject json, String key, class_2960 fallback) {
        if (!json.has(key)) {
            if (fallback != null) return fallback;
            throw new IllegalArgumentException(key + " is missing");
        }
        // A null parse result becomes an error quoting the offending text.
        class_2960 id = class_2960.method_12829(json.get(key).getAsString());
        if (id == null) throw new IllegalArgumentException(key + ": \"" + json.get(key).getAsString() + "\" is not an id");
        return id;
    }

    static int ticks(JsonObject json, String key, int fallback) {
        if (!json.has(key)) return fallback;
        int v = json.get(key).getAsInt();
        // Every value read from JSON must be 0 or more; only fallbacks can be negative, which is
        // how callers tell that a key was missing.
        if (v < 0) throw new IllegalArgumentException(key + " must not be negative");
        return v;
    }

    static float number(JsonObject json, String key, float fallback) {
        return json.has(key) ? json.get(key).getAsFloat() : fallback;
    }

    private static class_243 vec(JsonObject json, String key) {
        if (!json.has(key)) return class_243.field_1353;
        JsonArray array = json.getAsJsonArray(key);
        // Exactly three numbers are required, each read as a double.
        if (array.size() != 3) throw new IllegalArgumentException(key + " needs 3 numbers");
        return new class_243(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }
}
