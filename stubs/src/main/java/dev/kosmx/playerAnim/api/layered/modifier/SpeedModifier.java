// Stand-in for Player Animator's SpeedModifier (dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier): scales animation time.
package dev.kosmx.playerAnim.api.layered.modifier;

public class SpeedModifier extends AbstractModifier {
    public float speed;

    public SpeedModifier(float speed) {
        this.speed = speed;
    }

    @Override
    public float scaleTime(float delta) {
        return delta * speed;
    }
}
