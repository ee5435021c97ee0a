// Stand-in for GeckoLib's AnimationState (software.bernie.geckolib.animation.AnimationState).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** What a state handler sees for one frame; setAndContinue asks the current controller for an animation. */
public class AnimationState<T extends GeoAnimatable> {
    private final boolean moving;
    AnimationController<T> controller;

    /**
     * Unlike GeckoLib, animatable and partialTick are dropped.
     */
    public AnimationState(T animatable, float partialTick, boolean moving) {
        this.moving = moving;
    }

    public boolean isMoving() {
        return moving;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
