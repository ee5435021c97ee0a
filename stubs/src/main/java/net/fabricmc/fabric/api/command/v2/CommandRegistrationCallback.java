// Stand-in for Fabric API's CommandRegistrationCallback (net.fabricmc.fabric.api.command.v2).
package net.fabricmc.fabric.api.command.v2;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT =
            new Event<>(ls -> (d, a, e) -> List.copyOf(ls).forEach(l -> l.register(d, a, e)));

    /** registryAccess and environment are not modelled here (the Host passes null). */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
