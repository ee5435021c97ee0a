/*
 * Turns an animation JSON object into an editable list of keyframes and writes it back. parse
 * merges every move at the same tick into one Key whose values map "part.axis" strings to floats,
 * converting rotation axes to radians unless the file says degrees is false. Top-level fields
 * other than emote and name are kept in rest and copied back by toJson. toJson writes one move per
 * part-axis value and marks the output as radians, so a parse of its output yields the same keys.
 * sort, at and add keep keys in ascending tick order, which toJson relies on.
 */
package com.garnovel.svrengine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * An editable animation document: timing, keys by tick, and the other top-level fields carried
 * through unchanged.
 */
public final class AnimDoc {

    /**
     * parse accepts any object-valued move field not in NOT_PARTS, so keys may hold parts outside
     * this list.
     */
    public static final List<String> PARTS =
            List.of("head", "torso", "rightArm", "leftArm", "rightLeg", "leftLeg", "body");
    public static final List<String> ROTATIONS = List.of("pitch", "yaw", "roll");
    public static final List<String> OFFSETS = List.of("x", "y", "z");

    /** Easings the editor offers. */
    public static final List<String> EASINGS =
            List.of("EASEINOUTQUAD", "LINEAR", "EASEINQUAD", "EASEOUTQUAD", "EASEOUTBACK", "CONSTANT");

    /** Move fields that are not parts. */
    private static final Set<String> NOT_PARTS = Set.of("tick", "easing", "turn", "comment");

    /**
     * One keyframe; every move in the file with the same tick is folded into a single Key.
     */
    public static final class Key {
        /** The tick this key is anchored to. */
        public int tick;
        /**
         * Set from the first move seen at this tick; later moves at the same tick do not change
         * it.
         */
        public String easing;
        /** Part-axis -> value. Rotations in radians. */
        public final Map<String, Float> values = new TreeMap<>();

        Key(int tick, String easing) {
            this.tick = tick;
            this.easing = easing;
        }
    }

    // Document timing, in ticks.
    public int beginTick;
    public int endTick;
    public int stopTick;
    public int returnTick;
    /**
     * Read from isLoop compared case-insensitively with "true", so "TRUE" or a JSON true both
     * count.
     */
    public boolean loop;

    /** Keys sorted by tick. */
    public final List<Key> keys = new ArrayList<>();

    /** Fields other than emote and name, round-tripped untouched. */
    private final JsonObject rest = new JsonObject();

    /**
     * Defaults with loop off and returnTick 0, and a single empty key at tick 0 so the editor
     * always has a key to select.
     */
    public static AnimDoc blank() {
        AnimDoc d = new AnimDoc();
        d.endTick = 20;
        d.stopTick = 26;
        d.keys.add(new Key(0, "EASEINOUTQUAD"));
        return d;
    }

    /**
     * root must contain an emote object; without one, the first integer call throws on the null
     * emote.
     */
    public static AnimDoc parse(JsonObject root) {
        AnimDoc d = new AnimDoc();
        root.entrySet().forEach(e -> {
            if (!e.getKey().equals("emote") && !e.getKey().equals("name")) {
                d.rest.add(e.getKey(), e.getValue());
            }
        });

        JsonObject emote = root.getAsJsonObject("emote");
        d.beginTick = integer(emote, "beginTick", 0);
        d.endTick = integer(emote, "endTick", 20);
        // stopTick is never below endTick: endTick 20 with stopTick 15 gives 20, and a missing
        // stopTick also gives 20.
        d.stopTick = Math.max(d.endTick, integer(emote, "stopTick", d.endTick));
        d.returnTick = integer(emote, "returnTick", 0);
        d.loop = emote.has("isLoop") && emote.get("isLoop").getAsString().equalsIgnoreCase("true");
        // A file with no degrees field is read as degrees.
        boolean degrees = !emote.has("degrees") || emote.get("degrees").getAsBoolean();

        // A TreeMap keyed by tick merges moves that share a tick and hands them to keys already in
        // ascending order.
        Map<Integer, Key> byTick = new TreeMap<>();
        if (emote.has("moves")) {
            for (JsonElement m : emote.getAsJsonArray("moves")) {
                JsonObject move = m.getAsJsonObject();
                int tick = integer(move, "tick", 0);
                Key key = byTick.computeIfAbsent(tick,
                        t -> new Key(t, move.has("easing") ? move.get("easing").getAsString() : "LINEAR"));
                for (Map.Entry<String, JsonElement> part : move.entrySet()) {
                    // Skips metadata fields and any non-object value, so only part objects become
                    // values.
                    if (NOT_PARTS.contains(part.getKey()) || !part.getValue().isJsonObject()) {
                        continue;
                    }
                    for (Map.Entry<String, JsonElement> axis : part.getValue().getAsJsonObject().entrySet()) {
                        // A non-numeric axis value makes getAsFloat throw and the whole parse
                        // fails.
                        float v = axis.getValue().getAsFloat();
                        // In a degrees file pitch 90 becomes about 1.5708; offsets x, y, z are
                        // never converted.
                        if (degrees && isRotation(axis.getKey())) {
                            v = (float) Math.toRadians(v);
                        }
                        // A later move with the same part and axis at this tick overwrites the
                        // earlier value.
                        key.values.put(part.getKey() + "." + axis.getKey(), v);
                    }
                }
            }
        }
        d.keys.addAll(byTick.values());
        return d;
    }

    /** {@code bend} and {@code axis} count as rotations too. */
    static boolean isRotation(String axis) {
        return ROTATIONS.contains(axis) || axis.equals("bend") || axis.equals("axis");
    }

    public JsonObject toJson(String name) {
        // deepCopy keeps the output from sharing JSON elements with rest, so edits to one result
        // cannot reach later calls.
        JsonObject root = rest.deepCopy();
        root.addProperty("name", name);

        JsonObject emote = new JsonObject();
        // Written as a string, which parse reads back through getAsString.
        emote.addProperty("isLoop", loop ? "true" : "false");
        if (loop) {
            // Only written when looping; parse falls back to 0 when it is absent.
            emote.addProperty("returnTick", returnTick);
        }
        emote.addProperty("beginTick", beginTick);
        emote.addProperty("endTick", endTick);
        emote.addProperty("stopTick", Math.max(endTick, stopTick));
        // Values are held in radians, so the file is marked as not in degrees.
        emote.addProperty("degrees", false);

        JsonArray moves = new JsonArray();
        // Sorted first because tick is public and may have been changed since the last sort.
        sort();
        for (Key k : keys) {
            // A key holding head.pitch and head.yaw produces two moves with the same tick and
            // easing; parse merges them back into one key.
            k.values.forEach((partAxis, v) -> {
                // Split at the first dot; keys built by parse always contain exactly one.
                int dot = partAxis.indexOf('.');
                JsonObject move = new JsonObject();
                JsonObject part = new JsonObject();
                move.addProperty("tick", k.tick);
                move.addProperty("easing", k.easing);
                move.addProperty("turn", 0);
                // Round to four decimals to keep float noise out of the file.
                part.addProperty(partAxis.substring(dot + 1), Math.round(v * 10000f) / 10000f);
                move.add(partAxis.substring(0, dot), part);
                moves.add(move);
            });
        }
        emote.add("moves", moves);
        root.add("emote", emote);
        return root;
    }

    public void sort() {
        keys.sort(Comparator.comparingInt(k -> k.tick));
    }

    /**
     * Linear scan; returns the first key with that tick, or null when none has it.
     */
    public Key at(int tick) {
        for (Key k : keys) {
            if (k.tick == tick) {
                return k;
            }
        }
        return null;
    }

    /**
     * The key at {@code tick}; a new one is seeded with the values and easing of the nearest earlier
     * key, and extends {@code endTick} if it lies past it.
     */
    public Key add(int tick) {
        Key existing = at(tick);
        if (existing != null) {
            return existing;
        }
        Key before = null;
        for (Key k : keys) {
            // Scans all keys rather than relying on order, so the nearest earlier key is found
            // even if keys are unsorted.
            if (k.tick < tick && (before == null || k.tick > before.tick)) {
                before = k;
            }
        }
        Key k = new Key(tick, before == null ? "EASEINOUTQUAD" : before.easing);
        if (before != null) {
            // The new key starts as a hold of the previous pose; putAll fills its own map, so
            // later edits to either key stay separate.
            k.values.putAll(before.values);
        }
        keys.add(k);
        sort();
        // add(30) with endTick 20 sets endTick to 30; stopTick is left alone, but toJson writes it
        // as at least endTick.
        if (tick > endTick) {
            endTick = tick;
        }
        return k;
    }

    private static int integer(JsonObject o, String key, int fallback) {
        // A present but non-numeric value makes getAsInt throw rather than use the fallback.
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }
}
