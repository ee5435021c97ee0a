// Stand-in for GeckoLib's GeoModel (software.bernie.geckolib.model.GeoModel).
package software.bernie.geckolib.model;

import net.minecraft.class_2960;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/**
 * Names an animatable's resources. The stand-in has no resource cache, so a model that is drawn must
 * supply its baked geometry and animations itself (getBakedModel / getAnimation).
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    /**
     * Throws for every location; GeckoLib's model returns the baked model from its cache.
     */
    public BakedGeoModel getBakedModel(class_2960 location) {
        throw new IllegalStateException("no GeckoLib model cache in the stand-in: " + location);
    }

    public Animation getAnimation(T animatable, String name) {
        return null;
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
