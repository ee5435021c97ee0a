// Stand-in for Minecraft's MinecraftServer (net.minecraft.server.MinecraftServer): one world, a task queue, a tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_3218 overworld;

    /**
     * The run directory is ignored, and this server holds only the overworld, unlike the game's
     * server with several worlds.
     */
    public MinecraftServer(Path runDir) {
        this.overworld = new class_3218(this);
    }

    public CommandDispatcher<class_2168> getCommandDispatcher() { return dispatcher; }

    public class_3218 getOverworld() { return overworld; }

    public class_3324 method_3760() { return playerManager; }

    /** Queued; runs at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        overworld.tickWorld();
    }

}
