// Stand-in for Minecraft's PlayerManager (net.minecraft.server.PlayerManager, intermediary class_3324).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    private final Map<class_3222, class_3244> handlers = new HashMap<>();

    /** getPlayerList */
    public List<class_3222> method_14571() { return players; }

    public void add(class_3222 player, class_3244 handler) {
        players.add(player);
        handlers.put(player, handler);
    }

    public void remove(class_3222 player) {
        players.remove(player);
        handlers.remove(player);
    }

    public class_3244 handler(class_3222 player) { return handlers.get(player); }

}
