// Stand-in for GeckoLib's AnimatableInstanceCache (software.bernie.geckolib.animatable.instance.AnimatableInstanceCache).
package software.bernie.geckolib.animatable.instance;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

/** One manager per instance id; the manager (and its controllers) is made on first use. */
public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<?>> managers = new LinkedHashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long id) {
        return (AnimatableManager<T>) managers.computeIfAbsent(id, k -> new AnimatableManager<>(animatable));
    }
}
