// Stand-in for Player Animator's IAnimation (dev.kosmx.playerAnim.api.layered.IAnimation).
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
    boolean isActive();

    /** Advances one game tick. */
    void tick();
}
