// Stand-in for the game itself: the Host example that loads the mod, runs an integrated server and client, and reads actions.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class Host {
    private static final List<String> OUT = new ArrayList<>();
    private static final Map<Integer, String> ANIMATIONS = new HashMap<>();
    private static boolean initialized;

    private final MinecraftServer server;
    private final class_310 client;
    private final class_638 clientWorld;
    private final class_3222 player;
    private boolean stopped;
    private double mouseX, mouseY;
    /** What each client entity's renderer drew on the last frame, by id; `look` shows it. */
    private final Map<Integer, List<String>> drawn = new HashMap<>();

    /** Prints a line and keeps it for tests. */
    public static void out(String line) {
        OUT.add(line);
        System.out.println(line);
    }

    /** Everything printed so far. */
    public static List<String> output() { return List.copyOf(OUT); }

    /** Hook for animation stand-ins: the entity's current animation (null clears); shown by `look`. */
    public static void animation(int entityId, String name) {
        if (name == null) ANIMATIONS.remove(entityId);
        else ANIMATIONS.put(entityId, name);
    }

    public static void main(String[] args) throws IOException {
        Host host = start(Path.of(System.getProperty("svrengine.gameDir", "run")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = in.readLine()) != null) {
            System.out.println("> " + line);
            try {
                host.run(line);
            } catch (RuntimeException e) {
                out("[exception] " + e);
                e.printStackTrace();
            }
        }
        if (!host.stopped) host.run("quit");
    }

    /** Loads the mod (once per JVM), starts a server in gameDir and lets the local player "Player" join. */
    public static Host start(Path gameDir) {
        FabricLoader loader = FabricLoader.getInstance();
        loader.gameDir = gameDir;
        loader.mods.addAll(List.of("minecraft", "fabricloader", "fabric-api", "svrengine", "geckolib",
                "player-animator", "spell_engine"));
        try {
            Files.createDirectories(loader.getConfigDir());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + loader.getConfigDir(), e);
        }
        if (!initialized) {
            initialized = true;
            JsonObject entrypoints = readModJson().getAsJsonObject("entrypoints");
            for (String cls : entrypoints(entrypoints, "main")) ((ModInitializer) instantiate(cls)).onInitialize();
            for (String cls : entrypoints(entrypoints, "client")) ((ClientModInitializer) instantiate(cls)).onInitializeClient();
        }
        return new Host(gameDir);
    }

    private Host(Path gameDir) {
        server = new MinecraftServer(gameDir);
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommandDispatcher(), null, null);
        client = class_310.method_1551();
        clientWorld = new class_638();
        server.getOverworld().setClientWorld(clientWorld);
        client.field_1687 = clientWorld;
        client.field_1724 = null;
        client.field_1755 = null;
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        player = join("Player", true, 4);
    }

    public MinecraftServer server() { return server; }

    public class_310 client() { return client; }

    public class_3222 player() { return player; }

    /** Runs one action line and returns what it printed. */
    public List<String> run(String line) {
        int from = OUT.size();
        String[] a = line.trim().split("\\s+");
        String rest = line.trim().indexOf(' ') < 0 ? "" : line.trim().substring(line.trim().indexOf(' ') + 1);
        class_437 screen = client.field_1755;
        switch (a[0].startsWith("/") ? "/" : a[0]) {
            case "" -> { }
            case "/" -> clientPlayer().field_3944.method_45730(line.trim().substring(1));
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "key" -> {
                try {
                    key(a[1]);
                } catch (IllegalArgumentException e) {
                    out(e.getMessage());
                }
            }
            case "click" -> {
                if (noScreen(screen)) break;
                mouse(a[1], a[2]);
                screen.method_25402(mouseX, mouseY, 0);
                screen.method_25406(mouseX, mouseY, 0);
            }
            case "drag" -> {
                if (noScreen(screen)) break;
                mouse(a[1], a[2]);
                double x1 = mouseX, y1 = mouseY;
                screen.method_25402(x1, y1, 0);
                mouse(a[3], a[4]);
                screen.method_25403(mouseX, mouseY, 0, mouseX - x1, mouseY - y1);
                screen.method_25406(mouseX, mouseY, 0);
            }
            case "scroll" -> {
                if (noScreen(screen)) break;
                mouse(a[1], a[2]);
                screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(a[3]));
            }
            case "type" -> {
                if (noScreen(screen)) break;
                for (char c : rest.toCharArray()) client.field_1755.charTyped(c, 0);
            }
            case "screen" -> {
                if (noScreen(screen)) break;
                class_332 ctx = new class_332();
                screen.render(ctx, (int) mouseX, (int) mouseY, 0f);
                out("[screen] " + screen.getClass().getSimpleName());
                ctx.lines().forEach(Host::out);
            }
            case "tab" -> server.getCommandDispatcher()
                    .suggest(line.stripLeading().substring(3).stripLeading().replaceFirst("^/", ""), player.getCommandSource())
                    .forEach(s -> out("[tab] " + s));
            case "look" -> look();
            case "op" -> {
                int level = Integer.parseInt(a[1]);
                player.permissionLevel = level;
                if (client.field_1724 != null) client.field_1724.permissionLevel = level;
                out("Player is now permission level " + level);
            }
            case "join" -> {
                join(a[1], false, 0);
                out(a[1] + " joined the game");
            }
            case "spell" -> {
                class_2960 id = class_2960.method_12829(a[1]);
                if (id == null) out("Bad spell id: " + a[1]);
                else try {
                    net.spell_engine.api.spell.event.SpellEvents.fireCast(player, id, a[2]);
                } catch (IllegalArgumentException e) {
                    out(e.getMessage());
                }
            }
            case "attack" -> com.garnovel.svrengine.CombatLinks.onAttackAnimation(player, a[1]);
            case "quit" -> quit();
            default -> out("Unknown action: " + line);
        }
        ClientPlayNetworking.flush();
        return List.copyOf(OUT.subList(from, OUT.size()));
    }

    /** n game ticks: the server, then the client world, its tick events, the open screen, and a frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The server and the client world tick in turn on one thread here, while the game runs
            // its integrated server on a thread of its own.
            server.tick();
            clientWorld.tickWorld();
            ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(clientWorld);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            if (client.field_1755 != null) client.field_1755.method_25393();
            // One frame: every client entity is rendered (animation controllers run on render).
            drawn.clear();
            for (class_1297 e : clientWorld.getEntities()) {
                List<String> notes = new ArrayList<>();
                // Draws exactly one frame per tick with a partial tick of 1, while the game draws
                // frames apart from ticks, with a partial tick that varies.
                client.method_1561().render(e, 1f, new class_4587(), new class_4597() {
                    @Override public void note(String what) { notes.add(what); }
                });
                if (!notes.isEmpty()) drawn.put(e.method_5628(), notes);
            }
        }
    }

    /** A player joins; the local one gets a client copy (same id) connected to its server handler. */
    public class_3222 join(String name, boolean local, int level) {
        class_3222 sp = new class_3222(server, server.getOverworld(), name);
        sp.permissionLevel = level;
        sp.hasMod = local;
        class_3244 handler = new class_3244(server, sp);
        if (local) {
            class_746 cp = new class_746(clientWorld, name);
            cp.setId(sp.method_5628());
            cp.permissionLevel = level;
            cp.field_3944 = new class_634(handler);
            handler.client = cp.field_3944;
            clientWorld.addEntity(cp);
            client.field_1724 = cp;
        }
        server.getOverworld().method_8649(sp);
        server.method_3760().add(sp, handler);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, p -> ServerPlayNetworking.send(sp, p), server);
        return sp;
    }

    private void quit() {
        class_746 cp = client.field_1724;
        if (cp != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(cp.field_3944, client);
            server.method_3760().handler(player).client = null;
        }
        if (client.field_1755 != null) client.method_1507(null);
        client.field_1724 = null;
        client.field_1687 = null;
        server.getOverworld().setClientWorld(null);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        stopped = true;
        out("Stopped");
    }

    private void key(String spec) {
        String[] parts = spec.toUpperCase(Locale.ROOT).split("\\+");
        int mods = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            mods |= switch (parts[i]) {
                case "SHIFT" -> 1;
                case "CTRL", "CONTROL" -> 2;
                case "ALT" -> 4;
                default -> throw new IllegalArgumentException("Unknown modifier " + parts[i]);
            };
        }
        int code = keyCode(parts[parts.length - 1]);
        class_437.controlDown = (mods & 2) != 0;
        try {
            if (client.field_1755 != null) client.field_1755.method_25404(code, 0, mods);
            else class_304.onKeyPressed(code);
        } finally {
            class_437.controlDown = false;
        }
    }

    /** GLFW key codes. */
    static int keyCode(String name) {
        if (name.length() == 1) {
            char c = name.charAt(0);
            if (c >= 'A' && c <= 'Z' || c >= '0' && c <= '9') return c;
        }
        if (name.matches("F([1-9]|1[0-2])")) return 289 + Integer.parseInt(name.substring(1));
        return switch (name) {
            case "SPACE" -> 32;
            case "ESCAPE", "ESC" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            case "INSERT" -> 260;
            case "DELETE" -> 261;
            case "RIGHT" -> 262;
            case "LEFT" -> 263;
            case "DOWN" -> 264;
            case "UP" -> 265;
            case "PAGE_UP" -> 266;
            case "PAGE_DOWN" -> 267;
            case "HOME" -> 268;
            case "END" -> 269;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
    }

    /** Prints the server entities within 64 blocks of the player, by id. */
    private void look() {
        List<class_1297> near = new ArrayList<>();
        for (class_1297 e : server.getOverworld().getEntities())
            if (e.method_5858(player) <= 64 * 64) near.add(e);
        near.sort(Comparator.comparingInt(class_1297::method_5628));
        for (class_1297 e : near) {
            StringBuilder s = new StringBuilder("#" + e.method_5628() + " ");
            s.append(e instanceof class_1657 ? "minecraft:player" : String.valueOf(class_7923.field_41177.getId(e.getType())));
            s.append(" \"").append(e.method_5477().getString()).append('"');
            s.append(String.format(Locale.ROOT, " at %.2f %.2f %.2f", e.method_23317(), e.method_23318(), e.method_23321()));
            if (e instanceof class_1309 living)
                s.append(String.format(Locale.ROOT, " health %.1f/%.1f", living.method_6032(), living.method_6063()));
            if (e instanceof class_1308 mob && mob.getTarget() != null) s.append(" target #").append(mob.getTarget().method_5628());
            String anim = ANIMATIONS.get(e.method_5628());
            if (anim == null && clientWorld.method_8469(e.method_5628()) instanceof class_742 p) {
                String d = PlayerAnimationAccess.describe(p);
                if (!d.isEmpty()) anim = d;
            }
            if (anim != null) s.append(" animation ").append(anim);
            if (drawn.containsKey(e.method_5628())) s.append(" drawn ").append(String.join(", ", drawn.get(e.method_5628())));
            out(s.toString());
        }
        if (near.isEmpty()) out("Nothing near");
    }

    private class_746 clientPlayer() {
        if (client.field_1724 == null) throw new IllegalStateException("Not in game");
        return client.field_1724;
    }

    private void mouse(String x, String y) {
        mouseX = Double.parseDouble(x);
        mouseY = Double.parseDouble(y);
        // The mouse moved: a frame is drawn there first, as the game draws every frame (screens register click areas while drawing).
        if (client.field_1755 != null) client.field_1755.render(new class_332(), (int) mouseX, (int) mouseY, 0f);
    }

    private static boolean noScreen(class_437 screen) {
        if (screen == null) out("no screen");
        return screen == null;
    }

    private static JsonObject readModJson() {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> entrypoints(JsonObject entrypoints, String kind) {
        List<String> out = new ArrayList<>();
        if (entrypoints != null && entrypoints.has(kind)) {
            for (JsonElement e : entrypoints.getAsJsonArray(kind))
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
        return out;
    }

    private static Object instantiate(String cls) {
        try {
            return Class.forName(cls).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + cls, e);
        }
    }
}
