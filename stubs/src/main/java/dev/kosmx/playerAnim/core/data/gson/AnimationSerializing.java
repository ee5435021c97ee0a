// Stand-in for Player Animator's AnimationSerializing (dev.kosmx.playerAnim.core.data.gson.AnimationSerializing): emote JSON <-> KeyframeAnimation.
package dev.kosmx.playerAnim.core.data.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation.Keyframe;
import dev.kosmx.playerAnim.core.util.Ease;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AnimationSerializing {
    private static final Set<String> ROTATIONS = Set.of("pitch", "yaw", "roll", "bend", "axis");

    private AnimationSerializing() {
    }

    /** Reads one emote file; empty when the JSON holds no "emote". Malformed content throws a RuntimeException. */
    public static List<KeyframeAnimation> deserializeAnimation(Reader reader) {
        JsonElement root = JsonParser.parseReader(reader);
        if (!root.isJsonObject() || !root.getAsJsonObject().has("emote")) return List.of();
        JsonObject o = root.getAsJsonObject();
        JsonObject emote = o.getAsJsonObject("emote");
        boolean degrees = !emote.has("degrees") || emote.get("degrees").getAsBoolean();
        Map<String, Map<String, List<Keyframe>>> parts = new LinkedHashMap<>();
        int last = 0;
        if (emote.has("moves")) for (JsonElement m : emote.getAsJsonArray("moves")) {
            JsonObject move = m.getAsJsonObject();
            int tick = move.has("tick") ? move.get("tick").getAsInt() : 0;
            if (tick < 0) throw new JsonParseException("move tick " + tick + " is negative");
            last = Math.max(last, tick);
            Ease ease = Ease.byName(move.has("easing") ? move.get("easing").getAsString() : "LINEAR");
            int turn = move.has("turn") ? move.get("turn").getAsInt() : 0;
            for (Map.Entry<String, JsonElement> part : move.entrySet()) {
                if (!part.getValue().isJsonObject()) continue;
                for (Map.Entry<String, JsonElement> axis : part.getValue().getAsJsonObject().entrySet()) {
                    float v = axis.getValue().getAsFloat();
                    if (ROTATIONS.contains(axis.getKey()))
                        v = (float) ((degrees ? Math.toRadians(v) : v) + turn * 2 * Math.PI);
                    List<Keyframe> keys = parts.computeIfAbsent(part.getKey(), k -> new LinkedHashMap<>())
                            .computeIfAbsent(axis.getKey(), k -> new ArrayList<>());
                    keys.removeIf(k -> k.tick() == tick);
                    keys.add(new Keyframe(tick, v, ease));
                }
            }
        }
        parts.values().forEach(axes -> axes.values().forEach(l -> l.sort(Comparator.comparingInt(Keyframe::tick))));
        int begin = integer(emote, "beginTick", 0);
        int end = integer(emote, "endTick", Math.max(last, begin));
        int stop = Math.max(end, integer(emote, "stopTick", end));
        boolean loop = emote.has("isLoop") && emote.get("isLoop").getAsString().equalsIgnoreCase("true");
        int ret = integer(emote, "returnTick", 0);
        if (end < begin) throw new JsonParseException("endTick " + end + " is before beginTick " + begin);
        if (loop && (ret < 0 || ret > end))
            throw new JsonParseException("returnTick " + ret + " must lie between 0 and endTick " + end);
        String name = o.has("name") ? o.get("name").getAsString() : "";
        return List.of(new KeyframeAnimation(name, begin, end, stop, ret, loop, parts));
    }

    /** Writes the emote JSON (rotations in radians, "degrees": false), one move per key. */
    public static String serializeAnimation(KeyframeAnimation a) {
        JsonObject emote = new JsonObject();
        emote.addProperty("isLoop", a.isLoop ? "true" : "false");
        if (a.isLoop) emote.addProperty("returnTick", a.returnTick);
        emote.addProperty("beginTick", a.beginTick);
        emote.addProperty("endTick", a.endTick);
        emote.addProperty("stopTick", a.stopTick);
        emote.addProperty("degrees", false);
        JsonArray moves = new JsonArray();
        a.parts.forEach((part, axes) -> axes.forEach((axis, keys) -> keys.forEach(k -> {
            JsonObject move = new JsonObject(), p = new JsonObject();
            move.addProperty("tick", k.tick());
            move.addProperty("easing", k.ease().jsonName());
            move.addProperty("turn", 0);
            p.addProperty(axis, k.value());
            move.add(part, p);
            moves.add(move);
        })));
        emote.add("moves", moves);
        JsonObject root = new JsonObject();
        root.addProperty("name", a.name);
        root.add("emote", emote);
        return root.toString();
    }

    private static int integer(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }
}
