// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): parses, runs and completes commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Unlike Brigadier, this stub follows no redirects or forks and reports to no result consumer;
     * it only runs the command on the last parsed node.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.input();
        if (parse.cursor() < input.length()) {
            if (parse.error() != null) throw parse.error();
            throw new CommandSyntaxException(parse.node() == null ? "Unknown command" : "Incorrect argument for command",
                    input, parse.cursor());
        }
        if (parse.node() == null || parse.node().getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command", input, parse.cursor());
        return parse.node().getCommand().run(new CommandContext<>(parse.source(), input, parse.args()));
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), source, new LinkedHashMap<>());
    }

    /** Tries the children of node usable by source; the first complete parse wins, else the one that got furthest. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        int start = reader.getCursor();
        String input = reader.getString();
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        for (CommandNode<S> child : relevant(node, reader)) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(input);
            r.setCursor(start);
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                child.parse(r, a);
                if (r.canRead() && r.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            input, r.getCursor());
            } catch (CommandSyntaxException e) {
                // a literal that does not match is no error of its own; a bad argument is
                if (error == null && !(child instanceof LiteralCommandNode)) error = e;
                continue;
            }
            ParseResults<S> res;
            if (r.canRead() && !child.getChildren().isEmpty()) {
                r.skip();
                res = parseNodes(child, r, source, a);
            } else {
                res = new ParseResults<>(source, input, child, a, r.getCursor(), null);
            }
            // Brigadier parses every relevant child and sorts the candidates, putting those read
            // to the end and those without errors first; it neither stops at the first complete
            // parse nor compares cursors.
            if (res.complete()) return res;
            if (best == null || res.cursor() > best.cursor()) best = res;
        }
        if (best != null) return best;
        return new ParseResults<>(source, input, node == root ? null : node, args, start, error);
    }

    /** A literal child matching the next word hides all other children. */
    private Collection<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        return literal instanceof LiteralCommandNode ? List.of(literal) : node.getChildren();
    }

    /** Tab completion: the texts that could replace the last (partial) word of partialInput. */
    public List<String> suggest(String partialInput, S source) {
        // Brigadier has no such method; its getCompletionSuggestions takes a ParseResults and
        // gives a future of Suggestions with ranges, where this gives bare texts, sorted and
        // deduplicated.
        TreeSet<String> out = new TreeSet<>();
        suggestFrom(root, partialInput, 0, source, new LinkedHashMap<>(), out);
        return new ArrayList<>(out);
    }

    private void suggestFrom(CommandNode<S> node, String input, int start, S source, Map<String, Object> args,
                             TreeSet<String> out) {
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(input);
            r.setCursor(start);
            Map<String, Object> a = new LinkedHashMap<>(args);
            boolean parsed;
            try {
                child.parse(r, a);
                parsed = true;
            } catch (CommandSyntaxException e) {
                parsed = false;
            }
            if (parsed && r.canRead() && r.peek() == ' ') {
                suggestFrom(child, input, r.getCursor() + 1, source, a, out);
            } else if (parsed ? !r.canRead() : input.indexOf(' ', start) < 0) {
                try {
                    child.listSuggestions(new CommandContext<>(source, input, a), new SuggestionsBuilder(input, start))
                            .join().getList().stream().map(Suggestion::getText).forEach(out::add);
                } catch (Exception ignored) {
                    // a provider that fails gives no suggestions
                }
            }
        }
    }
}
