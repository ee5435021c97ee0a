// Stand-in for Player Animator's PlayerAnimationFactory (dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory): per-player layer factories.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.class_2960;
import net.minecraft.class_742;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(class_742 player);

    final class FactoryHolder {
        record Entry(class_2960 id, int priority, PlayerAnimationFactory factory) {
        }

        final List<Entry> entries = new ArrayList<>();

        public void registerFactory(class_2960 id, int priority, PlayerAnimationFactory factory) {
            entries.removeIf(e -> e.id().equals(id));
            entries.add(new Entry(id, priority, factory));
            entries.sort(Comparator.comparingInt(Entry::priority));
        }
    }
}
