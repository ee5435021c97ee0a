package com.garnovel.svrengine;

import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.spell_engine.api.spell.event.SpellEvents;

/**
 * The Spell Engine link.
 *
 * <p>This class touches {@code net.spell_engine}; {@link SvrEngine} reaches it only behind
 * {@code FabricLoader.isModLoaded("spell_engine")}, so it is never loaded without Spell Engine.
 */
final class SpellEngineLink {

    private SpellEngineLink() {}

    static void register() {
        // Non-player casters are skipped because the forwarded call takes a server player.
        SpellEvents.SPELL_CAST.register(args -> {
            class_1657 caster = args.caster();
            // Spells without a registry key have no id to forward, so they are dropped silently.
            if (!(caster instanceof class_3222 player)) return;
            // Only spells with a registry key are forwarded.
            args.spell().method_40230().ifPresent(key ->
                    CombatLinks.onSpell(player, key.method_29177(), args.action().name()));
        });
    }
}
