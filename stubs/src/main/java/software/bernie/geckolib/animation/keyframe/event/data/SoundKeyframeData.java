// Stand-in for GeckoLib's SoundKeyframeData (software.bernie.geckolib.animation.keyframe.event.data.SoundKeyframeData).
package software.bernie.geckolib.animation.keyframe.event.data;

public record SoundKeyframeData(double startTick, String data) {
}
