// Stand-in for GeckoLib's AnimationState (software.bernie.geckolib.animation.AnimationState).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** What a state handler sees for one frame; setAndContinue asks the current controller for an animation. */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private final boolean moving;
    AnimationController<T> controller;

    public AnimationState(T animatable, float partialTick, boolean moving) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        this.moving = moving;
    }

    public T getAnimatable() {
        return animatable;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public boolean isMoving() {
        return moving;
    }

    public AnimationController<T> getController() {
        return controller;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
