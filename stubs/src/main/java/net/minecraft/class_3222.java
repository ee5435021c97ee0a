// Stand-in for Minecraft's ServerPlayerEntity (net.minecraft.server.network.ServerPlayerEntity, intermediary class_3222).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    /** Whether this player's client has the mod (payloads can be sent to it). */
    public boolean hasMod = true;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world, name);
        field_13995 = server;
    }

    public class_3218 getServerWorld() { return (class_3218) method_37908(); }

    /** The command source of this player (feedback goes to the player's chat). */
    public class_2168 getCommandSource() {
        return new class_2168(field_13995, getServerWorld(), this, method_19538(), new class_241(method_36455(), method_36454()),
                permissionLevel, text -> method_7353(text, false));
    }

    /** The local player's messages print plainly; other players' carry their name. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        class_638 client = getServerWorld().getClientWorld();
        if (client != null && client.method_8469(method_5628()) instanceof class_746) {
            super.method_7353(message, overlay);
        } else {
            host.Host.out((overlay ? "[action bar to " : "[chat to ") + getGameName() + "] " + message.getString());
        }
    }
}
