// Stand-in for GeckoLib's KeyFramesAdapter (software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter).
package software.bernie.geckolib.loading.json.typeadapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.joml.Vector3f;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.BoneAnimation.Keyframe;
import software.bernie.geckolib.animation.keyframe.event.data.CustomInstructionKeyframeData;
import software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData;
import software.bernie.geckolib.animation.keyframe.event.data.SoundKeyframeData;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Reads a Bedrock "animations" object ({name: {animation_length, loop, bones, ...}}) into BakedAnimations.
 * Times become ticks; molang strings that are not plain numbers count as 0.
 */
public final class KeyFramesAdapter implements JsonDeserializer<BakedAnimations> {
    /**
     * Only the animations adapter is registered in this stub, and the builder is not set lenient;
     * GeckoLib's GEO_GSON also registers adapters for the geometry types and parses leniently.
     */
    public static final Gson GEO_GSON = new GsonBuilder()
            .registerTypeAdapter(BakedAnimations.class, new KeyFramesAdapter()).create();

    @Override
    public BakedAnimations deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        Map<String, Animation> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            out.put(e.getKey(), animation(e.getKey(), e.getValue().getAsJsonObject()));
        }
        return new BakedAnimations(out);
    }

    private static Animation animation(String name, JsonObject o) {
        List<BoneAnimation> bones = new ArrayList<>();
        double last = 0;
        JsonObject all = o.has("bones") ? o.getAsJsonObject("bones") : new JsonObject();
        for (Map.Entry<String, JsonElement> b : all.entrySet()) {
            JsonObject ch = b.getValue().getAsJsonObject();
            BoneAnimation ba = new BoneAnimation(b.getKey(),
                    channel(ch.get("rotation")), channel(ch.get("position")), channel(ch.get("scale")));
            for (List<Keyframe> l : List.of(ba.rotation(), ba.position(), ba.scale())) {
                if (!l.isEmpty()) last = Math.max(last, l.get(l.size() - 1).time());
            }
            bones.add(ba);
        }
        double length = o.has("animation_length") ? o.get("animation_length").getAsDouble() * 20 : last;
        JsonElement loop = o.get("loop");
        String l = loop != null && loop.isJsonPrimitive() ? loop.getAsString() : "false";
        Animation.LoopType type = l.equals("true") ? Animation.LoopType.LOOP
                : l.equals("hold_on_last_frame") ? Animation.LoopType.HOLD_ON_LAST_FRAME : Animation.LoopType.PLAY_ONCE;
        return new Animation(name, length, type, bones.toArray(new BoneAnimation[0]), new Animation.Keyframes(
                events(o, "sound_effects", SoundKeyframeData::new).toArray(new SoundKeyframeData[0]),
                events(o, "particle_effects", ParticleKeyframeData::new).toArray(new ParticleKeyframeData[0]),
                events(o, "timeline", CustomInstructionKeyframeData::new).toArray(new CustomInstructionKeyframeData[0])));
    }

    /** Event keyframes {time: value}; the data is the value's JSON text. */
    private static <E> List<E> events(JsonObject o, String key, BiFunction<Double, String, E> make) {
        List<E> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(key).entrySet()) {
                // Each event here keeps the value's raw JSON text, so a string keeps its quotes
                // and an object stays whole, whereas GeckoLib pulls fields such as a sound's
                // effect out of the value.
                out.add(make.apply(Double.parseDouble(e.getKey()) * 20, e.getValue().toString()));
            }
        }
        return out;
    }

    /** A vector, a {vector|pre|post} object, or a {seconds: value} map. */
    private static List<Keyframe> channel(JsonElement e) {
        List<Keyframe> out = new ArrayList<>();
        if (e == null) return out;
        JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
        if (o == null || o.has("vector") || o.has("pre") || o.has("post")) {
            out.add(keyframe(0, e));
            return out;
        }
        for (Map.Entry<String, JsonElement> k : o.entrySet()) {
            out.add(keyframe(Double.parseDouble(k.getKey().trim()) * 20, k.getValue()));
        }
        out.sort(Comparator.comparingDouble(Keyframe::time));
        return out;
    }

    private static Keyframe keyframe(double time, JsonElement e) {
        if (!e.isJsonObject()) {
            Vector3f v = vec(e);
            return new Keyframe(time, v, new Vector3f(v));
        }
        JsonObject o = e.getAsJsonObject();
        // Easing keys such as lerp_mode or easing are not read in this stub, so every keyframe
        // blends linearly; GeckoLib honours them.
        JsonElement pre = first(o, "pre", "vector", "post"), post = first(o, "post", "vector", "pre");
        if (pre == null) throw new IllegalArgumentException("keyframe without a value: " + e);
        return new Keyframe(time, vec(pre), vec(post));
    }

    private static JsonElement first(JsonObject o, String... keys) {
        for (String k : keys) if (o.has(k)) return o.get(k);
        return null;
    }

    private static Vector3f vec(JsonElement e) {
        if (e.isJsonArray()) {
            var a = e.getAsJsonArray();
            if (a.size() == 1) return vec(a.get(0));
            return new Vector3f(num(a, 0), num(a, 1), num(a, 2));
        }
        float f = num(e);
        return new Vector3f(f);
    }

    private static float num(com.google.gson.JsonArray a, int i) {
        return a.size() > i ? num(a.get(i)) : 0;
    }

    private static float num(JsonElement e) {
        if (!e.isJsonPrimitive()) return 0;
        try {
            return Float.parseFloat(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
