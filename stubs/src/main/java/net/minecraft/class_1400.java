// Stand-in for Minecraft's ActiveTargetGoal (net.minecraft.entity.ai.goal.ActiveTargetGoal, intermediary class_1400).
// Picks the closest matching entity within follow range.
package net.minecraft;

import java.util.EnumSet;
import java.util.function.Predicate;

public class class_1400<T extends class_1309> extends class_1352 {
    private final class_1308 mob;
    private final Class<T> type;
    private final int reciprocalChance;
    private final boolean checkVisibility;
    private final Predicate<class_1309> predicate;
    private class_1309 target;

    /**
     * checkCanNavigate is ignored in this stub, whereas Minecraft's target goals use it to require
     * a reachable path to the target.
     */
    public class_1400(class_1308 mob, Class<T> type, int reciprocalChance, boolean checkVisibility,
                      boolean checkCanNavigate, Predicate<class_1309> predicate) {
        this.mob = mob;
        this.type = type;
        this.reciprocalChance = reciprocalChance;
        this.checkVisibility = checkVisibility;
        this.predicate = predicate;
        method_6265(EnumSet.of(class_4134.TARGET));
    }

    public class_1400(class_1308 mob, Class<T> type, boolean checkVisibility) {
        this(mob, type, 10, checkVisibility, false, null);
    }

    private double range() {
        return mob.getAttributeValue(class_5134.field_23717);
    }

    private boolean valid(class_1309 e) {
        return e != mob && mob.method_18395(e) && mob.method_5858(e) <= range() * range()
                && (!checkVisibility || mob.method_6057(e));
    }

    @Override
    public boolean method_6264() {
        if (reciprocalChance > 0 && mob.method_59922().method_43048(reciprocalChance) != 0) return false;
        double r = range();
        class_238 box = new class_238(mob.method_23317() - r, mob.method_23318() - 4, mob.method_23321() - r,
                mob.method_23317() + r, mob.method_23318() + mob.method_17682() + 4, mob.method_23321() + r);
        target = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.method_37908().method_8390(type, box, e -> valid(e) && (predicate == null || predicate.test(e)))) {
            double d = mob.method_5858(e);
            if (d < best) {
                best = d;
                target = e;
            }
        }
        return target != null;
    }

    @Override
    public void method_6269() {
        mob.method_5980(target);
    }

    @Override
    public boolean method_6266() {
        // With checkVisibility set, Minecraft keeps an unseen target for a grace period; here
        // valid drops it on the first tick the mob cannot see it.
        return target != null && mob.method_5968() == target && valid(target);
    }

    @Override
    public void method_6270() {
        if (mob.method_5968() == target) mob.method_5980(null);
        target = null;
    }
}
