package com.garnovel.svrengine;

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
        SpellEvents.SPELL_CAST.register(args -> {
            // Non-player casters are skipped because the forwarded call takes a server player.
            if (!(args.caster() instanceof class_3222 player)) return;
            // Only spells with a registry key are forwarded; the others have no id to forward, so
            // they are dropped silently.
            args.spell().method_40230().ifPresent(key ->
                    CombatLinks.onSpell(player, key.method_29177(), args.action().name()));
        });
    }
}
