// Stand-in for Minecraft's ServerCommandSource (net.minecraft.server.command.ServerCommandSource, intermediary class_2168).
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_1297 entity;
    private final class_243 pos;
    private final class_241 rot;
    private final int level;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, class_3218 world, class_1297 entity, class_243 pos, class_241 rot, int level,
                      Consumer<class_2561> output) {
        this.server = server;
        this.world = world;
        this.entity = entity;
        this.pos = pos;
        this.rot = rot;
        this.level = level;
        this.output = output;
    }

    public MinecraftServer getServer() { return server; }
    public class_1297 getEntity() { return entity; }
    public class_3218 method_9225() { return world; }
    public class_243 method_9222() { return pos; }
    public class_241 method_9210() { return rot; }

    @Override public boolean method_9259(int level) { return this.level >= level; }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here, whereas in Minecraft true also relays the feedback to
        // operators.
        if (output != null) output.accept(feedback.get());
    }

    public void method_9213(class_2561 message) {
        // Minecraft sends errors as red text; this stub marks them with an "[error] " prefix
        // instead.
        if (output != null) output.accept(class_2561.method_43470("[error] " + message.getString()));
    }
}
