/*
 * Drives the client through a Host harness to check several behaviours: skill playback on players,
 * NPC attacks felt by distance, camera shake fading, NPC rendering from models, and the client's
 * synced lists. Each test writes JSON config under a temporary directory and starts a Host with
 * Game.start. It then feeds the Host text lines such as "tick 5" or chat commands, and asserts on
 * what was printed plus what reached System.err meanwhile. Server payloads are injected through
 * send. Some client state, such as the live camera shake, outlives a test.
 */
package com.garnovel.svrengine.client;

import static com.garnovel.svrengine.Game.count;
import static com.garnovel.svrengine.Game.id;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.garnovel.svrengine.EditPayloads;
import com.garnovel.svrengine.Game;
import com.garnovel.svrengine.Npc;
import com.garnovel.svrengine.NpcSkillPayload;
import com.garnovel.svrengine.client.mixin.CameraMixin;

import host.Host;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Issue 6: the client's jobs, run through the Host. */
class ClientJobsTest {
    /**
     * Its stopTick of 12 is the length the slash skill later reports as tick 0/12; its one move is
     * at tick 10.
     */
    static final String SWING = "{\"name\":\"swing\",\"emote\":{\"endTick\":10,\"stopTick\":12,\"moves\":[{\"tick\":10,\"rightArm\":{\"pitch\":-90}}]}}";
    static final String SWEEP = "\"sound\":\"minecraft:entity.player.attack.sweep\"";

    /**
     * job.get() runs before the buffer is read, so the result holds everything the job wrote to
     * err. The finally block restores the old stream even when the job throws, so later output is
     * not swallowed.
     */
    static String logged(java.util.function.Supplier<String> job) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            return job.get() + log;
        } finally {
            System.setErr(err);
        }
    }

    /** Runs the lines; returns what the Host printed followed by what was logged meanwhile. */
    static String run(Host host, String... lines) {
        return logged(() -> Game.run(host, lines));
    }

    /** What the server's payload made the client print and log. */
    static String send(Host host, class_8710 payload) {
        return logged(() -> Game.printed(() -> ServerPlayNetworking.send(host.player(), payload)));
    }

    /** The live shake's amplitude, read back through CameraShake's waveform (yaw sin 3.6t, pitch cos 4.8t). */
    static float amplitude() {
        // Gives 0 when no shake is live. Otherwise it divides an offset component by its waveform
        // factor s or c, choosing the factor larger in magnitude so it never divides by the one
        // near zero; e.g. a yaw offset of 1.5 at s 0.5 gives 3.
        float[] o = CameraShake.offset(0);
        if (o == null) return 0;
        float t = SkillPlayer.ticks(), s = class_3532.method_15374(t * 3.6f), c = class_3532.method_15362(t * 4.8f);
        return Math.abs(s) > Math.abs(c) ? o[0] / s : o[1] / c;
    }

    /** A model with the knight's geometry and texture and animations idle, walk and smash. */
    static void model(Path dir, String name) throws Exception {
        // A one-second looping head rotation; smash reuses it with looping off, and replace
        // touches only that flag because "true" occurs once in the string.
        String bones = "{\"loop\":true,\"animation_length\":1,\"bones\":{\"head\":{\"rotation\":{\"0.0\":[0,0,0],\"0.5\":[9,0,0]}}}}";
        Game.knight(dir.resolve("config/svrengine/models"), name, "{\"format_version\":\"1.8.0\",\"animations\":{\"idle\":"
                + bones + ",\"walk\":" + bones + ",\"smash\":" + bones.replace("true", "false") + "}}");
    }

    /**
     * Throws NoSuchElementException when no Npc exists, so it must follow the npc command.
     */
    static Npc npc(Host host) {
        return (Npc) host.server().getOverworld().getEntities().stream().filter(e -> e instanceof Npc).findFirst().orElseThrow();
    }

    /**
     * One skill file per case: slash has timed events at speed 2, timed ends by duration, loop
     * loops without a duration, bare has no animation and one bad particle, ghost names a missing
     * animation, and none is never written.
     */
    @Test
    void playsSkillsOnThePlayer(@TempDir Path dir) {
        Game.write(dir, "animations/swing.json", SWING);
        Game.write(dir, "animations/spin.json", "{\"name\":\"spin\",\"emote\":{\"endTick\":4,\"isLoop\":\"true\",\"moves\":[]}}");
        Game.write(dir, "skills/slash.json", "{\"animation\":\"svrengine:swing\",\"fade_in\":2,\"speed\":2,\"first_person\":\"vanilla\","
                + "\"events\":[{\"tick\":0," + SWEEP + ",\"volume\":0.8},{\"tick\":4,\"particle\":\"minecraft:crit\",\"count\":2,"
                + "\"offset\":[0,1,1]},{\"tick\":6,\"camera_shake\":3,\"duration\":4}]}");
        Game.write(dir, "skills/timed.json", "{\"animation\":\"svrengine:swing\",\"fade_out\":4,\"duration\":6}");
        Game.write(dir, "skills/loop.json", "{\"animation\":\"svrengine:spin\",\"events\":[{\"tick\":3,\"particle\":\"minecraft:flame\"}]}");
        Game.write(dir, "skills/bare.json", "{\"events\":[{\"tick\":1,\"particle\":\"minecraft:crit\"},{\"tick\":1,\"particle\":\"nope:bad\"}]}");
        Game.write(dir, "skills/ghost.json", "{\"animation\":\"svrengine:ghost\",\"events\":[{\"tick\":0," + SWEEP + "}]}");
        Host host = Game.start(dir);
        host.run("tick 20"); // a shake left by another test dies out
        host.player().method_5636(90); // body turned west: the skill's forward (+z) becomes -x

        String out = run(host, "/svrengine play @s svrengine:slash", "look");
        assertTrue(out.contains("anim Player svrengine:skill start swing speed 2.0 fade 2"), out);
        assertTrue(out.contains("sound minecraft:entity.player.attack.sweep at 0.00 0.00 0.00 players 0.80 1.00"), out);
        assertTrue(out.contains("svrengine:skill=swing tick 0/12 first_person vanilla"), out);
        assertFalse(run(host, "tick").contains("particle"));
        // At speed 2 each game tick advances the skill two ticks, so the previous tick reached
        // skill tick 2 with no event and this one reaches tick 4; offset [0,1,1] turned west lands
        // at x -1, y 1.
        assertEquals(2, count(run(host, "tick"), "particle minecraft:crit at -1.00 1.00 ")); // skill tick 4
        assertNull(CameraShake.offset(0));
        host.run("tick"); // skill tick 6
        assertNotNull(CameraShake.offset(0));
        out = run(host, "tick 10");
        assertTrue(out.contains("anim Player svrengine:skill end swing"), out);
        assertFalse(out.contains("particle") || out.contains("sound") || out.contains("stop"), out);

        // Without fade_in the fade is 3. At speed 1 the duration of 6 is reached on the sixth
        // tick, so five ticks show no stop and the next one stops with fade_out 4.
        out = run(host, "/svrengine play @s svrengine:timed", "tick 5");
        assertTrue(out.contains("start swing speed 1.0 fade 3") && !out.contains("stop"), out);
        assertTrue(run(host, "tick").contains("anim Player svrengine:skill stop swing fade 4"));

        out = run(host, "/svrengine play @s svrengine:loop", "tick 3", "/svrengine play @s svrengine:loop", "tick 3");
        assertEquals(1, count(out, "animation svrengine:spin loops and the skill has no duration"), out);
        assertEquals(2, count(out, "anim Player svrengine:skill stop spin fade 3"), out);

        // Each bad skill is played twice but reported once. The valid particle of bare still
        // spawns both times, at the origin because it has no offset.
        out = run(host, "/svrengine play @s svrengine:bare", "tick", "/svrengine play @s svrengine:bare", "tick",
                "/svrengine play @s svrengine:ghost", "/svrengine play @s svrengine:ghost",
                "/svrengine play @s svrengine:none", "/svrengine play @s svrengine:none");
        assertEquals(2, count(out, "particle minecraft:crit at 0.00 0.00 0.00"), out);
        assertFalse(out.contains("anim Player") || out.contains("sound"), out);
        assertEquals(1, count(out, "Skill particle \"nope:bad\""), out);
        assertEquals(1, count(out, "names animation svrengine:ghost"), out);
        assertEquals(1, count(out, "The server sent no skill svrengine:none"), out);
        // After a reload the unknown skill is reported again, so reload forgets what was already
        // reported.
        assertEquals(1, count(run(host, "/svrengine reload", "/svrengine play @s svrengine:none"), "sent no skill"));

        out = run(host, "join Bob", "/svrengine play Bob svrengine:slash", "tick 3");
        assertTrue(out.contains("anim Bob svrengine:skill start swing") && out.contains("particle minecraft:crit at 0.00 1.00 1.00"), out);
        assertNull(CameraShake.offset(0)); // another player's shake leaves the local camera alone
        host.run("quit");
    }

    /**
     * Stomp fires its sound and a 20-tick shake at skill tick 0; range 20 lets the brute attack
     * from both distances used below.
     */
    @Test
    void npcAttacksPlayOnTheClient(@TempDir Path dir) throws Exception {
        model(dir, "brute");
        Game.write(dir, "skills/stomp.json", "{\"events\":[{\"tick\":0," + SWEEP + "},{\"tick\":0,\"camera_shake\":4,\"duration\":20}]}");
        Game.write(dir, "npcs/brute.json", "{\"model\":\"svrengine:brute\",\"idle\":\"idle\",\"skills\":[{\"animation\":\"smash\","
                + "\"skill\":\"svrengine:stomp\",\"range\":20,\"cooldown\":30}]}");
        Host host = Game.start(dir);
        host.run("/svrengine npc svrengine:brute");
        int npc = npc(host).method_5628();
        host.player().method_5808(6, 0, 0, 0, 0);
        String out = "";
        // run returns only the last tick's output, so the loop ends holding the tick where smash
        // started.
        for (int i = 0; i < 200 && !out.contains("smash"); i++) out = run(host, "tick");
        assertTrue(out.contains("[animation] entity " + npc + " main: smash"), out);
        assertTrue(out.contains("sound minecraft:entity.player.attack.sweep at 0.00 0.00 0.00 hostile"), out);
        // 4 × 0.5 × 0.95 = 1.9: the expected shake fades linearly to nothing at 12 blocks and over
        // its 20 ticks.
        assertEquals(4 * (1 - 6 / 12f) * (1 - 1 / 20f), amplitude(), 0.01); // half strength at 6 blocks, one tick in

        // 13 blocks is inside the attack range of 20 but past the 12-block shake reach; 60 ticks
        // outlasts the 30-tick cooldown.
        host.player().method_5808(13, 0, 0, 0, 0);
        out = "";
        for (int i = 0; i < 60 && !out.contains("smash"); i++) out = run(host, "tick");
        assertTrue(out.contains("main: smash"), out); // triggered again after the cooldown
        assertTrue(out.contains("hostile"), out);
        assertNull(CameraShake.offset(0)); // beyond 12 blocks: no shake
        // The brute has one skill, index 0; a payload naming index 1 must print and log nothing.
        assertEquals("", send(host, new NpcSkillPayload(npc, 1)));
        host.run("quit");
    }

    /**
     * Strength falls linearly over the 10 ticks: after 5, 3 × (1 - 5/10) = 1.5. After 9 the
     * partial-tick argument decides: 9 + 0.5 is still live, 9 + 1 reaches 10 and gives null.
     */
    @Test
    void cameraShakeFadesAndCameraMixinFitsTheCamera(@TempDir Path dir) throws Exception {
        Game.write(dir, "skills/quake.json", "{\"events\":[{\"tick\":0,\"camera_shake\":3,\"duration\":10}]}");
        Host host = Game.start(dir);
        host.run("/svrengine play @s svrengine:quake");
        assertEquals(3, amplitude(), 0.01);
        host.run("tick 5");
        assertEquals(1.5, amplitude(), 0.01);
        host.run("tick 4");
        assertNotNull(CameraShake.offset(0.5f));
        assertNull(CameraShake.offset(1));
        host.run("quit");

        // The mixin is not woven here: its target, injected method and shadows must fit the Camera.
        ClassNode node = new ClassNode();
        // @Mixin appears in invisibleAnnotations, kept only in the class file where reflection
        // cannot see it, so ASM parses the bytes. ASM lists annotation values as name, value
        // pairs; here the value is a list holding class_4184's Type.
        new ClassReader(CameraMixin.class.getResourceAsStream("CameraMixin.class")).accept(node, 0);
        assertTrue(node.invisibleAnnotations.stream().anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")
                && a.values.equals(List.of("value", List.of(Type.getType(class_4184.class))))));
        int shadows = 0, injects = 0;
        for (Method m : CameraMixin.class.getDeclaredMethods()) {
            // Inject and Shadow are read reflectively; were either not kept at runtime, the final
            // counts would be 0.
            Inject inject = m.getAnnotation(Inject.class);
            if (inject != null) {
                injects++;
                assertEquals("TAIL", inject.at()[0].value());
                Class<?>[] p = m.getParameterTypes();
                assertEquals(CallbackInfo.class, p[p.length - 1]);
                // Dropping the trailing CallbackInfo leaves the target's parameters;
                // getDeclaredMethod throws NoSuchMethodException when class_4184 lacks such a
                // method, failing the test.
                Method target = class_4184.class.getDeclaredMethod(inject.method()[0], Arrays.copyOf(p, p.length - 1));
                assertEquals(void.class, target.getReturnType());
            } else if (m.isAnnotationPresent(Shadow.class)) {
                shadows++;
                Method real = class_4184.class.getDeclaredMethod(m.getName(), m.getParameterTypes());
                assertEquals(m.getReturnType(), real.getReturnType());
                assertFalse(Modifier.isStatic(real.getModifiers()));
            }
        }
        assertEquals(List.of(1, 3), List.of(injects, shadows));
    }

    @Test
    void rendersNpcsWithTheirModels(@TempDir Path dir) throws Exception {
        model(dir, "brute");
        String def = "{\"model\":\"svrengine:brute\",\"idle\":\"idle\",\"walk\":\"walk\",\"main_hand\":\"minecraft:iron_sword\","
                + "\"main_hand_rotation\":[90,0,0],\"off_hand\":\"minecraft:shield\",\"hide_bones\":[\"left_leg\"],\"skills\":[{\"range\":1}]}";
        Game.write(dir, "npcs/brute.json", def);
        Host host = Game.start(dir);
        host.run("/svrengine npc svrengine:brute");
        host.player().method_5808(40, 0, 0, 0, 0); // out of follow range: the brute stands
        String out = run(host, "tick", "look");
        assertTrue(out.contains("animation idle drawn geo svrengine:brute texture svrengine:npc_model/brute hiding left_leg, "
                + "item minecraft:iron_sword third_person_right_hand turned 0 0 0 at right_hand, "
                + "item minecraft:shield third_person_left_hand turned -90 0 0 at left_hand"), out);
        assertNotNull(host.client().method_1531().getTexture(id("npc_model/brute")));
        host.player().method_5808(12, 0, 0, 0, 0); // in range: it walks over
        out = "";
        for (int i = 0; i < 200 && !out.contains("animation walk"); i++) out = run(host, "tick", "look");
        assertTrue(out.contains("animation walk drawn geo svrengine:brute"), out);

        // The rewrite points the model at svrengine:gone, empties hide_bones and drops walk. After
        // the reload the NPC is drawn with the knight model, whose missing idle clip is reported
        // once over three ticks.
        Game.write(dir, "npcs/brute.json", def.replace("brute\",", "gone\",").replace("\"left_leg\"", "").replace(",\"walk\":\"walk\"", ""));
        out = run(host, "/svrengine reload", "tick 3", "look");
        assertTrue(out.contains("drawn geo svrengine:knight texture svrengine:npc_model/knight, item"), out);
        assertEquals(1, count(out, "NPC model svrengine:knight has no animation idle"), out);
        send(host, new EditPayloads.Sync(3, Map.of(), Set.of(), Set.of()));
        assertFalse(run(host, "tick", "look").contains("drawn"));
        host.run("quit");
    }

    @Test
    void syncedListsFollowTheServer(@TempDir Path dir) {
        Game.write(dir, "skills/old.json", "{\"duration\":100}");
        Host host = Game.start(dir);
        assertEquals(Set.of(id("old")), Synced.SKILLS.json().keySet());
        assertNotNull(Synced.ANIMATIONS.get(id("demo_cast")));
        assertNotNull(Synced.MODELS.get(id("knight")));

        // A Sync for list 0 replaces the skill list whole: old is gone, a is kept, and b, with
        // speed 0, is reported and left out.
        String out = send(host, new EditPayloads.Sync(0, Map.of(id("a"), "{}", id("b"), "{\"speed\":0}"), Set.of(), Set.of(id("a"), id("b"))));
        assertTrue(out.contains("svrengine:b from the server not usable"), out);
        assertNull(Synced.SKILLS.get(id("old")));
        assertNotNull(Synced.SKILLS.get(id("a")));
        assertNull(Synced.SKILLS.get(id("b")));
        send(host, new EditPayloads.Entry(0, id("c"), "{\"duration\":100}"));
        send(host, new EditPayloads.Entry(0, id("a"), "{\"speed\":2}"));
        assertNotNull(Synced.SKILLS.get(id("c")));
        assertEquals(2, Synced.SKILLS.get(id("a")).speed());

        host.run("quit");
        // Quitting empties all four synced lists, so no test sees another's data.
        for (int kind = 0; kind < 4; kind++) assertTrue(Synced.of(kind).json().isEmpty(), "kind " + kind);
    }
}
