// Stand-in for Fabric API's ClientTickEvents (net.fabricmc.fabric.api.client.event.lifecycle.v1).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Only end-of-tick events here; Fabric API also defines START_CLIENT_TICK and START_WORLD_TICK.
 */
public final class ClientTickEvents {
    private ClientTickEvents() {}

    public static final Event<EndWorldTick> END_WORLD_TICK =
            new Event<>(ls -> w -> List.copyOf(ls).forEach(l -> l.onEndTick(w)));
    public static final Event<EndTick> END_CLIENT_TICK =
            new Event<>(ls -> c -> List.copyOf(ls).forEach(l -> l.onEndTick(c)));

    @FunctionalInterface
    public interface EndWorldTick { void onEndTick(class_638 world); }

    @FunctionalInterface
    public interface EndTick { void onEndTick(class_310 client); }
}
