// Stand-in for Player Animator's AbstractModifier (dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier).
package dev.kosmx.playerAnim.api.layered.modifier;

public abstract class AbstractModifier {
    /** How much animation time one game tick of {@code delta} becomes (identity by default). */
    public float scaleTime(float delta) {
        return delta;
    }
}
