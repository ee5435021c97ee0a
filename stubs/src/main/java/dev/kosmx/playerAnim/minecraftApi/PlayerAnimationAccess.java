// Stand-in for Player Animator's PlayerAnimationAccess (dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess): each player's animation layers.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import net.minecraft.class_2960;
import net.minecraft.class_742;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class PlayerAnimationAccess {
    private static final Map<class_742, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    public static PlayerAssociatedAnimationData getPlayerAssociatedData(class_742 player) {
        return DATA.computeIfAbsent(player, PlayerAssociatedAnimationData::new);
    }

    /** Advances the player's layers one tick (called from the client player's tick). */
    public static void tick(class_742 player) {
        getPlayerAssociatedData(player).tick();
    }

    /** What plays on the player: "layer=animation tick n/m", joined by ", "; "" when nothing plays. */
    public static String describe(class_742 player) {
        PlayerAssociatedAnimationData d = DATA.get(player);
        return d == null ? "" : d.toString();
    }

    public static final class PlayerAssociatedAnimationData {
        private final class_742 player;
        /** Layers by id, in factory priority order. */
        private final Map<class_2960, IAnimation> layers = new LinkedHashMap<>();

        PlayerAssociatedAnimationData(class_742 player) {
            this.player = player;
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.entries.forEach(e -> get(e.id()));
        }

        /** The layer the factory registered under {@code id} made for this player (made on first use), or null. */
        public IAnimation get(class_2960 id) {
            if (!layers.containsKey(id)) {
                for (PlayerAnimationFactory.FactoryHolder.Entry e : PlayerAnimationFactory.ANIMATION_DATA_FACTORY.entries) {
                    if (!e.id().equals(id)) continue;
                    IAnimation layer = e.factory().invoke(player);
                    if (layer instanceof ModifierLayer<?> m) m.label = name() + " " + id;
                    if (layer != null) layers.put(id, layer);
                }
            }
            return layers.get(id);
        }

        void tick() {
            layers.values().forEach(IAnimation::tick);
        }

        private String name() {
            try {
                return player.method_5477().getString();
            } catch (RuntimeException e) {
                return "player";
            }
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            layers.forEach((id, layer) -> {
                String s = layer.toString();
                if (layer.isActive() && !s.isEmpty()) b.append(b.isEmpty() ? "" : ", ").append(id).append('=').append(s);
            });
            return b.toString();
        }
    }
}
