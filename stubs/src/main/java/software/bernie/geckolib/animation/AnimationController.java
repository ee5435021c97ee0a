// Stand-in for GeckoLib's AnimationController (software.bernie.geckolib.animation.AnimationController).
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Runs the state handler each frame (or a triggered animation in its place) and keeps the playing
 * stage and its start time, in animatable ticks.
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new HashMap<>();
    private RawAnimation requested;   // set by the handler through AnimationState.setAndContinue
    private RawAnimation triggered;   // a triggered animation overrides the handler until it ends
    private RawAnimation raw;         // what is playing now
    private boolean restart;
    private int stage;
    private double start;
    Animation animation;              // the stage playing now; null when stopped or finished
    Animation.LoopType loop;
    double time;                      // ticks into the current stage
    private String reported;          // last name told to the Host

    /**
     * transitionTicks is ignored: stages switch at once, without the blending GeckoLib does.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public void setAnimation(RawAnimation animation) {
        requested = animation;
    }

    public void stop() {
        triggered = null;
        raw = null;
        animation = null;
    }

    public void forceAnimationReset() {
        restart = true;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerable.put(name, animation);
        return this;
    }

    /** Starts the named triggerable animation (again from its start, if it is already playing). */
    public boolean tryTriggerAnimation(String name) {
        RawAnimation anim = triggerable.get(name);
        if (anim == null) return false;
        triggered = anim;
        restart = true;
        if (animatable instanceof class_1297 e) {
            // Printing to the Host is this stub's own; GeckoLib's controller prints nothing.
            host.Host.out("[animation] entity " + e.method_5628() + " " + this.name + ": " + name);
        }
        return true;
    }

    /** One frame: pick the animation (trigger or handler), start it if new, and advance its stages. */
    void process(GeoModel<T> model, AnimationState<T> state, double tick) {
        advance(model, state, tick);
        String now = animation == null ? null : animation.name();
        if (animatable instanceof class_1297 e && !java.util.Objects.equals(now, reported)) {
            reported = now;
            host.Host.animation(e.method_5628(), now);
        }
    }

    private void advance(GeoModel<T> model, AnimationState<T> state, double tick) {
        RawAnimation want = triggered;
        if (want == null) {
            requested = null;
            state.controller = this;
            if (handler.handle(state) == PlayState.STOP || requested == null) {
                raw = null;
                animation = null;
                return;
            }
            want = requested;
        }
        if (restart || !want.equals(raw)) {
            restart = false;
            raw = want;
            stage = -1;
            start = tick;
            if (!nextStage(model)) return;
        }
        while (animation != null) {
            time = tick - start;
            double len = animation.length();
            if (time < len || loop == Animation.LoopType.HOLD_ON_LAST_FRAME) break;
            if (loop == Animation.LoopType.LOOP) {
                if (len <= 0) { time = 0; break; }
                start += Math.floor(time / len) * len;
                continue;
            }
            start += len;
            if (!nextStage(model)) {
                // A finished trigger hands control back to the handler next frame.
                if (triggered != null) {
                    triggered = null;
                    raw = null;
                    advance(model, state, tick);
                }
                return;
            }
        }
        if (animation != null && loop == Animation.LoopType.HOLD_ON_LAST_FRAME) time = Math.min(time, animation.length());
    }

    private boolean nextStage(GeoModel<T> model) {
        animation = null;
        if (++stage >= raw.getStages().size()) return false;
        RawAnimation.Stage s = raw.getStages().get(stage);
        animation = model.getAnimation(animatable, s.name());
        if (animation == null) return false;
        loop = s.loop() != null ? s.loop() : animation.loopType();
        time = 0;
        return true;
    }
}
