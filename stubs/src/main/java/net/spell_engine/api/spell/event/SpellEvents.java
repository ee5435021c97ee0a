// Stand-in for Spell Engine's SpellEvents (net.spell_engine.api.spell.event.SpellEvents): the SPELL_CAST event.
package net.spell_engine.api.spell.event;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class SpellEvents {
    public static final Event<SpellCast> SPELL_CAST = new Event<>();

    static {
        // Loading this class installs the stub's spell registry, unlike Spell Engine's class.
        Spell.install();
    }

    private SpellEvents() {
    }

    public static final class Event<T> {
        private final List<T> listeners = new ArrayList<>();

        public void register(T listener) {
            listeners.add(listener);
        }

        public List<T> listeners() {
            return List.copyOf(listeners);
        }
    }

    @FunctionalInterface
    public interface SpellCast {
        void onSpellCast(Args args);

        record Args(class_1657 caster, class_6880<Spell> spell, Action action) {
        }

        enum Action { START, CHANNEL, RELEASE }
    }

    /** Host: {@code caster} casts {@code spellId}, reaching {@code phase} (start, channel, release; any case). */
    public static void fireCast(class_1657 caster, class_2960 spellId, String phase) {
        SpellCast.Action action = Arrays.stream(SpellCast.Action.values())
                .filter(a -> a.name().equalsIgnoreCase(phase)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown spell phase \"" + phase
                        + "\" (start, channel, release)"));
        Spell spell = Spell.registry().method_10223(spellId);
        class_6880<Spell> entry = class_6880.of(class_5321.of(Spell.REGISTRY_KEY, spellId),
                spell != null ? spell : new Spell(new com.google.gson.JsonObject()));
        host.Host.out("spell " + caster.method_5477().getString() + " " + spellId + " "
                + action.name().toLowerCase(Locale.ROOT) + (spell == null ? " (no data declares it)" : ""));
        SpellCast.Args args = new SpellCast.Args(caster, entry, action);
        for (SpellCast l : SPELL_CAST.listeners()) l.onSpellCast(args);
    }
}
