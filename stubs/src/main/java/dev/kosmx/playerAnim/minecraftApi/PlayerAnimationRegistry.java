// Stand-in for Player Animator's PlayerAnimationRegistry (dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry): animations under assets/*/player_animation/.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.gson.AnimationSerializing;
import host.ResourceScan;
import net.minecraft.class_2960;
import org.slf4j.LoggerFactory;

import java.io.StringReader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class PlayerAnimationRegistry {
    private static Map<class_2960, KeyframeAnimation> animations;

    private PlayerAnimationRegistry() {
    }

    /** Every animation found on the class path, by id (read once). */
    public static Map<class_2960, KeyframeAnimation> getAnimations() {
        // Scans the class path once, on the first call, and keeps that result for good, while
        // Player Animator fills its registry from the resource manager on each resource reload.
        if (animations == null) {
            Map<class_2960, KeyframeAnimation> out = new LinkedHashMap<>();
            ResourceScan.find("assets", "player_animation").forEach((id, json) -> {
                class_2960 key = class_2960.method_12829(id);
                try {
                    List<KeyframeAnimation> list = AnimationSerializing.deserializeAnimation(new StringReader(json));
                    if (key != null && !list.isEmpty()) out.put(key, list.get(0));
                } catch (RuntimeException e) {
                    LoggerFactory.getLogger("playerAnimator").warn("Player animation {} not readable: {}", id, e.toString());
                }
            });
            animations = Collections.unmodifiableMap(out);
        }
        return animations;
    }

    public static Optional<KeyframeAnimation> getAnimationOptional(class_2960 id) {
        return Optional.ofNullable(getAnimations().get(id));
    }
}
