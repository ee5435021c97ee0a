// Stand-in for Spell Engine's Spell (net.spell_engine.api.spell.Spell), plus the stand-in's spell registry (data/*/spell/*.json on the class path).
package net.spell_engine.api.spell;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.ResourceScan;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public final class Spell {
    /** The dynamic registry the links editor lists spells from ("minecraft:spell"). */
    public static final class_5321<class_2378<Spell>> REGISTRY_KEY = class_5321.method_29180(class_2960.method_60656("spell"));
    private static class_2378<Spell> registry;

    /** The spell's data file (empty for a spell no data declares). */
    public final JsonObject json;

    /**
     * Keeps the raw JSON; Spell Engine's Spell holds typed fields decoded from it.
     */
    public Spell(JsonObject json) {
        this.json = json;
    }

    /** The spells data on the class path declares, read once. */
    public static class_2378<Spell> registry() {
        if (registry == null) {
            registry = class_2378.create(REGISTRY_KEY);
            ResourceScan.find("data", "spell").forEach((id, text) -> {
                class_2960 key = class_2960.method_12829(id);
                if (key == null) return;
                JsonObject json;
                try {
                    json = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    json = new JsonObject();
                }
                class_2378.method_10230(registry, key, new Spell(json));
            });
        }
        return registry;
    }

    /** Makes the registry visible to every world's DynamicRegistryManager. */
    public static void install() {
        class_5455.addDynamic(REGISTRY_KEY, Spell::registry);
    }
}
