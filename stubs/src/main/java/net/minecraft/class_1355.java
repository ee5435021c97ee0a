// Stand-in for Minecraft's GoalSelector (net.minecraft.entity.ai.goal.GoalSelector, intermediary class_1355).
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_1355 {
    /** A goal with its priority; lower numbers win. */
    public static final class Entry {
        public final int priority;
        public final class_1352 goal;
        public boolean running;

        Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    /**
     * There is no way to remove goals or disable controls here, unlike Minecraft's goal selector.
     */
    private final List<Entry> goals = new ArrayList<>();
    private final Map<class_1352.class_4134, Entry> owners = new EnumMap<>(class_1352.class_4134.class);

    public void method_6277(int priority, class_1352 goal) {
        goals.add(new Entry(priority, goal));
    }

    /** Stops goals that should not continue, starts startable ones, then ticks the running ones. */
    public void tick() {
        for (Entry e : goals) {
            if (e.running && !e.goal.method_6266()) stop(e);
        }
        for (Entry e : goals) {
            if (e.running || !free(e) || !e.goal.method_6264()) continue;
            for (class_1352.class_4134 c : e.goal.getControls()) {
                Entry owner = owners.get(c);
                if (owner != null) stop(owner);
                owners.put(c, e);
            }
            e.running = true;
            e.goal.method_6269();
        }
        for (Entry e : goals) {
            if (e.running) e.goal.method_6268();
        }
    }

    private boolean free(Entry e) {
        for (class_1352.class_4134 c : e.goal.getControls()) {
            Entry owner = owners.get(c);
            if (owner != null && owner.priority <= e.priority) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        if (!e.running) return;
        e.running = false;
        e.goal.method_6270();
        owners.values().removeIf(o -> o == e);
    }

}
