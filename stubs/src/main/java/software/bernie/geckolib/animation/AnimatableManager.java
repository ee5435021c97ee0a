// Stand-in for GeckoLib's AnimatableManager (software.bernie.geckolib.animation.AnimatableManager).
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** The controllers of one animatable instance, registered when the manager is made. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
    // Movement tracking for AnimationState.isMoving (position seen at the last tick the renderer saw).
    public double lastX = Double.NaN, lastZ = Double.NaN;
    public int lastAge = Integer.MIN_VALUE;
    public boolean moving;

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> c : controllers) ((Map) manager.controllers).put(c.getName(), c);
            return this;
        }
    }
}
