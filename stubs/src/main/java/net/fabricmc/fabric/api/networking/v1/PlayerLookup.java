// Stand-in for Fabric API's PlayerLookup (net.fabricmc.fabric.api.networking.v1.PlayerLookup).
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** Tracking distance of the stand-in world, in blocks. */
    public static final double RANGE = 64;

    /** Every player in the entity's server world within RANGE blocks, except the entity itself. */
    public static Collection<class_3222> tracking(class_1297 entity) {
        if (!(entity.method_37908() instanceof class_3218 world)) return List.of();
        List<class_3222> out = new ArrayList<>();
        for (class_3222 p : world.getServer().method_3760().method_14571()) {
            // This uses a fixed 64-block radius, whereas Fabric API asks the world's entity
            // tracker.
            if (p != entity && p.method_37908() == world && p.method_5858(entity) <= RANGE * RANGE) out.add(p);
        }
        return out;
    }
}
