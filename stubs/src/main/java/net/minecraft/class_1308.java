// Stand-in for Minecraft's MobEntity (net.minecraft.entity.mob.MobEntity, intermediary class_1308).
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    public final class_1355 field_6201 = new class_1355();
    public final class_1355 field_6185 = new class_1355();
    private final class_1408 navigation = new class_1408(this);
    private final class_1333 lookControl = new class_1333(this);
    private class_1309 target;
    private class_2338 positionTarget = new class_2338(0, 0, 0);
    private float positionTargetRange = -1;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        if (world != null && !world.field_9236) method_5959();
    }

    protected void method_5959() {}

    public static class_5132.class_5133 method_26828() {
        return createLivingAttributes().add(class_5134.field_23717).method_26868(class_5134.field_23717, 16);
    }

    public class_1408 method_5942() { return navigation; }
    public class_1333 method_5988() { return lookControl; }

    public class_1309 method_5968() { return target; }
    public class_1309 getTarget() { return target; }
    public void method_5980(class_1309 target) { this.target = target; }

    public boolean method_5974(double distanceSquared) { return true; }

    public void method_18408(class_2338 pos, int range) {
        positionTarget = pos;
        positionTargetRange = range;
    }

    public class_2338 method_18412() { return positionTarget; }
    public float method_18413() { return positionTargetRange; }

    public boolean method_18411() {
        if (positionTargetRange == -1) return true;
        class_2338 p = method_24515();
        double dx = p.method_10263() - positionTarget.method_10263(), dy = p.method_10264() - positionTarget.method_10264(),
                dz = p.method_10260() - positionTarget.method_10260();
        return dx * dx + dy * dy + dz * dz < positionTargetRange * positionTargetRange;
    }

    /**
     * Full goal selection runs every tick and there are no move or jump controls; Minecraft runs
     * full selection only on alternate ticks and also ticks those controls.
     */
    @Override
    protected void tickAi() {
        field_6185.tick();
        field_6201.tick();
        navigation.tick();
        lookControl.tick();
    }
}
