/*
 * Starts a Host on a temp directory with NPC definition files, spawns NPCs through the npc command
 * at the player's spot, then ticks the server and checks placement, attributes, home and leash,
 * faction picks, skill hits and projectiles through entity state, Host output and the "look"
 * report. start prefixes every definition with the knight model, spawn returns the newest NPC from
 * npcs, which sorts by method_5628, and ready keeps the player out of reach for one tick before
 * moving it back to the origin. Most tests end with "quit" to stop the Host.
 */
package com.garnovel.svrengine;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import host.Host;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1314;
import net.minecraft.class_1569;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 5: NPC jobs through the Host. */
class NpcJobsTest {
    /**
     * Opens the JSON object and ends with a comma, so every body passed to start must supply the
     * remaining fields and the closing brace.
     */
    private static final String KNIGHT = "{\"model\":\"svrengine:knight\",";

    /** A plain monster for guards to pick (the stand-in world has none of its own). */
    static final class Monster extends class_1314 implements class_1569 {
        /**
         * factionsPickEnemiesNearHome builds one Monster from this type and expects the guard
         * spawned three blocks from it to pick it.
         */
        static final class_1299<Monster> TYPE =
                class_1299.class_1300.method_5903(Monster::new, class_1311.field_17715).method_5905("zombie");

        Monster(class_1299<? extends class_1314> type, class_1937 world) {
            super(type, world);
        }
    }

    /** Starts a Host with NPC definitions given as id, json-body pairs (the model is added). */
    private static Host start(Path dir, String... defs) {
        // Definitions come in id, body pairs; an odd count reads past the array end. An id with a
        // slash, such as "scout/elf", lands in a subfolder that Game.write creates.
        for (int i = 0; i < defs.length; i += 2) Game.write(dir, "npcs/" + defs[i] + ".json", KNIGHT + defs[i + 1]);
        return Game.start(dir);
    }

    private static void moveTo(class_1297 e, double x, double y, double z) {
        // Keeps the entity's current method_36454 value and sets pitch to zero.
        e.method_5808(x, y, z, e.method_36454(), 0);
    }

    /** The player walks to (x, z) facing yaw and runs the npc command; returns the new NPC. */
    private static Npc spawn(Host host, String id, double x, double z, float yaw) {
        // The command spawns at the caller, so the player's x, z and yaw here become the NPC's, as
        // the first test checks.
        host.player().method_5808(x, 0, z, yaw, 0);
        assertTrue(Game.run(host, "/svrengine npc svrengine:" + id).contains("Spawned svrengine:" + id));
        // npcs is sorted by method_5628, so the last entry, the highest value, is taken as the NPC
        // just spawned.
        return npcs(host).get(npcs(host).size() - 1);
    }

    /** The player stays out of reach for the NPCs' first tick (homes pinned, client copies drawn), then stands at 0 0 0. */
    private static void ready(Host host) {
        moveTo(host.player(), 0, 0, 100);
        host.run("tick");
        // No tick runs here; the caller's next tick is the first with the player at the origin.
        moveTo(host.player(), 0, 0, 0);
    }

    private static List<Npc> npcs(Host host) {
        return host.server().getOverworld().getEntities().stream().filter(e -> e instanceof Npc).map(e -> (Npc) e)
                .sorted(Comparator.comparingInt(class_1297::method_5628)).toList();
    }

    private static class_1297 client(Host host, class_1297 e) {
        // Looks up the client copy by the server entity's method_5628 value.
        return host.client().field_1687.method_8469(e.method_5628());
    }

    private static class_3222 join(Host host, String name, double x, double z) {
        host.run("join " + name);
        // orElseThrow fails the test if "join" added no player with that name.
        class_3222 p = host.server().method_3760().method_14571().stream()
                .filter(q -> q.getGameName().equals(name)).findFirst().orElseThrow();
        moveTo(p, x, 0, z);
        return p;
    }

    @Test
    void npcCommandSpawnsAtCallerAndSuggestsIds(@TempDir Path dir) {
        Host host = start(dir, "brute", "\"name\":\"Brute\"}", "scout/elf", "\"name\":\"Elf\"}");
        // Yaw 90 is expected back on all three yaw readings.
        Npc npc = spawn(host, "brute", 3.5, -2.25, 90f);
        assertEquals(3.5, npc.method_23317());
        assertEquals(-2.25, npc.method_23321());
        assertEquals(90f, npc.method_36454());
        assertEquals(90f, npc.getHeadYaw());
        assertEquals(90f, npc.method_43078());
        assertEquals("svrengine:brute", npc.defId().toString());
        assertTrue(Game.run(host, "look").contains("svrengine:npc \"Brute\" at 3.50 0.00 -2.25"));

        // An unknown id is refused and no entity is added.
        assertTrue(Game.run(host, "/svrengine npc svrengine:nope").contains("No NPC svrengine:nope"));
        assertEquals(1, npcs(host).size());

        // Suggestions list every definition id, and the prefix "sc" matches the path part of
        // "scout/elf" without the namespace.
        assertEquals(List.of("[tab] svrengine:brute", "[tab] svrengine:scout/elf"), host.run("tab /svrengine npc "));
        assertEquals(List.of("[tab] svrengine:scout/elf"), host.run("tab /svrengine npc sc"));
        // At level 1 the npc command gives no suggestions and spawns nothing.
        host.run("op 1");
        assertEquals(List.of(), host.run("tab /svrengine npc "));
        assertFalse(Game.run(host, "/svrengine npc svrengine:brute").contains("Spawned"));
        assertEquals(1, npcs(host).size());
        host.run("quit");
    }

    @Test
    void definitionAppliedAndSaved(@TempDir Path dir) {
        Host host = start(dir, "guard", """
                "name":"Gate Guard","faction":"guard","health":40,"armor":5,"speed":0.3,"follow_range":12,
                "scale":1.5,"width":0.8,"height":2}""");
        Npc npc = spawn(host, "guard", 2, 2, 0);
        host.run("tick");
        assertTrue(Game.run(host, "look").contains("\"Gate Guard\" at 2.00 0.00 2.00 health 40.0/40.0"));
        assertEquals(5, npc.getAttributeValue(class_5134.field_23724));
        assertEquals(0.3, npc.getAttributeValue(class_5134.field_23719), 1e-6);
        assertEquals(12, npc.getAttributeValue(class_5134.field_23717));
        assertEquals(1.5, npc.getAttributeValue(class_5134.field_47760));
        assertTrue(npc.getCommandTags().contains("mobcontrol.blacklist"));
        // Scale 1.5 multiplies the box on both server and client: width 0.8 × 1.5 = 1.2 and height
        // 2 × 1.5 = 3.
        for (class_1297 e : List.of(npc, client(host, npc))) {
            assertEquals(1.2f, e.getWidth(), 1e-5, e.toString());
            assertEquals(3f, e.method_17682(), 1e-5, e.toString());
        }

        // After reload the same entity takes the new name, health and box; with no scale the
        // attribute is 1, so the client box is exactly width 1, height 1.5, and mob_control false
        // drops the tag.
        Game.write(dir, "npcs/guard.json", KNIGHT + """
                "name":"Captain","health":60,"mob_control":false,"width":1,"height":1.5}""");
        host.run("/svrengine reload");
        host.run("tick");
        assertTrue(Game.run(host, "look").contains("\"Captain\" at 2.00 0.00 2.00 health 60.0/60.0"));
        assertFalse(npc.getCommandTags().contains("mobcontrol.blacklist"));
        assertEquals(1, npc.getAttributeValue(class_5134.field_47760));
        assertEquals(1.5f, client(host, npc).method_17682(), 1e-5);
        assertEquals(1f, client(host, npc).getWidth(), 1e-5);

        // Round-trips the NPC through NBT into a fresh entity placed at 9,0,9.
        class_2487 nbt = npc.writeNbt(new class_2487());
        Npc loaded = SvrEngine.NPC.method_5883(host.server().getOverworld());
        loaded.readNbt(nbt);
        assertEquals(npc.defId(), loaded.defId());
        moveTo(loaded, 9, 0, 9);
        host.server().getOverworld().method_8649(loaded);
        host.run("tick");
        // After a tick method_18412 reports the saved spawn block (2,0,2), not the block it was
        // placed at.
        assertEquals(new class_2338(2, 0, 2), loaded.method_18412());
        assertTrue(Game.run(host, "look").contains("#" + loaded.method_5628() + " svrengine:npc \"Captain\""));
        host.run("quit");
    }
    @Test
    void homeWanderAndLeash(@TempDir Path dir) {
        Host host = start(dir, "roamer", "\"faction\":\"neutral\",\"wander\":4.2}",
                "chaser", "\"speed\":0.4,\"leash\":6}");
        Npc roamer = spawn(host, "roamer", 20.5, 20.5, 0);
        host.run("tick");
        assertEquals(new class_2338(20, 0, 20), roamer.method_18412());
        // A wander of 4.2 is expected to read back as 5.
        assertEquals(5, roamer.method_18413());
        double far = 0;
        for (int i = 0; i < 400; i++) {
            host.run("tick");
            far = Math.max(far, Math.hypot(roamer.method_23317() - 20.5, roamer.method_23321() - 20.5));
        }
        // Over 400 ticks the roamer must move more than 0.5 from its spawn point yet never past
        // 4.2.
        assertTrue(far > 0.5 && far <= 4.2 + 1e-6, "wandered " + far);

        Npc chaser = spawn(host, "chaser", 0.5, 0.5, 0);
        // Ticks up to 200 times until method_5968 is set; assertSame then requires it to be the
        // player.
        for (int i = 0; i < 200 && chaser.method_5968() == null; i++) host.run("tick");
        assertSame(host.player(), chaser.method_5968());
        moveTo(host.player(), 16, 0, 0.5);
        double reached = 0;
        for (int i = 0; i < 200; i++) {
            host.run("tick");
            reached = Math.max(reached, chaser.method_23317());
        }
        // Home x is 0.5 with leash 6, so the chase should stop near 6.5, inside the range (6, 7),
        // while the player waits at x 16.
        assertTrue(reached > 6 && reached < 7, "chased to " + reached);
        assertNull(chaser.method_5968());
        // Having dropped the player, the chaser must have walked back to within 4 of its spawn
        // point by method_5707.
        assertTrue(chaser.method_5707(new class_243(0.5, 0, 0.5)) < 4, chaser.method_19538().toString());
        assertFalse(Game.run(host, "look").contains("target"));
        host.run("quit");
    }

    @Test
    void factionsPickEnemiesNearHome(@TempDir Path dir) {
        // A near-zero speed keeps each NPC where it was spawned, so only distance from home
        // decides picks.
        String still = "\"speed\":0.001";
        Host host = start(dir, "hostile", "\"faction\":\"hostile\"," + still + "}",
                "short", "\"faction\":\"hostile\",\"leash\":3," + still + "}",
                "guard", "\"faction\":\"guard\"," + still + "}",
                "neutral", "\"faction\":\"neutral\"," + still + "}");
        Npc h = spawn(host, "hostile", 0, 5, 0);
        // Twelve blocks from the player with leash 3, so it must not pick the player.
        Npc shortLeash = spawn(host, "short", 0, -12, 0);
        Npc n = spawn(host, "neutral", 0, -5, 0);
        // The guard and a hostile four blocks apart should pick each other.
        Npc g = spawn(host, "guard", 40, 0, 0);
        Npc h2 = spawn(host, "hostile", 44, 0, 0);
        Npc g2 = spawn(host, "guard", 40, -40, 0);
        Monster m = Monster.TYPE.method_5883(host.server().getOverworld());
        moveTo(m, 40, 0, -37);
        host.server().getOverworld().method_8649(m);
        ready(host);
        host.run("tick 200");
        assertSame(host.player(), h.method_5968());
        assertSame(g, h2.method_5968());
        assertSame(h2, g.method_5968());
        assertSame(m, g2.method_5968());
        assertNull(n.method_5968());
        assertNull(shortLeash.method_5968());
        String look = Game.run(host, "look");
        assertTrue(look.matches("(?s).*#" + h.method_5628() + " svrengine:npc [^\\n]* target #" + host.player().method_5628() + "\\b.*"), look);

        // One point of player damage makes the neutral NPC take the player within two ticks.
        n.method_5643(host.player().method_48923().method_48812(host.player()), 1);
        host.run("tick 2");
        assertSame(host.player(), n.method_5968());
        host.run("quit");
    }
    /** Ticks one at a time until a line with {@code text} is printed; returns the ticks taken. */
    private static int tickUntil(Host host, String text) {
        // Gives up after 200 ticks; fail throws, so its return value is never used.
        for (int i = 1; i <= 200; i++) if (Game.run(host, "tick").contains(text)) return i;
        return fail("never printed " + text);
    }

    @Test
    void skillsStartHitAndCoolDown(@TempDir Path dir) {
        Host host = start(dir, "brute", """
                "faction":"hostile","skills":[
                {"animation":"swing","range":2,"damage":3,"hit":5,"time":10,"cooldown":100},
                {"animation":"slam","range":6,"damage":2,"area":3,"hit":4,"time":8,"cooldown":100}]}""",
                "calm", "\"faction\":\"neutral\",\"speed\":0.001}");
        Npc calm = spawn(host, "calm", 0, -1.5, 0);
        Npc brute = spawn(host, "brute", 4, 0, 0);
        ready(host);
        class_3222 bob = join(host, "Bob", 0, 1.5);
        String slam = "[animation] entity " + brute.method_5628() + " main: slam";
        // Three ticks after slam starts nobody is hurt; two more and the player and Bob, each 1.5
        // from the origin, drop 20 to 18, while the neutral calm NPC at the same distance stays at
        // 20.
        tickUntil(host, slam);
        host.run("tick 3");
        assertEquals(20, host.player().method_6032());
        host.run("tick 2");
        assertEquals(18, host.player().method_6032());
        assertEquals(18, bob.method_6032());
        assertEquals(20, calm.method_6032());

        tickUntil(host, "[animation] entity " + brute.method_5628() + " main: swing");
        assertTrue(brute.method_23317() <= 2, "chased to " + brute.method_23317());
        // Stepping 2.9 away, beyond the swing range of 2, after it starts still costs 3 health (18
        // to 15): a started swing lands.
        moveTo(host.player(), brute.method_23317() - 2.9, 0, 0);
        host.run("tick 7");
        assertEquals(15, host.player().method_6032());
        // Cooldown 100 means no new animation for this NPC during the next 60 ticks.
        String later = Game.run(host, "tick 60");
        assertFalse(later.contains("[animation] entity " + brute.method_5628()), later);
        assertEquals(15, host.player().method_6032());
        host.run("quit");
    }
    private static NpcProjectile flying(Host host) {
        // Returns the first projectile or null; the spawn loops poll it until a shot exists.
        return (NpcProjectile) host.server().getOverworld().getEntities().stream()
                .filter(e -> e instanceof NpcProjectile).findFirst().orElse(null);
    }

    @Test
    void projectilesFlyHitAndExpire(@TempDir Path dir) {
        // Shared opening of each skill; cooldown 900 keeps each archer to one shot during its
        // part.
        String shot = "\"faction\":\"hostile\",\"speed\":0.001,\"skills\":[{\"range\":16,\"hit\":2,\"cooldown\":900,";
        Host host = start(dir, "archer", shot + """
                "damage":4,"area":2,"projectile":"minecraft:snowball","projectile_speed":1,"projectile_gravity":0.05}]}""",
                "mage", shot + "\"damage\":3,\"area\":5,\"projectile_gravity\":0.08,\"projectile\":\"svrengine:nothing\"}]}",
                "slinger", shot + "\"damage\":3,\"projectile\":\"minecraft:stick\"}]}");
        spawn(host, "archer", 10, 0, 0);
        ready(host);
        class_3222 bob = join(host, "Bob", 0, 1.2);
        for (int i = 0; i < 200 && flying(host) == null; i++) host.run("tick");
        NpcProjectile p = flying(host);
        assertTrue(Game.run(host, "look").contains("#" + p.method_5628() + " svrengine:projectile"));
        class_2487 saved = p.writeNbt(new class_2487());
        NpcProjectile loaded = SvrEngine.PROJECTILE.method_5883(host.server().getOverworld());
        loaded.readNbt(saved);
        class_2487 again = loaded.writeNbt(new class_2487());
        for (String key : List.of("Damage", "Area", "Gravity")) assertEquals(saved.method_10583(key), again.method_10583(key));
        // Damage, Area and Gravity survive an NBT round trip, and Gravity keeps 0.05.
        assertEquals(0.05f, again.method_10583("Gravity"));
        String out = Game.run(host, "tick 15");
        assertNull(flying(host));
        // Within 15 ticks the snowball lands, printing eight item particles and taking 4 from both
        // the player and Bob, who is within area 2.
        assertEquals(8, out.lines().filter(l -> l.startsWith("particle minecraft:item minecraft:snowball at ")).count(), out);
        assertEquals(16, host.player().method_6032());
        assertEquals(16, bob.method_6032());

        spawn(host, "mage", 10, 0, 0);
        ready(host);
        for (int i = 0; i < 200 && flying(host) == null; i++) host.run("tick");
        // The player leaves for y 30 after launch, so only Bob loses 3 (16 to 13) from the area 5
        // hit; the unknown projectile id shows fire_charge particles.
        moveTo(host.player(), 0, 30, 0);
        out = Game.run(host, "tick 30");
        assertTrue(out.contains("particle minecraft:item minecraft:fire_charge at "), out);
        assertEquals(16, host.player().method_6032());
        assertEquals(13, bob.method_6032());

        moveTo(bob, 0, 0, -100);
        spawn(host, "slinger", 10, 0, 0);
        ready(host);
        moveTo(host.player(), 0, 5, 0);
        for (int i = 0; i < 200 && flying(host) == null; i++) host.run("tick");
        moveTo(host.player(), 0, 50, 0);
        // With both players out of reach, the shot is still flying after 95 ticks, gone after 10
        // more, and prints no particles.
        out = Game.run(host, "tick 95");
        assertNotNull(flying(host));
        out += Game.run(host, "tick 10");
        assertNull(flying(host));
        assertFalse(out.contains("particle"), out);
        host.run("quit");
    }
}
