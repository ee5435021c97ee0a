// Stand-in for Minecraft's ServerWorld (net.minecraft.server.world.ServerWorld, intermediary class_3218).
// Keeps a client copy of each entity in the linked client world.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private class_638 clientWorld;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public class_638 getClientWorld() { return clientWorld; }

    public void setClientWorld(class_638 clientWorld) {
        this.clientWorld = clientWorld;
        syncClient();
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        if (entities.containsKey(entity.method_5628()) || entity.method_31481()) return false;
        super.method_8649(entity);
        if (clientWorld != null) copyOf(entity);
        return true;
    }

    @Override
    public void method_8421(class_1297 entity, byte status) {
        // Applied at once to the client copy, where Minecraft sends a status packet to the players
        // tracking the entity.
        class_1297 copy = clientWorld == null ? null : clientWorld.method_8469(entity.method_5628());
        if (copy != null) copy.method_5711(status);
    }

    public void tickWorld() {
        time++;
        tickEntities();
        syncClient();
    }

    /** Client copy of the entity: found by id, or made with the type's factory (players: a class_742). */
    private class_1297 copyOf(class_1297 entity) {
        class_1297 copy = clientWorld.method_8469(entity.method_5628());
        if (copy != null) return copy;
        copy = entity instanceof class_1657 p ? new class_742(clientWorld, p.getGameName())
                : entity.getType().method_5883(clientWorld);
        if (copy == null) return null;
        copy.setId(entity.method_5628());
        entity.syncTo(copy);
        clientWorld.method_8649(copy);
        return copy;
    }

    /** Removes copies of gone entities, then copies each server entity's state into its copy. */
    public void syncClient() {
        if (clientWorld == null) return;
        clientWorld.setTime(time);
        for (class_1297 c : clientWorld.getEntities()) {
            if (!entities.containsKey(c.method_5628())) clientWorld.removeEntity(c.method_5628());
        }
        for (class_1297 e : getEntities()) {
            class_1297 copy = copyOf(e);
            if (copy != null) e.syncTo(copy);
        }
    }
}
