// Stand-in for Minecraft's LookAtEntityGoal (net.minecraft.entity.ai.goal.LookAtEntityGoal, intermediary class_1361).
package net.minecraft;

import java.util.EnumSet;

public class class_1361 extends class_1352 {
    private final class_1308 mob;
    private final Class<? extends class_1309> type;
    private final float range;
    private class_1297 target;
    private int lookTime;

    public class_1361(class_1308 mob, Class<? extends class_1309> type, float range) {
        this.mob = mob;
        this.type = type;
        this.range = range;
        method_6265(EnumSet.of(class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (mob.method_59922().method_43058() >= 0.02) return false;
        target = mob.method_5968();
        if (target == null) {
            // The search box grows by the range on every axis here; Minecraft grows it by only 3
            // blocks vertically.
            class_238 box = mob.getBoundingBox().method_1014(range);
            double best = range * range;
            for (class_1309 e : mob.method_37908().method_8390(type, box, e -> e != mob && e.method_5805())) {
                double d = mob.method_5858(e);
                if (d <= best) {
                    best = d;
                    target = e;
                }
            }
        }
        return target != null;
    }

    @Override
    public boolean method_6266() {
        return target.method_5805() && mob.method_5858(target) <= range * range && lookTime > 0;
    }

    @Override
    public void method_6269() {
        lookTime = 40 + mob.method_59922().method_43048(40);
    }

    @Override
    public void method_6270() {
        target = null;
    }

    @Override
    public void method_6268() {
        mob.method_5988().method_6226(target, 10, 40);
        lookTime--;
    }
}
