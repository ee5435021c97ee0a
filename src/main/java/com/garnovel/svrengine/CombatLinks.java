/*
 * Keeps a table that maps spell ids and attack animation names to a skill id and a phase, read
 * from a JSON file in the loader's config directory. load writes the default text when the file is
 * missing, parses it and swaps the result into the shared volatile links. save validates text
 * before writing it and then calls load. onSpell and onAttackAnimation look up that shared table
 * and pass the linked skill to SvrEngine.play. Any parse failure in load leaves both maps empty.
 */
package com.garnovel.svrengine;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Links Spell Engine spells and Better Combat attack animations to SVR Engine skills, read from
 * {@code svrengine/combat_links.json} in the config directory.
 */
public final class CombatLinks {

    /**
     * phase matters only for spells, where it is compared with the spell's action ignoring case;
     * attack links ignore it.
     */
    record Link(class_2960 skill, String phase) {
    }

    /**
     * Both maps come from section and are immutable copies.
     */
    record Links(Map<String, Link> spells, Map<String, Link> attacks) {
    }

    /**
     * Written to disk on first load when no file exists, and returned by json when none exists.
     * The doubled backslash in the text block leaves an escaped quote inside the JSON string. The
     * attack section starts empty.
     */
    static final String DEFAULT_FILE = """
                    {
                      "_comment": "Spell Engine spell ids and Better Combat attack animation ids that also play an SVR Engine skill (a skill id such as \\"svrengine:demo_cast\\"). The spell_engine entries are SVR Engine's signature skills; remove one to keep that spell's own animation. Reload with /svrengine reload.",
                      "spell_engine": {
                        "wizards:arcane_blast": { "skill": "svrengine:signature/arcane_wizard", "phase": "release" },
                        "wizards:fire_meteor": { "skill": "svrengine:signature/fire_wizard", "phase": "release" },
                        "wizards:frost_nova": { "skill": "svrengine:signature/frost_wizard", "phase": "release" },
                        "paladins:judgement": { "skill": "svrengine:signature/paladin", "phase": "release" },
                        "paladins:circle_of_healing": { "skill": "svrengine:signature/priest", "phase": "release" },
                        "rogues:shadow_step": { "skill": "svrengine:signature/rogue", "phase": "release" },
                        "rogues:mortal_strike": { "skill": "svrengine:signature/warrior", "phase": "release" },
                        "archers:rain_of_arrows": { "skill": "svrengine:signature/archer", "phase": "release" },
                        "elemental_wizards_rpg:terra_earthquake": { "skill": "svrengine:signature/earth_elementalist", "phase": "release" },
                        "elemental_wizards_rpg:aqua_tidal_wave": { "skill": "svrengine:signature/water_elementalist", "phase": "release" },
                        "elemental_wizards_rpg:wind_tornado": { "skill": "svrengine:signature/wind_elementalist", "phase": "release" },
                        "witcher_rpg:aard": { "skill": "svrengine:signature/witcher", "phase": "release" },
                        "brimstone-battlemages:devastation": { "skill": "svrengine:signature/battlemage", "phase": "release" },
                        "bards_rpg:crescendo": { "skill": "svrengine:signature/bard", "phase": "release" },
                        "artificers:rifle_blast": { "skill": "svrengine:signature/artificer", "phase": "release" },
                        "spellblades:radiant_descent": { "skill": "svrengine:signature/spellblade", "phase": "release" },
                        "berserker_rpg:northerners_guillotine": { "skill": "svrengine:signature/berserker", "phase": "release" },
                        "forcemaster_rpg:sonic_hand": { "skill": "svrengine:signature/forcemaster", "phase": "release" },
                        "soulwarden:pilgrimage": { "skill": "svrengine:signature/soulwarden", "phase": "release" },
                        "oathswornpaladins:consecrate": { "skill": "svrengine:signature/oathsworn", "phase": "release" },
                        "tavern_brawl:dunk": { "skill": "svrengine:signature/brawler", "phase": "release" }
                      },
                      "better_combat": {}
                    }
                    """;

    /**
     * Replaced as a whole record in one write, so a reader sees either the old or the new pair of
     * maps, never a mix; empty until load runs.
     */
    private static volatile Links links = new Links(Map.of(), Map.of());

    private CombatLinks() {
    }

    static String load() {
        Path file = file();
        try {
            // Only a missing file gets the default; an existing file is never overwritten here.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, DEFAULT_FILE, StandardCharsets.UTF_8);
            }
            // If parse throws, links is not assigned here and the catch below sets it to empty.
            links = parse(Files.readString(file, StandardCharsets.UTF_8));
            String summary = links.spells().size() + " spell link(s), " + links.attacks().size()
                    + " attack link(s) from " + file;
            SvrEngine.LOGGER.info(summary);
            return summary;
        } catch (IOException | RuntimeException e) {
            // A broken file leaves no links active instead of failing.
            SvrEngine.LOGGER.error("Could not read {}; no combat links are active", file, e);
            links = new Links(Map.of(), Map.of());
            // The message is returned so the caller can show it as well as log it.
            return "Could not read " + file + " (" + e.getMessage() + "); no combat links are active";
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("svrengine").resolve("combat_links.json");
    }

    /** The file as written, or the packaged default. */
    static String json() {
        try {
            return Files.exists(file()) ? Files.readString(file(), StandardCharsets.UTF_8) : DEFAULT_FILE;
        } catch (IOException e) {
            // A file that exists but cannot be read also yields the default text.
            return DEFAULT_FILE;
        }
    }

    /** Validates before writing, so a bad edit never replaces a working file. */
    static void save(String json) throws IOException {
        // The result is discarded; the call is only there to throw before anything is written.
        parse(json);
        Files.createDirectories(file().getParent());
        // Parsing and re-serialising pretty-prints the text, keeping the _comment field, and a
        // trailing newline is added.
        Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create()
                .toJson(JsonParser.parseString(json)) + "\n", StandardCharsets.UTF_8);
        // load re-reads the file just written and swaps in the new links; its own errors are
        // caught inside it.
        load();
    }

    static Links parse(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        return new Links(
                section(root, "spell_engine", "release"),
                section(root, "better_combat", ""));
    }

    private static Map<String, Link> section(JsonObject root, String name, String defaultPhase) {
        Map<String, Link> out = new HashMap<>();
        // A missing section gives an empty map rather than an error.
        if (!root.has(name)) {
            return out;
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject(name).entrySet()) {
            JsonElement v = e.getValue();
            String phase = defaultPhase;
            String skill;
            // Shorthand form: a bare string is the skill id and takes the default phase, so "a:b":
            // "svrengine:x" in the spell section links with phase "release".
            if (v.isJsonPrimitive()) {
                skill = v.getAsString();
            } else {
                JsonObject o = v.getAsJsonObject();
                // An object without a skill field makes get return null and this line throw,
                // failing the whole parse.
                skill = o.get("skill").getAsString();
                if (o.has("phase")) {
                    // Lower-cased with a fixed locale so the result does not depend on the system
                    // language.
                    phase = o.get("phase").getAsString().toLowerCase(Locale.ROOT);
                }
            }
            class_2960 id = class_2960.method_12829(skill);
            // One bad entry rejects the whole file, which is what lets save refuse it before
            // writing.
            if (id == null) {
                throw new IllegalArgumentException(name + " \"" + e.getKey() + "\": \"" + skill + "\" is not a skill id");
            }
            out.put(e.getKey(), new Link(id, phase));
        }
        return Map.copyOf(out);
    }

    /** A spell reached the phase named by {@code action}. */
    static void onSpell(class_3222 player, class_2960 spell, String action) {
        // Looked up by the id's string form, so the JSON key must match that text exactly.
        Link link = links.spells().get(spell.toString());
        // A spell link whose phase is empty only fires for an empty action.
        if (link != null && link.phase().equalsIgnoreCase(action)) {
            SvrEngine.play(player, link.skill());
        }
    }

    /** A Better Combat attack animation started: play the linked skill. */
    public static void onAttackAnimation(class_3222 player, String animation) {
        // Matched on the raw animation name with no case or namespace changes.
        Link link = links.attacks().get(animation);
        // link is captured here, so a reload before the task runs does not change which skill
        // plays.
        if (link != null) {
            // Hand the play over to the server thread.
            player.field_13995.execute(() -> SvrEngine.play(player, link.skill()));
        }
    }
}
