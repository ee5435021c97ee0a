// Stand-in for Brigadier's ParseResults (com.mojang.brigadier.ParseResults): how far a command line parsed.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

/** node = last matched node (null: none); cursor = end of the parsed part; error = why parsing stopped. */
public record ParseResults<S>(S source, String input, CommandNode<S> node, Map<String, Object> args, int cursor,
                              CommandSyntaxException error) {
    public boolean complete() {
        return error == null && cursor >= input.length();
    }
}
