// Stand-in for Minecraft's CommandSource (net.minecraft.command.CommandSource, intermediary class_2172).
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    boolean method_9259(int level);

    /** Suggests the ids whose full form or path starts with what was typed. */
    static CompletableFuture<Suggestions> method_9270(Iterable<class_2960> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (class_2960 id : ids) {
            if (id.toString().startsWith(typed) || id.method_12832().startsWith(typed))
                builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }
}
