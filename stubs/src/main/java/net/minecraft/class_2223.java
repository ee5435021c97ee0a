// Stand-in for Minecraft's ParticleEffectArgumentType (net.minecraft.command.argument.ParticleEffectArgumentType, intermediary class_2223).
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2223 {
    private class_2223() {}

    /** Reads "minecraft:crit" or "minecraft:item <item id>". */
    public static class_2394 method_9418(StringReader reader, class_7225.class_7874 registries) throws CommandSyntaxException {
        int start = reader.getCursor();
        class_2960 id = class_2232.readId(reader);
        // The registries argument is ignored and both particle types and items come from the
        // global registries, where Minecraft resolves them through the given lookup.
        class_2396<?> type = class_7923.field_41180.method_10223(id);
        if (type == null) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown particle: " + id, reader);
        }
        if (type == class_2398.field_11218) {
            if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Expected an item", reader);
            reader.skip();
            int at = reader.getCursor();
            class_2960 item = class_2232.readId(reader);
            if (!class_7923.field_41178.containsId(item)) {
                reader.setCursor(at);
                throw new CommandSyntaxException("Unknown item '" + item + "'", reader);
            }
            return new class_2392(class_2398.field_11218, new class_1799(class_7923.field_41178.method_10223(item)));
        }
        if (type instanceof class_2394 effect) return effect;
        reader.setCursor(start);
        throw new CommandSyntaxException("Particle " + id + " needs parameters", reader);
    }
}
