// Stand-in for GeckoLib's ParticleKeyframeData (software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData).
package software.bernie.geckolib.animation.keyframe.event.data;

public record ParticleKeyframeData(double startTick, String data) {
}
