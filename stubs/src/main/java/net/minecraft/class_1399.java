// Stand-in for Minecraft's RevengeGoal (net.minecraft.entity.ai.goal.RevengeGoal, intermediary class_1399).
// Targets the last attacker once per new attack.
package net.minecraft;

import java.util.EnumSet;

public class class_1399 extends class_1352 {
    private final class_1314 mob;
    private final Class<?>[] noRevengeTypes;
    private int lastSeenAttack;
    private class_1309 target;

    public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
        this.mob = mob;
        this.noRevengeTypes = noRevengeTypes;
        method_6265(EnumSet.of(class_4134.TARGET));
    }

    @Override
    public boolean method_6264() {
        class_1309 attacker = mob.getAttacker();
        // Unlike Minecraft, this stub never checks the universal-anger game rule, so that rule
        // never excludes a player attacker here.
        if (attacker == null || mob.getLastAttackedTime() == lastSeenAttack || !mob.method_18395(attacker)) return false;
        for (Class<?> c : noRevengeTypes) if (c.isInstance(attacker)) return false;
        return true;
    }

    @Override
    public void method_6269() {
        target = mob.getAttacker();
        lastSeenAttack = mob.getLastAttackedTime();
        mob.method_5980(target);
    }

    @Override
    public boolean method_6266() {
        double range = mob.getAttributeValue(class_5134.field_23717);
        return target != null && mob.method_5968() == target && mob.method_18395(target)
                && mob.method_5858(target) <= range * range;
    }

    @Override
    public void method_6270() {
        if (mob.method_5968() == target) mob.method_5980(null);
        target = null;
    }
}
