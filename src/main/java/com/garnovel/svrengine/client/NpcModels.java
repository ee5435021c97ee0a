package com.garnovel.svrengine.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnovel.svrengine.Npc;
import com.garnovel.svrengine.NpcDef;
import com.garnovel.svrengine.SvrEngine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_811;

import org.joml.Quaternionf;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.event.data.CustomInstructionKeyframeData;
import software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData;
import software.bernie.geckolib.animation.keyframe.event.data.SoundKeyframeData;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * Turns the synced animated-model JSON (Bedrock geometry + keyframe animations
 * + PNG texture) into geckolib structures, shared by every NPC entity. Each
 * NPC type names its model in its {@link NpcDef}; the renderer dispatches on
 * it, falls back to the dummy when the referenced model is missing, and warns
 * once about a missing animation.
 */
@Environment(EnvType.CLIENT)
final class NpcModels {
    /** The dummy used when an NPC's own model is missing. */
    private static final class_2960 FALLBACK = class_2960.method_60655("svrengine", "knight");

    /** What we already warned about, so a bad reference logs once not per frame. */
    private static final Set<String> warned = new HashSet<>();

    private NpcModels() {
    }

    /** A model parsed into geckolib structures plus its registered texture. */
    record Baked(BakedGeoModel geometry, BakedAnimations animations, class_2960 texture) {
    }

    /**
     * Parse one model file: decode the `.geo.json` and the animation block to
     * geckolib's structures, and register the embedded texture.
     */
    static Baked bake(class_2960 id, String json) {
        // Fails on malformed JSON; the caller sees the exception.
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        Model raw = KeyFramesAdapter.GEO_GSON.fromJson(o.get("geometry"), Model.class);
        BakedGeoModel geometry = BakedModelFactory.getForNamespace("svrengine")
                .constructGeoModel(GeometryTree.fromModel(raw));

        BakedAnimations animations = o.has("animations")
                ? KeyFramesAdapter.GEO_GSON.fromJson(o.getAsJsonObject("animations").getAsJsonObject("animations"),
                        BakedAnimations.class)
                : new BakedAnimations(Map.of());

        // The texture id is built from the model path only, so models with the same path in
        // different namespaces share one texture slot.
        class_2960 texture = class_2960.method_60655("svrengine", "npc_model/" + id.method_12832());
        try {
            class_1011 image = class_1011.method_4309(new ByteArrayInputStream(
                    Base64.getDecoder().decode(o.get("texture").getAsString())));
            // Registering again under the same id replaces the old texture when a model is baked
            // again.
            class_310.method_1551().method_1531().method_4616(texture, new class_1043(image));
        } catch (IOException e) {
            // Image decoding errors are rethrown unchecked, so bake() has no checked exceptions.
            throw new IllegalArgumentException("texture: " + e.getMessage(), e);
        }
        return new Baked(geometry, animations, texture);
    }

    /**
     * One standalone animation, for the preview: wrap it in the animations
     * block and let geckolib parse its keyframes.
     */
    static Animation bake(String name, JsonObject animation) {
        JsonObject wrap = new JsonObject();
        // Wrapped under its own name so the animation-block parser accepts it, then read back by
        // that name.
        wrap.add(name, animation);
        return KeyFramesAdapter.GEO_GSON.fromJson(wrap, BakedAnimations.class).getAnimation(name);
    }

    /** Every bone in a model, parents before children, for the editor to pick. */
    static List<String> bones(BakedGeoModel model) {
        List<String> out = new ArrayList<>();
        // Depth-first order: children are pushed in reverse so the first child comes out next,
        // keeping sibling order.
        ArrayDeque<GeoBone> todo = new ArrayDeque<>(model.topLevelBones());
        while (!todo.isEmpty()) {
            GeoBone b = todo.removeFirst();
            out.add(b.getName());
            for (int i = b.getChildBones().size() - 1; i >= 0; i--) {
                todo.addFirst(b.getChildBones().get(i));
            }
        }
        return out;
    }

    /** The model an NPC renders: its def's pick if synced, else the dummy, else none. */
    static class_2960 modelOf(Npc npc) {
        NpcDef d = npc.def();
        // A def whose model has not synced falls back to the dummy; null only when the dummy is
        // missing too.
        if (d != null && Synced.MODELS.get(d.model()) != null) {
            return d.model();
        }
        return Synced.MODELS.get(FALLBACK) != null ? FALLBACK : null;
    }

    /** Log a problem once per key until the warnings are reset. */
    private static void warn(String key, String message, Object... args) {
        // Set.add returns false for a key already present, which keeps this to one log line per
        // key.
        if (warned.add(key)) {
            SvrEngine.LOGGER.warn(message, args);
        }
    }

    static void resetWarnings() {
        warned.clear();
    }

    @Environment(EnvType.CLIENT)
    static final class NpcGeoModel extends GeoModel<Npc> {
        private BakedGeoModel current;

        @Override
        public class_2960 getModelResource(Npc npc) {
            return modelOf(npc);
        }

        @Override
        public class_2960 getTextureResource(Npc npc) {
            // Only valid after the renderer has checked that modelOf is not null.
            return Synced.MODELS.get(modelOf(npc)).texture();
        }

        @Override
        public class_2960 getAnimationResource(Npc npc) {
            return modelOf(npc);
        }

        @Override
        public BakedGeoModel getBakedModel(class_2960 id) {
            // The animation processor follows whichever model is drawn now.
            BakedGeoModel model = Synced.MODELS.get(id).geometry();
            // Switches the processor only when a different model is drawn, not on every frame.
            if (model != current) {
                getAnimationProcessor().setActiveModel(model);
                current = model;
            }
            return model;
        }

        @Override
        public void setCustomAnimations(Npc npc, long instanceId, AnimationState<Npc> state) {
            NpcDef d = npc.def();
            List<String> hide = d == null ? List.of() : d.hideBones();
            // Visibility is set on every frame so a bone no longer listed becomes visible again.
            if (current != null) {
                for (GeoBone b : current.topLevelBones()) {
                    hide(b, hide);
                }
            }
        }

        private static void hide(GeoBone b, List<String> names) {
            b.setHidden(names.contains(b.getName()));
            for (GeoBone child : b.getChildBones()) {
                hide(child, names);
            }
        }

        @Override
        public Animation getAnimation(Npc npc, String name) {
            class_2960 id = modelOf(npc);
            // Preview animations on the entity take priority over the model's own.
            Animation found = npc.previewAnimations.get(name);
            if (found == null && id != null) {
                found = Synced.MODELS.get(id).animations().getAnimation(name);
            }
            if (found != null) {
                return found;
            }
            // The warning key combines model and animation name, so each missing pair is logged
            // once.
            warn(id + "#" + name, "NPC model {} has no animation {}", id, name);
            // An empty stand-in for the missing animation.
            return new Animation(name, 20.0, Animation.LoopType.PLAY_ONCE,
                    new BoneAnimation[0],
                    new Animation.Keyframes(new SoundKeyframeData[0],
                            new ParticleKeyframeData[0],
                            new CustomInstructionKeyframeData[0]));
        }
    }

    // --- held items ---

    /** Stacks by item id, so the layer doesn't look up the registry every frame. */
    private static final Map<class_2960, class_1799> STACKS = new HashMap<>();

    @Environment(EnvType.CLIENT)
    static final class HeldItems extends BlockAndItemGeoLayer<Npc> {
        HeldItems(GeoRenderer<Npc> renderer) {
            super(renderer);
        }

        @Override
        protected class_1799 getStackForBone(GeoBone bone, Npc npc) {
            NpcDef d = npc.def();
            if (d == null) {
                return null;
            }
            if (d.mainHand() != null && bone.getName().equals(d.mainHandBone())) {
                // Cached by item id for the life of the map.
                return STACKS.computeIfAbsent(d.mainHand(), id -> new class_1799(class_7923.field_41178.method_10223(id)));
            }
            if (d.offHand() != null && bone.getName().equals(d.offHandBone())) {
                return STACKS.computeIfAbsent(d.offHand(), id -> new class_1799(class_7923.field_41178.method_10223(id)));
            }
            return null;
        }

        @Override
        protected void renderStackForBone(class_4587 matrices, GeoBone bone, class_1799 stack, Npc npc,
                                          class_4597 buffers, float tickDelta, int light, int overlay) {
            NpcDef d = npc.def();
            boolean left = d != null && bone.getName().equals(d.offHandBone());
            // Orient the item as held in hand, then apply the def's extra rotation.
            matrices.method_22907(class_7833.field_40714.rotationDegrees(-90f));
            // Offset by one model pixel in opposite directions for the left and right hand.
            matrices.method_46416((left ? -1 : 1) / 16f, 0.125f, 0f);
            // With no def the extra rotation is all zeros.
            float[] turn = d == null ? new float[3] : (left ? d.offHandRotation() : d.mainHandRotation());
            matrices.method_22907(new Quaternionf().rotationXYZ(
                    (float) Math.toRadians(turn[0]), (float) Math.toRadians(turn[1]), (float) Math.toRadians(turn[2])));
            class_310.method_1551().method_1480().method_23177(npc, stack,
                    left ? class_811.field_4323 : class_811.field_4320, left, matrices, buffers, npc.method_37908(), light, overlay,
                    npc.method_5628());
        }
    }

    @Environment(EnvType.CLIENT)
    static final class Renderer extends GeoEntityRenderer<Npc> {
        Renderer(class_5617.class_5618 context) {
            super(context, new NpcGeoModel());
            addRenderLayer(new HeldItems(this));
        }

        @Override
        public void method_3936(Npc npc, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light) {
            // Without any model there is nothing to draw.
            if (modelOf(npc) != null) {
                super.method_3936(npc, yaw, tickDelta, matrices, buffers, light);
            }
        }
    }
}
