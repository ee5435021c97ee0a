// Stand-in for GeckoLib's CustomInstructionKeyframeData (software.bernie.geckolib.animation.keyframe.event.data.CustomInstructionKeyframeData).
package software.bernie.geckolib.animation.keyframe.event.data;

public record CustomInstructionKeyframeData(double startTick, String data) {
}
