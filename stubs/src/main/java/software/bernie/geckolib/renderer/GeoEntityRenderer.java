// Stand-in for GeckoLib's GeoEntityRenderer (software.bernie.geckolib.renderer.GeoEntityRenderer).
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Plain renderer: each frame it asks the model for its resources, runs the controllers (time = entity age
 * + partial tick), calls setCustomAnimations and hands every bone to the layers. Nothing is drawn; it notes
 * "geo <model> texture <texture>" (plus "hiding <bones>") into the buffers.
 */
public class GeoEntityRenderer<T extends class_1297 & GeoAnimatable> extends class_897<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(class_5617.class_5618 context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light) {
        class_2960 modelId = model.getModelResource(entity);
        BakedGeoModel baked = model.getBakedModel(modelId);
        class_2960 texture = model.getTextureResource(entity);
        model.getAnimationResource(entity);
        long instanceId = entity.method_5628();
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(instanceId);
        AnimationState<T> state = new AnimationState<>(entity, tickDelta, moving(entity, manager));
        model.getAnimationProcessor().tickAnimation(model, manager, state, entity.field_6012 + tickDelta);
        model.setCustomAnimations(entity, instanceId, state);
        List<String> hidden = new ArrayList<>();
        for (GeoBone bone : baked.topLevelBones()) hidden(bone, hidden);
        buffers.note("geo " + modelId + " texture " + texture + (hidden.isEmpty() ? "" : " hiding " + String.join(" ", hidden)));
        matrices.method_22903();
        for (GeoBone bone : baked.topLevelBones()) renderBone(matrices, entity, bone, buffers, tickDelta, light);
        matrices.method_22909();
    }

    /**
     * The matrix stack is left untouched per bone in this stub, so a layer gets no bone transform;
     * GeckoLib moves, rotates and scales the stack for each bone before its layers run.
     */
    private void renderBone(class_4587 matrices, T entity, GeoBone bone, class_4597 buffers, float tickDelta, int light) {
        for (GeoRenderLayer<T> layer : renderLayers) {
            // The overlay is always 0 in this stub, whereas GeckoLib passes the entity's packed
            // overlay, which for example tints a hurt entity.
            layer.renderForBone(matrices, entity, bone, buffers, tickDelta, light, 0);
        }
        for (GeoBone child : bone.getChildBones()) renderBone(matrices, entity, child, buffers, tickDelta, light);
    }

    private static void hidden(GeoBone bone, List<String> out) {
        if (bone.isHidden()) out.add(bone.getName());
        for (GeoBone child : bone.getChildBones()) hidden(child, out);
    }

    /** Moving when the entity's horizontal position changed between the game ticks this renderer saw. */
    private static boolean moving(class_1297 entity, AnimatableManager<?> manager) {
        if (entity.field_6012 != manager.lastAge) {
            class_243 pos = entity.method_19538();
            double dx = pos.field_1352 - manager.lastX, dz = pos.field_1350 - manager.lastZ;
            // Moving here means a squared horizontal step above 1e-4, that is more than 0.01
            // blocks since the last tick seen, while GeckoLib's entity renderer judges movement
            // from the limb swing amount.
            manager.moving = dx * dx + dz * dz > 1e-4;
            manager.lastX = pos.field_1352;
            manager.lastZ = pos.field_1350;
            manager.lastAge = entity.field_6012;
        }
        return manager.moving;
    }
}
