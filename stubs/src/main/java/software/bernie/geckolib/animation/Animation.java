// Stand-in for GeckoLib's Animation (software.bernie.geckolib.animation.Animation).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.event.data.CustomInstructionKeyframeData;
import software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData;
import software.bernie.geckolib.animation.keyframe.event.data.SoundKeyframeData;

/** A baked animation; length and keyframe times are in ticks. */
public record Animation(String name, double length, LoopType loopType, BoneAnimation[] boneAnimations,
                        Keyframes keyFrames) {
    /**
     * This is an enum of three values here, while GeckoLib's LoopType is an interface that also
     * offers DEFAULT and custom loop types.
     */
    public enum LoopType {
        PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP
    }

    public record Keyframes(SoundKeyframeData[] sounds, ParticleKeyframeData[] particles,
                            CustomInstructionKeyframeData[] customInstructions) {
    }
}
