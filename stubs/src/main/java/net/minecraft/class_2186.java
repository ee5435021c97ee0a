// Stand-in for Minecraft's EntityArgumentType (net.minecraft.command.argument.EntityArgumentType, intermediary class_2186): players only.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class class_2186 implements ArgumentType<class_2186.Selector> {
    /** What was typed: "@a", "@s", "@p" or a player name. */
    public record Selector(String text) {
    }

    public static class_2186 method_9308() { return new class_2186(); }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Minecraft's player argument also accepts @r; this stub rejects it as an unknown
            // selector type.
            if (kind != 'a' && kind != 's' && kind != 'p') {
                reader.setCursor(start);
                throw new CommandSyntaxException(kind == 'e' ? "Only players may be affected by this command" : "Unknown selector type", reader);
            }
            // Minecraft parses bracketed selector options such as distance or limit; this stub
            // rejects all of them.
            if (reader.canRead() && reader.peek() == '[') throw new CommandSyntaxException("Selector options are not supported", reader);
            return new Selector("@" + kind);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID", reader);
        return new Selector(name);
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        class_2168 source = context.getSource();
        String s = context.getArgument(name, Selector.class).text();
        List<class_3222> all = source.getServer().method_3760().method_14571();
        List<class_3222> out = new ArrayList<>();
        // No permission check is made, whereas Minecraft refuses @-selectors from a source below
        // permission level 2.
        switch (s) {
            case "@a" -> out.addAll(all);
            case "@s" -> {
                if (source.getEntity() instanceof class_3222 p) out.add(p);
                else throw new CommandSyntaxException("A player is required to run this command here");
            }
            case "@p" -> all.stream().min(Comparator.comparingDouble(p -> p.method_19538().squaredDistanceTo(source.method_9222())))
                    .ifPresent(out::add);
            default -> all.stream().filter(p -> p.method_5477().getString().equalsIgnoreCase(s)).findFirst().ifPresent(out::add);
        }
        if (out.isEmpty()) throw new CommandSyntaxException("No player was found");
        return out;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>(List.of("@a", "@p", "@s"));
        if (context.getSource() instanceof class_2168 src && src.getServer() != null)
            src.getServer().method_3760().method_14571().forEach(p -> names.add(p.method_5477().getString()));
        String typed = builder.getRemainingLowerCase();
        names.stream().filter(n -> n.toLowerCase().startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }
}
