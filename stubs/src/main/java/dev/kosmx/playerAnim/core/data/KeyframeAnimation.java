// Stand-in for Player Animator's KeyframeAnimation (dev.kosmx.playerAnim.core.data.KeyframeAnimation): timing + keyframes.
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.core.util.Ease;

import java.util.List;
import java.util.Map;

public final class KeyframeAnimation {
    /**
     * Keyframes sit in plain part, axis and list maps here, while Player Animator's
     * KeyframeAnimation keeps them in per-part StateCollection objects.
     */
    public record Keyframe(int tick, float value, Ease ease) {
    }

    public final String name;
    public final int beginTick, endTick, stopTick, returnTick;
    public final boolean isLoop;
    /** part -> axis -> keyframes sorted by tick; rotations in radians. */
    public final Map<String, Map<String, List<Keyframe>>> parts;

    public KeyframeAnimation(String name, int beginTick, int endTick, int stopTick, int returnTick, boolean isLoop,
            Map<String, Map<String, List<Keyframe>>> parts) {
        this.name = name;
        this.beginTick = beginTick;
        this.endTick = endTick;
        this.stopTick = stopTick;
        this.returnTick = returnTick;
        this.isLoop = isLoop;
        this.parts = parts;
    }

    public boolean isInfinite() {
        return isLoop;
    }
}
