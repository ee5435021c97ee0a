// Stand-in for Player Animator's KeyframeAnimation (dev.kosmx.playerAnim.core.data.KeyframeAnimation): timing + keyframes.
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.core.util.Ease;

import java.util.List;
import java.util.Map;

public final class KeyframeAnimation {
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

    /** The value of part.axis at {@code tick}: eased between keyframes (toward the later key's easing), 0 where unset. */
    public float value(String part, String axis, float tick) {
        List<Keyframe> keys = parts.getOrDefault(part, Map.of()).get(axis);
        if (keys == null || keys.isEmpty()) return 0;
        Keyframe prev = new Keyframe(0, 0, Ease.LINEAR);
        for (Keyframe k : keys) {
            if (k.tick() >= tick) {
                if (k.tick() == tick || k.tick() <= prev.tick()) return k.value();
                float p = k.ease().apply((tick - prev.tick()) / (k.tick() - prev.tick()));
                return prev.value() + (k.value() - prev.value()) * p;
            }
            prev = k;
        }
        return prev.value();
    }
}
