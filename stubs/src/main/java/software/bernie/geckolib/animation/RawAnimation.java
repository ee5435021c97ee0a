// Stand-in for GeckoLib's RawAnimation (software.bernie.geckolib.animation.RawAnimation).
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** A queue of named animation stages; a stage with a null loop type uses the animation's own. */
public final class RawAnimation {
    public record Stage(String name, Animation.LoopType loop) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String name) {
        stages.add(new Stage(name, null));
        return this;
    }

    public RawAnimation thenLoop(String name) {
        stages.add(new Stage(name, Animation.LoopType.LOOP));
        return this;
    }

    public List<Stage> getStages() {
        return stages;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation r && r.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    @Override
    public String toString() {
        return stages.toString();
    }
}
