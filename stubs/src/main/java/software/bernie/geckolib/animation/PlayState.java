// Stand-in for GeckoLib's PlayState (software.bernie.geckolib.animation.PlayState).
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE, STOP
}
