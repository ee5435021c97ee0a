/*
 * Checks the parsing and data rules without a running game: Skill and NpcDef JSON with their
 * defaults and refusals, the keyframe documents AnimDoc and GeoAnimDoc through parse, edit and
 * toJson, the split model file layout, DataStore ids and merging, and CombatLinks. Each test feeds
 * literal JSON and compares fields, so a changed default, rule or error text shows up here first.
 */
package com.garnovel.svrengine;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parsing and data rules that every job rests on. */
class RulesTest {
    /**
     * getAsJsonObject throws if the top level is not an object, so a typo in test JSON fails at
     * the parse rather than as a wrong assertion.
     */
    static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * Base64 of a short byte array, used as a texture value that ModelFiles.check accepts; the
     * texture built from other text below has the same shape and is refused.
     */
    static final String PNG = Base64.getEncoder().encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});

    @Test
    void skillDefaultsSortsAndFires() {
        Skill s = Skill.parse(json("""
                {"animation":"svrengine:demo_cast","events":[
                 {"tick":8,"camera_shake":2},
                 {"tick":2,"sound":"minecraft:entity.player.attack.sweep","pitch":1.5},
                 {"tick":4,"particle":"minecraft:crit","count":3,"offset":[0,1,0]}]}"""));
        // Only animation and events are given, so these read the defaults: fades of 3, speed 1,
        // first person "none" and duration -1.
        assertEquals(3, s.fadeIn());
        assertEquals(3, s.fadeOut());
        assertEquals(1f, s.speed());
        assertEquals("none", s.firstPerson());
        assertEquals(-1, s.duration());
        // Events come back ordered by tick, 2, 4, 8, whatever order the JSON lists them in; index
        // 2 is then the shake, which takes a duration of 5 when none is given.
        assertEquals(List.of(2, 4, 8), s.events().stream().map(Skill.Event::tick).toList());
        assertEquals(5, ((Skill.Shake) s.events().get(2)).duration());
        assertEquals(new class_243(0, 1, 0), ((Skill.Particle) s.events().get(1)).offset());
        assertEquals(8, s.lastEventTick());

        List<Skill.Event> fired = new ArrayList<>();
        // fire takes the index of the next unfired event and the current time, sends each event
        // whose tick is at or below that time, and returns the new index. Traced: from 0 at 3.9
        // only tick 2 fires, giving 1; at 4.0 tick 4 fires since the bound is inclusive, giving 2;
        // at 7.5 nothing, still 2; at 100 tick 8, giving 3, for three fired in all.
        int next = s.fire(0, 3.9f, fired::add);
        assertEquals(1, next);
        next = s.fire(next, 4f, fired::add);
        assertEquals(2, next);
        assertEquals(2, s.fire(next, 7.5f, fired::add));
        assertEquals(3, s.fire(next, 100f, fired::add));
        assertEquals(3, fired.size());
        // An empty object is still a valid skill, just one with no animation.
        assertNull(Skill.parse(json("{}")).animation());
    }

    @Test
    void skillRefusesBadInput() {
        // Each entry breaks one rule: speed not above 0 or not a number, an unknown first_person,
        // an event without a tick or without a kind, an event with two kinds, a particle count of
        // 0, a spread of only two numbers, and an id with a space and capitals.
        for (String bad : List.of(
                "{\"speed\":0}", "{\"speed\":-1}", "{\"speed\":\"NaN\"}",
                "{\"first_person\":\"sideways\"}",
                "{\"events\":[{\"sound\":\"minecraft:a\"}]}",
                "{\"events\":[{\"tick\":1}]}",
                "{\"events\":[{\"tick\":1,\"sound\":\"minecraft:a\",\"camera_shake\":1}]}",
                "{\"events\":[{\"tick\":1,\"particle\":\"minecraft:crit\",\"count\":0}]}",
                "{\"events\":[{\"tick\":1,\"particle\":\"minecraft:crit\",\"spread\":[1,2]}]}",
                "{\"animation\":\"Bad Id\"}")) {
            assertThrows(RuntimeException.class, () -> Skill.parse(json(bad)), bad);
        }
        // The message names the event by its position in the JSON array, here the second one,
        // ahead of the detail.
        var e = assertThrows(IllegalArgumentException.class,
                () -> Skill.parse(json("{\"events\":[{\"tick\":1,\"sound\":\"minecraft:a\"},{\"sound\":\"minecraft:a\"}]}")));
        assertEquals("events[1]: tick is missing", e.getMessage());
    }

    @Test
    void npcDefDefaultsAndRefusals() {
        NpcDef d = NpcDef.parse(json("{\"model\":\"svrengine:knight\",\"skills\":[{\"hit\":5}]}"));
        assertEquals("NPC", d.name());
        assertEquals("hostile", d.faction());
        assertTrue(d.mobControl());
        assertEquals(20f, d.health());
        assertEquals("right_hand", d.mainHandBone());
        assertEquals("left_hand", d.offHandBone());
        assertEquals(32f, d.leash());
        assertArrayEquals(new float[3], d.mainHandRotation());
        // An attack given only hit 5 gets time 15, cooldown 40 and no projectile.
        assertEquals(15, d.skills().get(0).time());
        assertEquals(40, d.skills().get(0).cooldown());
        assertNull(d.skills().get(0).projectile());
        // Refused: an unknown faction, hit 10 with time 5, a negative area, a rotation of two
        // numbers, zero health, and no model at all.
        for (String bad : List.of(
                "{\"model\":\"svrengine:knight\",\"faction\":\"pirate\"}",
                "{\"model\":\"svrengine:knight\",\"skills\":[{\"hit\":10,\"time\":5}]}",
                "{\"model\":\"svrengine:knight\",\"skills\":[{\"area\":-1}]}",
                "{\"model\":\"svrengine:knight\",\"main_hand_rotation\":[1,2]}",
                "{\"model\":\"svrengine:knight\",\"health\":0}",
                "{}")) {
            assertThrows(RuntimeException.class, () -> NpcDef.parse(json(bad)), bad);
        }
    }

    @Test
    void attackAim() {
        NpcDef.Attack straight = NpcDef.parse(json("{\"model\":\"a:b\",\"skills\":[{\"projectile\":\"minecraft:snowball\"}]}"))
                .skills().get(0);
        // With no projectile_speed or gravity, aim returns the given offset unchanged as a
        // class_243.
        assertEquals(new class_243(3, 1, 4), straight.aim(3, 1, 4));
        NpcDef.Attack lobbed = NpcDef.parse(json(
                "{\"model\":\"a:b\",\"skills\":[{\"projectile_speed\":1.5,\"projectile_gravity\":0.05}]}")).skills().get(0);
        // With speed 1.5 and gravity 0.05 the test expects a result whose method_1033 is 1 and
        // whose field_1351 is positive but under sin(π/4), the low arc to a target 10 away.
        class_243 up = lobbed.aim(10, 0, 0);
        assertEquals(1, up.method_1033(), 1e-6);
        assertTrue(up.field_1351 > 0 && up.field_1351 < Math.sin(Math.PI / 4), "a low arc to a reachable target");
        // For a target 1000 away the test expects the components of a 45 degree aim, sin and cos
        // of π/4.
        class_243 far = lobbed.aim(0, 0, 1000);
        assertEquals(Math.sin(Math.PI / 4), far.field_1351, 1e-6);
        assertEquals(Math.cos(Math.PI / 4), far.field_1350, 1e-6);
    }

    @Test
    void animDocRoundTripAndAdd() {
        // Two moves share tick 5 and merge into one key, and the tick 0 move makes the second.
        // isLoop is read from the string "TRUE"; the input stopTick of 15 is expected to come out
        // as 20, the endTick.
        AnimDoc d = AnimDoc.parse(json("""
                {"name":"x","extra":7,"emote":{"endTick":20,"stopTick":15,"isLoop":"TRUE","returnTick":4,"moves":[
                 {"tick":5,"easing":"LINEAR","head":{"pitch":90}},
                 {"tick":5,"easing":"CONSTANT","rightArm":{"yaw":180,"x":2}},
                 {"tick":0,"body":{"roll":0}}]}}"""));
        assertEquals(20, d.stopTick);
        assertTrue(d.loop);
        assertEquals(2, d.keys.size());
        // Angles are held in radians, head pitch 90 giving π/2, while the x offset keeps its plain
        // 2; the merged key keeps the easing of the first move at that tick.
        AnimDoc.Key five = d.at(5);
        assertEquals("LINEAR", five.easing);
        assertEquals(Math.PI / 2, five.values.get("head.pitch"), 1e-6);
        assertEquals(2f, five.values.get("rightArm.x"));

        // toJson takes the new name and carries the unknown "extra" field through; parsing its
        // output gives back returnTick 4, the yaw of 180 as π, and the same two keys.
        JsonObject out = d.toJson("y");
        assertEquals("y", out.get("name").getAsString());
        assertEquals(7, out.get("extra").getAsInt());
        AnimDoc back = AnimDoc.parse(out);
        assertEquals(4, back.returnTick);
        assertEquals(Math.PI, back.at(5).values.get("rightArm.yaw"), 1e-3);
        assertEquals(2, back.keys.size());

        // Adding past the end stretches endTick to 30 and copies easing and values from the key at
        // 5, the latest before it; adding at a tick that already has a key returns that same key.
        AnimDoc.Key added = d.add(30);
        assertEquals(30, d.endTick);
        assertEquals("LINEAR", added.easing);
        assertEquals(five.values, added.values);
        assertSame(five, d.add(5));
        // With no key to copy, a new key gets EASEINOUTQUAD and no values.
        AnimDoc.Key first = AnimDoc.parse(json("{\"emote\":{}}")).add(2);
        assertEquals("EASEINOUTQUAD", first.easing);
        assertTrue(first.values.isEmpty());
    }

    @Test
    void geoAnimDocRoundTripAndValueAt() {
        // "hold_on_last_frame" is read as "hold", length is the last rotation keyframe time, 2.0,
        // and the position given as an expression array is kept in fixed under "arm.position".
        GeoAnimDoc d = GeoAnimDoc.parse(json("""
                {"loop":"hold_on_last_frame","bones":{
                 "arm":{"rotation":{"0.0":[0,0,0],"2.0":{"post":[40,0,0],"lerp_mode":"catmullrom"}},
                        "position":["math.sin(q.anim_time)",0,0]},
                 "leg":{"scale":[2,2,2]}}}"""));
        assertEquals("hold", d.loop);
        assertEquals(2.0, d.length);
        assertTrue(d.fixed.containsKey("arm.position"));
        // Between 0 at time 0 and 40 at time 2.0, a quarter of the way at 0.5 gives 10; past the
        // last keyframe the value holds at 40; a bone not in the document gives a scale of 1 on
        // each axis.
        assertArrayEquals(new float[]{10, 0, 0}, d.valueAt("arm.rotation", 0.5));
        assertArrayEquals(new float[]{40, 0, 0}, d.valueAt("arm.rotation", 9));
        assertArrayEquals(new float[]{1, 1, 1}, d.valueAt("tail.scale", 1));
        // The output restores the long loop name and keeps both the lerp_mode and the expression
        // string as written.
        JsonObject out = d.toJson();
        assertEquals("hold_on_last_frame", out.get("loop").getAsString());
        JsonObject arm = out.getAsJsonObject("bones").getAsJsonObject("arm");
        assertEquals("catmullrom", arm.getAsJsonObject("rotation").getAsJsonObject("2.0").get("lerp_mode").getAsString());
        assertEquals("math.sin(q.anim_time)", arm.getAsJsonArray("position").get(0).getAsString());
        // A boolean loop maps true to "loop" and false to "once", and "once" is written by leaving
        // the loop key out.
        assertEquals("loop", GeoAnimDoc.parse(json("{\"loop\":true}")).loop);
        assertEquals("once", GeoAnimDoc.parse(json("{\"loop\":false}")).loop);
        d.loop = "once";
        assertFalse(d.toJson().has("loop"));
    }

    @Test
    void modelFilesCheckReadWrite(@TempDir Path dir) throws Exception {
        String geo = "{\"minecraft:geometry\":[{\"bones\":[]}]}";
        String good = "{\"geometry\":" + geo + ",\"animations\":{\"animations\":{}},\"texture\":\"" + PNG + "\"}";
        // check returns its input unchanged when valid; the smallest accepted geometry is a
        // minecraft:geometry array with one entry and no bones.
        assertEquals(good, ModelFiles.check(good));
        // Refused: geometry without minecraft:geometry, animations without an inner animations
        // object, a texture whose bytes begin with other text, and a texture long enough to push
        // the whole text past MAX_CHARS.
        for (String bad : List.of(
                "{\"geometry\":{},\"texture\":\"" + PNG + "\"}",
                "{\"geometry\":" + geo + ",\"animations\":{},\"texture\":\"" + PNG + "\"}",
                "{\"geometry\":" + geo + ",\"texture\":\"" + Base64.getEncoder().encodeToString("GIF89a..".getBytes()) + "\"}",
                "{\"geometry\":" + geo + ",\"texture\":\"" + "A".repeat(ModelFiles.MAX_CHARS) + "\"}")) {
            assertThrows(IllegalArgumentException.class, () -> ModelFiles.check(bad));
        }
        Path file = dir.resolve("moon.geo.json");
        // write splits the document into moon.geo.json, moon.animation.json and moon.png side by
        // side, and read joins them back into JSON equal to the input.
        ModelFiles.write(file, good);
        assertTrue(Files.exists(dir.resolve("moon.animation.json")));
        assertEquals(JsonParser.parseString(good), JsonParser.parseString(ModelFiles.read(file)));
        // Writing again without animations removes the animation file left by the first write;
        // read then refuses once the png is gone.
        ModelFiles.write(file, "{\"geometry\":" + geo + ",\"texture\":\"" + PNG + "\"}");
        assertFalse(Files.exists(dir.resolve("moon.animation.json")));
        Files.delete(dir.resolve("moon.png"));
        assertThrows(IllegalArgumentException.class, () -> ModelFiles.read(file));
    }

    @Test
    void dataStoreIds() {
        // The path relative to its folder becomes the id path, the backslash acting as a separator
        // and the suffix dropped; a wrong suffix, or a name with a space and capitals, gives null.
        assertEquals(class_2960.method_60655("svrengine", "scout/dash"), DataStore.idFor("scout\\dash.json", ".json"));
        assertNull(DataStore.idFor("knight.png", ".geo.json"));
        assertNull(DataStore.idFor("Bad Name.json", ".json"));
        // checkId refuses any namespace but svrengine, an empty path, a path with a .. step, and
        // one starting with a slash.
        assertThrows(IllegalArgumentException.class, () -> DataStore.checkId(class_2960.method_60655("minecraft", "a")));
        for (String path : List.of("", "a/../b", "/a"))
            assertThrows(IllegalArgumentException.class,
                    () -> DataStore.checkId(class_2960.method_60655("svrengine", path)), path);
        class_2960 a = class_2960.method_60655("svrengine", "a"), b = class_2960.method_60655("svrengine", "b");
        // merge lays the saved map over the built-in one, so the saved a wins and b comes through
        // from the built-ins.
        assertEquals(Map.of(a, "saved", b, "b"), DataStore.merge(Map.of(a, "built", b, "b"), Map.of(a, "saved")));
    }

    @Test
    void combatLinksParse() {
        CombatLinks.Links l = CombatLinks.parse("""
                {"spell_engine":{"wizards:fire":"svrengine:fire","wizards:ice":{"skill":"svrengine:ice","phase":"START"}},
                 "better_combat":{"bettercombat:slash":{"skill":"svrengine:slash"}}}""");
        // A plain string link gets the "release" phase for spells, a given phase is lowercased,
        // and attack links default to the empty phase.
        assertEquals(new CombatLinks.Link(class_2960.method_60655("svrengine", "fire"), "release"), l.spells().get("wizards:fire"));
        assertEquals("start", l.spells().get("wizards:ice").phase());
        assertEquals("", l.attacks().get("bettercombat:slash").phase());
        // A skill that is not a valid id gives IllegalArgumentException; an object with no skill
        // fails as well.
        assertThrows(IllegalArgumentException.class, () -> CombatLinks.parse("{\"better_combat\":{\"a\":\"Not An Id\"}}"));
        assertThrows(RuntimeException.class, () -> CombatLinks.parse("{\"spell_engine\":{\"a\":{}}}"));
    }
}
