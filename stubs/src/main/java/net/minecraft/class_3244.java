// Stand-in for Minecraft's ServerPlayNetworkHandler (net.minecraft.server.network.ServerPlayNetworkHandler, intermediary class_3244).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

public class class_3244 {
    /** player */
    public final class_3222 field_14140;
    public final MinecraftServer server;
    /** The client side of the connection, or null for a player without a client here. */
    public class_634 client;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    /** Runs a chat command (without the slash) as the player. */
    public void runCommand(String command) {
        class_2168 source = field_14140.getCommandSource();
        try {
            server.getCommandDispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
    }
}
