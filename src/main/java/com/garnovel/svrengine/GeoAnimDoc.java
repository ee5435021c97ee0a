/*
 * Holds one Bedrock animation object as a time-sorted list of keyframes, each mapping a
 * "bone.channel" row to a three-float vector, plus rows kept verbatim because they could not be
 * read as plain vectors. parse deep-copies the source, turns each rotation, position and scale row
 * into keyframes or a fixed row, then sorts; toJson starts again from that copy and rebuilds
 * "bones" from the keyframes followed by the fixed rows. valueAt, add and pose sample the
 * keyframes by time, so callers that change a key's time directly should call sort afterwards to
 * keep the list ascending.
 */
package com.garnovel.svrengine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Mutable Bedrock animation being edited in the in-game timeline.
 *
 * <p>Rotation, position and scale channels become editable keyframes; every other row,
 * keyframe wrapper and top-level field is kept so saving writes back what it read.
 */
public final class GeoAnimDoc {

    /**
     * Only these channel names are read into keyframes; any other channel of a bone goes to fixed.
     */
    public static final List<String> CHANNELS = List.of("rotation", "position", "scale");
    /**
     * Editor-side loop modes; parse and toJson map them to JSON false or absent, true, and
     * "hold_on_last_frame".
     */
    public static final List<String> LOOPS = List.of("once", "loop", "hold");

    /** One timestamp. {@code values} are editor rows such as "LeftArm.rotation". */
    public static final class Key {
        public double time;
        /**
         * A TreeMap, so a key's rows iterate alphabetically, which sets the order channelIds and
         * toJson emit them.
         */
        public final Map<String, float[]> values = new TreeMap<>();
        // The keyframe's original object (pre / post / vector and its other fields), so saving
        // writes it back with the edited vector in place.
        final Map<String, JsonObject> extras = new HashMap<>();

        Key(double time) { this.time = time; }
    }

    public final List<Key> keys = new ArrayList<>();
    /** Rows the editor cannot edit: carried through unchanged. */
    public final Map<String, JsonElement> fixed = new LinkedHashMap<>();
    public double length;
    public String loop;

    /**
     * Deep copy of the source; toJson copies it again, so top-level fields survive and repeated
     * saves do not build on each other.
     */
    private final JsonObject raw;

    private GeoAnimDoc(JsonObject raw) { this.raw = raw; }

    /** A fresh empty animation. */
    public static GeoAnimDoc blank() {
        GeoAnimDoc doc = new GeoAnimDoc(new JsonObject());
        doc.length = 1;
        doc.loop = "once";
        return doc;
    }

    public static GeoAnimDoc parse(JsonObject json) {
        GeoAnimDoc doc = new GeoAnimDoc(json.deepCopy());
        // Keep the source loop mode: a "hold" must not reopen as "once".
        JsonElement loop = json.get("loop");
        // A boolean maps true to "loop" and false to "once"; a string maps "hold_on_last_frame" to
        // "hold" and any other string to "once".
        doc.loop = loop == null ? "once"
                : loop.isJsonPrimitive() && loop.getAsJsonPrimitive().isBoolean()
                        ? loop.getAsBoolean() ? "loop" : "once"
                        : "hold_on_last_frame".equals(loop.getAsString()) ? "hold" : "once";
        JsonObject bones = json.has("bones") ? json.getAsJsonObject("bones") : new JsonObject();
        for (String bone : bones.keySet()) {
            JsonObject b = bones.getAsJsonObject(bone);
            for (String channel : b.keySet()) {
                String id = bone + "." + channel;
                // Channels the timeline can draw become editable; everything else
                // stays verbatim so saving never silently drops information it cannot display.
                if (!CHANNELS.contains(channel) || !doc.read(id, b.get(channel)))
                    doc.fixed.put(id, b.get(channel));
            }
        }
        doc.sort();
        double last = doc.keys.isEmpty() ? 0 : doc.keys.get(doc.keys.size() - 1).time;
        // With no "animation_length", the last key's time is used, floored at 0.05; an animation
        // with no keys gets 0.05.
        doc.length = json.has("animation_length")
                ? json.get("animation_length").getAsDouble() : Math.max(last, 0.05);
        return doc;
    }

    /** Accepts a plain vector, a {@code pre}/{@code post}/{@code vector} object, or a time map. */
    private boolean read(String id, JsonElement e) {
        // Values are gathered here first and only merged into keys once the whole row has parsed,
        // so a row that fails halfway adds nothing and is kept whole in fixed.
        Map<Double, float[]> values = new TreeMap<>();
        Map<Double, JsonObject> extras = new HashMap<>();
        if (e.isJsonArray() || e.isJsonPrimitive()
                || (e.isJsonObject() && e.getAsJsonObject().has("vector"))) {
            float[] v = vector(e, extras, 0);
            if (v == null) return false;
            values.put(0.0, v);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> k : e.getAsJsonObject().entrySet()) {
                double t;
                // A non-numeric time key makes the whole row fixed.
                try { t = Double.parseDouble(k.getKey()); } catch (NumberFormatException ex) { return false; }
                float[] v = vector(k.getValue(), extras, t);
                if (v == null) return false; // not a plain vector
                values.put(t, v);
            }
        } else {
            return false;
        }
        // Times within 0.0005 of an existing key join that key rather than creating a new one.
        values.forEach((t, v) -> {
            Key key = at(t);
            if (key == null) keys.add(key = new Key(t));
            key.values.put(id, v);
            if (extras.containsKey(t)) key.extras.put(id, extras.get(t));
        });
        return true;
    }

    private static float[] vector(JsonElement e, Map<Double, JsonObject> extras, double t) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            String slot = slot(o);
            if (slot == null) return null;
            // The whole wrapper is saved under its time so toJson can put the edited vector back
            // into the same slot and keep pre, post or other fields.
            extras.put(t, o.deepCopy());
            // A fresh map is passed so a nested object cannot overwrite the wrapper just stored in
            // extras.
            return vector(o.get(slot), new HashMap<>(), t);
        }
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            // A single primitive fills all three axes: 15 reads as [15, 15, 15]; an array shorter
            // than three, or any non-numeric part, returns null.
            JsonElement c = e.isJsonArray()
                    ? (e.getAsJsonArray().size() > i ? e.getAsJsonArray().get(i) : null) : e;
            if (c == null || !c.isJsonPrimitive()) return null;
            try { out[i] = Float.parseFloat(c.getAsString().trim()); }
            catch (NumberFormatException ex) { return null; }
        }
        return out;
    }

    public void sort() { keys.sort(Comparator.comparingDouble(k -> k.time)); }

    public Key at(double time) {
        // Matches within half a millisecond, so 0.5 and 0.5004 are the same key.
        for (Key k : keys) if (Math.abs(k.time - time) < 0.0005) return k;
        return null;
    }

    public Key add(double time) {
        Key k = at(time);
        if (k != null) return k;
        k = new Key(time);
        // The new key starts with every channel's interpolated value there, so inserting a key
        // leaves the played motion unchanged.
        for (String id : channelIds()) k.values.put(id, valueAt(id, time));
        keys.add(k);
        sort();
        // Adding past the end stretches the animation; length never shrinks here.
        if (time > length) length = time;
        return k;
    }

    public List<String> channelIds() {
        List<String> ids = new ArrayList<>();
        // Order of first appearance over the sorted keys, without duplicates.
        for (Key k : keys) for (String id : k.values.keySet())
            if (!ids.contains(id)) ids.add(id);
        return ids;
    }

    /**
     * The channel's value at {@code time}: linear between keyframes, held before the first
     * and after the last.
     */
    public float[] valueAt(String id, double time) {
        Key before = null, after = null;
        for (Key k : keys) {
            if (!k.values.containsKey(id)) continue;
            // before ends as the last key at or before time and after as the first key past it, so
            // their times differ and the division below cannot be by zero.
            if (k.time <= time) before = k;
            else if (after == null) after = k;
        }
        // A row with no keyframes reads as identity: ones for scale, zeros otherwise.
        if (before == null && after == null)
            return id.endsWith(".scale") ? new float[] {1, 1, 1} : new float[3];
        // Copies are returned so a caller editing the result cannot change a stored keyframe.
        if (before == null) return after.values.get(id).clone();
        if (after == null) return before.values.get(id).clone();
        // Keys at 0 with [0,0,0] and at 1 with [10,0,0] give f = 0.25 at time 0.25 and [2.5, 0,
        // 0].
        float f = (float) ((time - before.time) / (after.time - before.time));
        float[] a = before.values.get(id), b = after.values.get(id);
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) out[i] = a[i] + (b[i] - a[i]) * f;
        return out;
    }

    public JsonObject toJson() {
        JsonObject anim = raw.deepCopy();
        anim.addProperty("animation_length", round(length));
        switch (loop) {
            case "loop" -> anim.addProperty("loop", true);
            case "hold" -> anim.addProperty("loop", "hold_on_last_frame");
            // "once" drops the field entirely rather than writing false.
            default -> anim.remove("loop");
        }
        JsonObject bones = new JsonObject();
        for (String id : channelIds()) {
            JsonObject times = new JsonObject();
            for (Key k : keys) {
                float[] v = k.values.get(id);
                if (v == null) continue;
                JsonArray arr = new JsonArray();
                for (float c : v) arr.add(round(c));
                JsonObject extra = k.extras.get(id);
                JsonElement value = arr;
                if (extra != null) {
                    JsonObject o = extra.deepCopy();
                    // slot picks vector, then post, then pre, as vector() did when reading, so the
                    // edit lands in the field it came from.
                    o.add(slot(o), arr);
                    value = o;
                }
                times.add(time(k.time), value);
            }
            // The channel name is the text after the last dot, so a bone name that contains dots
            // stays intact.
            bone(bones, id).add(id.substring(id.lastIndexOf('.') + 1), times);
        }
        // Rows the timeline could not show go back out exactly as they came in.
        fixed.forEach((id, value) -> bone(bones, id)
                .add(id.substring(id.lastIndexOf('.') + 1), value.deepCopy()));
        anim.add("bones", bones);
        return anim;
    }

    /** One repeating pose sampled at {@code time}, held over a looping one-second clip. */
    public JsonObject pose(double time) {
        JsonObject bones = new JsonObject();
        for (String id : channelIds()) {
            JsonArray arr = new JsonArray();
            for (float c : valueAt(id, time)) arr.add(round(c));
            JsonObject times = new JsonObject();
            // Two identical keyframes at 0.0 and 1.0 over a one-second loop hold the sampled pose
            // still.
            times.add("0.0", arr);
            times.add("1.0", arr.deepCopy());
            bone(bones, id).add(id.substring(id.lastIndexOf('.') + 1), times);
        }
        JsonObject anim = new JsonObject();
        anim.addProperty("loop", true);
        anim.addProperty("animation_length", 1.0);
        anim.add("bones", bones);
        return anim;
    }

    private static String slot(JsonObject o) {
        // Returns null when none of the three slots exists, which makes the row fixed.
        return o.has("vector") ? "vector" : o.has("post") ? "post" : o.has("pre") ? "pre" : null;
    }

    private static JsonObject bone(JsonObject bones, String id) {
        String bone = id.substring(0, id.lastIndexOf('.'));
        if (!bones.has(bone)) bones.add(bone, new JsonObject());
        return bones.getAsJsonObject(bone);
    }

    private static Number round(double v) {
        // Rounds to four decimals and writes whole values as integers: 0.123456 becomes 0.1235,
        // 2.00001 becomes 2.
        double r = Math.round(v * 1e4) / 1e4;
        return r == Math.rint(r) && Math.abs(r) < 1e9 ? (Number) (long) r : r;
    }

    static String time(double t) {
        // Trailing zeros are stripped but one is kept after the point: 0.5 gives "0.5", 1 gives
        // "1.0".
        String s = String.format(Locale.ROOT, "%.4f", t).replaceAll("0+$", "");
        return s.endsWith(".") ? s + "0" : s;
    }
}
