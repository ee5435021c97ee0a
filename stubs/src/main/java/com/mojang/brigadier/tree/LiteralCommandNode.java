// Stand-in for Brigadier's LiteralCommandNode (com.mojang.brigadier.tree.LiteralCommandNode).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override public String getName() { return literal; }

    @Override
    public void parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        int start = reader.getCursor();
        String in = reader.getString();
        int end = start + literal.length();
        if (in.startsWith(literal, start) && (end == in.length() || in.charAt(end) == ' ')) {
            // Only moves the cursor, while Brigadier's LiteralCommandNode also records this node
            // and its range in the CommandContextBuilder.
            reader.setCursor(end);
            return;
        }
        throw new CommandSyntaxException("Expected literal " + literal, in, start);
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) builder.suggest(literal);
        return builder.buildFuture();
    }
}
