// Stand-in for Player Animator's AbstractFadeModifier (dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier): a timed cross-fade.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

public abstract class AbstractFadeModifier extends AbstractModifier {
    public final int length;
    private int elapsed;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    /** Weight of the new animation at {@code progress} 0..1. */
    protected abstract float weight(float progress);

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float weight(float progress) {
                return ease.apply(progress);
            }
        };
    }

    public void tick() {
        if (elapsed < length) elapsed++;
    }

    public boolean isDone() {
        return elapsed >= length;
    }

    /** Current weight of the animation faded to (1 when done). */
    public float weight() {
        return length <= 0 ? 1 : weight((float) elapsed / length);
    }
}
