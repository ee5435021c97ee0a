// Stand-in for Player Animator's KeyframeAnimationPlayer (dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer): plays a KeyframeAnimation by ticks.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int tick;
    private boolean active = true;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;

    public KeyframeAnimationPlayer(KeyframeAnimation data, int startTick) {
        this.data = data;
        this.tick = startTick;
    }

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this(data, 0);
    }

    /** One tick on: a loop jumps back to returnTick after endTick; otherwise it ends on the tick after passing stopTick. */
    @Override
    public void tick() {
        if (!active) return;
        if (!data.isLoop && tick > data.stopTick) {
            active = false;
            return;
        }
        tick++;
        if (data.isLoop && tick > data.endTick) tick = data.returnTick;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public int getTick() {
        return tick;
    }

    public KeyframeAnimation getData() {
        return data;
    }

    public boolean isInfinite() {
        return data.isInfinite();
    }

    public void setFirstPersonMode(FirstPersonMode mode) {
        firstPersonMode = mode;
    }

    /**
     * This stub ignores the configuration, while Player Animator's KeyframeAnimationPlayer keeps
     * it for first-person rendering.
     */
    public void setFirstPersonConfiguration(FirstPersonConfiguration configuration) {
    }

    @Override
    public String toString() {
        return (data.name.isEmpty() ? "animation" : data.name) + " tick " + tick + "/" + data.stopTick
                + (data.isLoop ? " loop" : "") + (firstPersonMode == FirstPersonMode.NONE ? "" : " first_person " + firstPersonMode.name().toLowerCase());
    }
}
