// Stand-in for GeckoLib's BoneAnimation (software.bernie.geckolib.animation.keyframe.BoneAnimation).
package software.bernie.geckolib.animation.keyframe;

import java.util.List;

import org.joml.Vector3f;

/** One bone's channels; each keyframe list is sorted by time (ticks). Rotation in degrees. */
public record BoneAnimation(String boneName, List<Keyframe> rotation, List<Keyframe> position, List<Keyframe> scale) {
    public record Keyframe(double time, Vector3f pre, Vector3f post) {
    }

    /** Linear between keyframes (post of the one before, pre of the one after), held outside; null if empty. */
    public static Vector3f sample(List<Keyframe> frames, double tick) {
        Keyframe before = null, after = null;
        for (Keyframe k : frames) {
            if (k.time() <= tick) before = k;
            else if (after == null) after = k;
        }
        if (before == null) return after == null ? null : new Vector3f(after.pre());
        if (after == null) return new Vector3f(before.post());
        float f = (float) ((tick - before.time()) / (after.time() - before.time()));
        return new Vector3f(before.post()).lerp(after.pre(), f);
    }
}
