// Stand-in for Player Animator's ModifierLayer (dev.kosmx.playerAnim.api.layered.ModifierLayer): an animation slot with modifiers and fades.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;

import java.util.ArrayList;
import java.util.List;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers;
    private T animation;
    private IAnimation fadingFrom;
    private AbstractFadeModifier fade;
    private float time;
    /** Who owns the layer, for printed lines ("Steve svrengine:skill"); set by PlayerAnimationAccess. */
    public String label = "layer";

    public ModifierLayer(T animation, AbstractModifier... modifiers) {
        this.animation = animation;
        this.modifiers = new ArrayList<>(List.of(modifiers));
    }

    public T getAnimation() {
        return animation;
    }

    public void setAnimation(T animation) {
        // Prints a start or stop line through host.Host.out before the switch, which Player
        // Animator's ModifierLayer never does.
        report(animation, null);
        this.animation = animation;
        fade = null;
        fadingFrom = null;
        time = 0;
    }

    /** Switches to {@code animation}, cross-fading from the current one over the fade's length. */
    public void replaceAnimationWithFade(AbstractFadeModifier fade, T animation) {
        report(animation, fade);
        fadingFrom = this.animation != null && this.animation.isActive() ? this.animation : null;
        this.animation = animation;
        this.fade = fade;
        time = 0;
    }

    @Override
    public void tick() {
        if (fade != null) {
            fade.tick();
            if (fade.isDone()) {
                fade = null;
                fadingFrom = null;
            }
        }
        float delta = 1;
        for (AbstractModifier m : modifiers) delta = m.scaleTime(delta);
        boolean was = animation != null && animation.isActive();
        for (time += delta; time >= 1; time--) {
            if (animation != null) animation.tick();
            if (fadingFrom != null) fadingFrom.tick();
        }
        // Prints an end line through host.Host.out on the tick a keyframe player stops being
        // active, which the library's layer does not do.
        if (was && !animation.isActive() && animation instanceof KeyframeAnimationPlayer p)
            host.Host.out("anim " + label + " end " + name(p));
    }

    @Override
    public boolean isActive() {
        return animation != null && animation.isActive() || fade != null && fadingFrom != null;
    }

    private void report(IAnimation next, AbstractFadeModifier fade) {
        String f = " fade " + (fade == null ? 0 : fade.length);
        if (next instanceof KeyframeAnimationPlayer p) {
            float speed = 1;
            for (AbstractModifier m : modifiers) if (m instanceof SpeedModifier s) speed *= s.speed;
            host.Host.out("anim " + label + " start " + name(p) + " speed " + speed + f);
        } else if (next == null && animation instanceof KeyframeAnimationPlayer p && p.isActive()) {
            host.Host.out("anim " + label + " stop " + name(p) + f);
        }
    }

    private static String name(KeyframeAnimationPlayer p) {
        return p.getData().name.isEmpty() ? "animation" : p.getData().name;
    }

    @Override
    public String toString() {
        String s = animation == null || !animation.isActive() ? "" : animation.toString();
        if (fade != null) s += (s.isEmpty() ? "" : " ") + "fading " + Math.round(fade.weight() * 100) + "%";
        return s;
    }
}
