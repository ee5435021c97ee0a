package com.garnovel.svrengine.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

/**
 * A decaying camera shake. Only one shake is live at a time.
 */
@Environment(EnvType.CLIENT)
public final class CameraShake {
    private static float strength;
    private static int start;
    private static int duration;

    private CameraShake() {
    }

    static void start(float degrees, int ticks) {
        strength = degrees;
        // Clamped to at least one tick so the progress division in offset never divides by zero.
        duration = Math.max(1, ticks);
        start = SkillPlayer.ticks();
    }

    /** The current two-axis offset in degrees, or null when not shaking. */
    public static float[] offset(float tickDelta) {
        // Zero strength means idle; a new start call replaces any running shake.
        if (strength == 0f) {
            return null;
        }
        float now = SkillPlayer.ticks() + tickDelta;
        // Progress runs from 0 to 1 over the duration; for example 5.5 ticks into a 10-tick shake
        // gives 0.55.
        float t = (now - start) / duration;
        if (t >= 1f) {
            strength = 0f;
            return null;
        }
        // Linear fade: at t = 0.55 a 4-degree shake has 1.8 degrees left.
        float amplitude = strength * (1f - t);
        return new float[]{
                amplitude * class_3532.method_15374(now * 3.6f),
                amplitude * class_3532.method_15362(now * 4.8f),
        };
    }
}
