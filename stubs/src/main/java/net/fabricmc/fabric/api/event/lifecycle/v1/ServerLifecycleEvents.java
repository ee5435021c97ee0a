// Stand-in for Fabric API's ServerLifecycleEvents (net.fabricmc.fabric.api.event.lifecycle.v1).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {}

    /**
     * Only SERVER_STARTING and SERVER_STOPPED here; Fabric API also defines SERVER_STARTED,
     * SERVER_STOPPING and others.
     */
    public static final Event<ServerStarting> SERVER_STARTING =
            new Event<>(ls -> s -> List.copyOf(ls).forEach(l -> l.onServerStarting(s)));
    public static final Event<ServerStopped> SERVER_STOPPED =
            new Event<>(ls -> s -> List.copyOf(ls).forEach(l -> l.onServerStopped(s)));

    @FunctionalInterface
    public interface ServerStarting { void onServerStarting(MinecraftServer server); }

    @FunctionalInterface
    public interface ServerStopped { void onServerStopped(MinecraftServer server); }
}
