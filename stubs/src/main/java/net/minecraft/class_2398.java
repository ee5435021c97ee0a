// Stand-in for Minecraft's ParticleTypes (net.minecraft.particle.ParticleTypes, intermediary class_2398): a few vanilla particles.
package net.minecraft;

public final class class_2398 {
    public static final class_2396<class_2392> field_11218 = register("item", new class_2396<>());
    public static final class_2400 CRIT = simple("crit");
    public static final class_2400 ENCHANTED_HIT = simple("enchanted_hit");
    public static final class_2400 SWEEP_ATTACK = simple("sweep_attack");
    public static final class_2400 FLAME = simple("flame");
    public static final class_2400 SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final class_2400 SMOKE = simple("smoke");
    public static final class_2400 CLOUD = simple("cloud");
    public static final class_2400 POOF = simple("poof");
    public static final class_2400 EXPLOSION = simple("explosion");
    public static final class_2400 HEART = simple("heart");
    public static final class_2400 END_ROD = simple("end_rod");
    public static final class_2400 WITCH = simple("witch");
    public static final class_2400 ELECTRIC_SPARK = simple("electric_spark");

    private class_2398() {}

    /** Loading this class registers the particle types. */
    static void bootstrap() {}

    private static class_2400 simple(String path) {
        return register(path, new class_2400());
    }

    private static <T extends class_2396<?>> T register(String path, T type) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60656(path), type);
    }
}
