// Stand-in for Fabric API's ServerPlayConnectionEvents (net.fabricmc.fabric.api.networking.v1).
package net.fabricmc.fabric.api.networking.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    private ServerPlayConnectionEvents() {}

    /**
     * Only JOIN here; Fabric API also defines INIT and DISCONNECT.
     */
    public static final Event<Join> JOIN =
            new Event<>(ls -> (h, s, srv) -> List.copyOf(ls).forEach(l -> l.onPlayReady(h, s, srv)));

    @FunctionalInterface
    public interface Join { void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server); }
}
