// Stand-in for Player Animator's Ease (dev.kosmx.playerAnim.core.util.Ease): easing curves over 0..1.
package dev.kosmx.playerAnim.core.util;

import java.util.Locale;
import java.util.function.DoubleUnaryOperator;

/**
 * Player Animator's elastic, bounce and other curves are absent here; byName reads them as LINEAR.
 */
public enum Ease {
    LINEAR(x -> x), CONSTANT(x -> 0),
    INSINE(x -> 1 - Math.cos(x * Math.PI / 2)), OUTSINE(x -> Math.sin(x * Math.PI / 2)),
    INOUTSINE(x -> -(Math.cos(Math.PI * x) - 1) / 2),
    INQUAD(x -> x * x), OUTQUAD(x -> 1 - (1 - x) * (1 - x)),
    INOUTQUAD(x -> x < .5 ? 2 * x * x : 1 - Math.pow(-2 * x + 2, 2) / 2),
    INCUBIC(x -> x * x * x), OUTCUBIC(x -> 1 - Math.pow(1 - x, 3)),
    INOUTCUBIC(x -> x < .5 ? 4 * x * x * x : 1 - Math.pow(-2 * x + 2, 3) / 2),
    INBACK(x -> 2.70158 * x * x * x - 1.70158 * x * x),
    OUTBACK(x -> 1 + 2.70158 * Math.pow(x - 1, 3) + 1.70158 * Math.pow(x - 1, 2));

    private final DoubleUnaryOperator f;

    Ease(DoubleUnaryOperator f) {
        this.f = f;
    }

    /** Eased progress for {@code x} in 0..1. */
    public float apply(float x) {
        return (float) f.applyAsDouble(Math.max(0, Math.min(1, x)));
    }

    /** Reads an emote easing name ("EASEINOUTQUAD", "linear", "INOUTSINE"); unknown names give LINEAR. */
    public static Ease byName(String name) {
        String n = name == null ? "" : name.toUpperCase(Locale.ROOT);
        if (n.startsWith("EASE")) n = n.substring(4);
        for (Ease e : values()) if (e.name().equals(n)) return e;
        return LINEAR;
    }

    /** The name the emote format stores. */
    public String jsonName() {
        return this == LINEAR || this == CONSTANT ? name() : "EASE" + name();
    }
}
