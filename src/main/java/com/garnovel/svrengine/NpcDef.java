/*
 * Describes an NPC as an immutable record parsed from JSON, with nested Attack records for its
 * skills. parse checks each field as it reads it, filling in defaults and throwing
 * IllegalArgumentException with the bad key, and prefixes skill errors with their index. get
 * parses every stored definition from DataStore.NPCS at once and keeps the results until the store
 * returns a different map instance. Attack.aim gives the launch direction Npc uses for projectile
 * skills.
 */
package com.garnovel.svrengine;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_2960;

/** An NPC definition parsed from JSON. */
public record NpcDef(String name, class_2960 model, float scale,
                     float health, float armor, float speed, float followRange,
                     String faction, boolean mobControl,
                     String idle, String walk,
                     List<Attack> skills, float width, float height,
                     // Held items and the bones they attach to.
                     class_2960 mainHand, String mainHandBone,
                     class_2960 offHand, String offHandBone,
                     List<String> hideBones,
                     float[] mainHandRotation, float[] offHandRotation,
                     float wander, float leash) {
    /**
     * The only faction names parse accepts; Npc.isEnemy gives guard and hostile their rules and
     * gives neutral no enemies.
     */
    public static final Set<String> FACTIONS = Set.of("hostile", "guard", "neutral");

    /** One attack or skill of an NPC. Times are in game ticks. */
    public record Attack(class_2960 skill, String animation, float range,
                         int cooldown, float damage, int hit, int time,
                         float area,
                         // Null for a melee attack; otherwise the item
                         // shown by the fired projectile.
                         class_2960 projectile, float projectileSpeed,
                         float projectileGravity) {
        /** The direction to launch a shot in to reach a target at this offset. */
        public class_243 aim(double dx, double dy, double dz) {
            // d is the horizontal distance. With no gravity, or a target straight above or below,
            // the raw offset is returned as the direction.
            double d = Math.sqrt(dx * dx + dz * dz);
            if (projectileGravity <= 0 || d < 1e-3) return new class_243(dx, dy, dz);
            double v2 = projectileSpeed * projectileSpeed;
            double g = projectileGravity;
            // Discriminant of the launch-angle equation for speed v and gravity g; the minus root
            // below picks the flatter of the two angles. For speed 1, gravity 0.05 and a level
            // target 10 away, disc = 1 − 0.25 = 0.75 and the angle is atan(0.134 / 0.5), about
            // 15°.
            double disc = v2 * v2 - g * (g * d * d + 2 * dy * v2);
            // Out of reach: fire at 45 degrees, the angle of the farthest shot.
            double angle = disc < 0 ? Math.PI / 4
                    : Math.atan((v2 - Math.sqrt(disc)) / (g * d));
            // Unit-length result: the horizontal direction scaled by cos, the vertical part by
            // sin.
            return new class_243(dx / d * Math.cos(angle),
                    Math.sin(angle), dz / d * Math.cos(angle));
        }
    }

    public static NpcDef parse(JsonObject o) {
        // Faction defaults to hostile and is checked before any other field.
        String faction = text(o, "faction", "hostile");
        if (!FACTIONS.contains(faction)) {
            throw new IllegalArgumentException("faction must be one of " + FACTIONS);
        }
        List<Attack> skills = new ArrayList<>();
        if (o.has("skills")) {
            JsonArray list = o.getAsJsonArray("skills");
            for (int i = 0; i < list.size(); i++) {
                // Any failure inside a skill, including an entry that is not an object, is
                // rethrown with its index, such as skills[2]: range must be above 0.
                try {
                    skills.add(attack(list.get(i).getAsJsonObject()));
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException(
                            "skills[" + i + "]: " + e.getMessage(), e);
                }
            }
        }
        // mob_control is true when absent. Hands default to null and their bones to right_hand and
        // left_hand; leash defaults to 32 and wander to 0, which turns wandering off in Npc.
        return new NpcDef(text(o, "name", "NPC"), Skill.id(o, "model", null),
                positive(o, "scale", 1), positive(o, "health", 20),
                Skill.number(o, "armor", 0), positive(o, "speed", 0.25f),
                positive(o, "follow_range", 24),
                faction,
                !o.has("mob_control") || o.get("mob_control").getAsBoolean(),
                text(o, "idle", null), text(o, "walk", null),
                List.copyOf(skills), positive(o, "width", 0.6f),
                positive(o, "height", 1.95f),
                o.has("main_hand") ? Skill.id(o, "main_hand", null) : null,
                text(o, "main_hand_bone", "right_hand"),
                o.has("off_hand") ? Skill.id(o, "off_hand", null) : null,
                text(o, "off_hand_bone", "left_hand"),
                strings(o, "hide_bones"),
                vector(o, "main_hand_rotation"), vector(o, "off_hand_rotation"),
                atLeastZero(o, "wander", 0), atLeastZero(o, "leash", 32));
    }

    private static Attack attack(JsonObject json) {
        class_2960 skill = json.has("skill") ? Skill.id(json, "skill", null) : null;
        // time defaults to hit + 10 and may not be less than hit, so the hit tick always falls
        // inside the skill.
        int hit = Skill.ticks(json, "hit", 10);
        int time = Skill.ticks(json, "time", hit + 10);
        if (time < hit) throw new IllegalArgumentException("time must not be shorter than hit");
        // Validates area before the constructor reads it again through Skill.number.
        atLeastZero(json, "area", 0);
        return new Attack(skill, text(json, "animation", null), positive(json, "range", 3),
                Skill.ticks(json, "cooldown", 40), Skill.number(json, "damage", 0),
                hit, time, Skill.number(json, "area", 0),
                json.has("projectile") ? Skill.id(json, "projectile", null) : null,
                positive(json, "projectile_speed", 1.5f),
                atLeastZero(json, "projectile_gravity", 0));
    }

    private static float[] vector(JsonObject o, String key) {
        // A missing rotation is three zeros; an array of any length other than 3 is rejected.
        if (!o.has(key)) return new float[3];
        JsonArray array = o.getAsJsonArray(key);
        if (array.size() != 3) throw new IllegalArgumentException(key + " needs 3 numbers");
        return new float[]{
                array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) o.getAsJsonArray(key).forEach(e -> out.add(e.getAsString()));
        return List.copyOf(out);
    }

    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    private static float atLeastZero(JsonObject o, String key, float fallback) {
        float v = Skill.number(o, key, fallback);
        // Written as !(v >= 0) so NaN is rejected too, which v < 0 would let through; positive
        // works the same way.
        if (!(v >= 0)) throw new IllegalArgumentException(key + " must not be negative");
        return v;
    }

    private static float positive(JsonObject o, String key, float fallback) {
        float v = Skill.number(o, key, fallback);
        if (!(v > 0)) throw new IllegalArgumentException(key + " must be above 0");
        return v;
    }

    /**
     * parsedFrom starts null, so the first get call compares unequal and parses.
     */
    private static Map<class_2960, NpcDef> parsed = Map.of();
    private static Map<class_2960, String> parsedFrom;

    /** Parses the stored definitions lazily and caches the results. */
    static synchronized NpcDef get(class_2960 id) {
        Map<class_2960, String> all = DataStore.NPCS.all();
        // An unchanged map instance means the cached results are still current.
        if (all != parsedFrom) {
            // Builds a fresh map and swaps it in whole, so a parse failure leaves the old results
            // and parsedFrom as they were and the next call tries again.
            Map<class_2960, NpcDef> out = new HashMap<>();
            all.forEach((key, json) ->
                    out.put(key, parse(JsonParser.parseString(json).getAsJsonObject())));
            parsed = out;
            parsedFrom = all;
        }
        // Null for an id with no stored definition.
        return parsed.get(id);
    }
}
