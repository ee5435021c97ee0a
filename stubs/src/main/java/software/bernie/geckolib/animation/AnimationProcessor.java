// Stand-in for GeckoLib's AnimationProcessor (software.bernie.geckolib.animation.AnimationProcessor).
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/** Runs the controllers of an instance and poses the active model's bones from their animations. */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new HashMap<>();

    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        add(model.topLevelBones());
    }

    private void add(List<GeoBone> list) {
        for (GeoBone b : list) {
            bones.put(b.getName(), b);
            add(b.getChildBones());
        }
    }

    public void tickAnimation(GeoModel<T> model, AnimatableManager<T> manager, AnimationState<T> state, double tick) {
        for (GeoBone b : bones.values()) b.resetToInitial();
        for (AnimationController<T> c : manager.getAnimationControllers().values()) {
            c.process(model, state, tick);
            if (c.animation == null) continue;
            for (BoneAnimation ba : c.animation.boneAnimations()) {
                GeoBone b = bones.get(ba.boneName());
                // An animated bone that the model lacks is silently skipped in this stub, while
                // GeckoLib can throw for a missing bone when told to crash on one.
                if (b == null) continue;
                Vector3f r = BoneAnimation.sample(ba.rotation(), c.time);
                if (r != null) b.getRotation().add(r.mul((float) (Math.PI / 180)));
                Vector3f p = BoneAnimation.sample(ba.position(), c.time);
                if (p != null) b.getPosition().add(p);
                Vector3f s = BoneAnimation.sample(ba.scale(), c.time);
                if (s != null) b.getScale().mul(s);
            }
        }
    }
}
