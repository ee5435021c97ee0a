// Stand-in for Minecraft's Items (net.minecraft.item.Items, intermediary class_1802): a few vanilla items.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 AIR = register("air");
    public static final class_1792 field_8814 = register("fire_charge");
    public static final class_1792 WOODEN_SWORD = register("wooden_sword");
    public static final class_1792 STONE_SWORD = register("stone_sword");
    public static final class_1792 IRON_SWORD = register("iron_sword");
    public static final class_1792 GOLDEN_SWORD = register("golden_sword");
    public static final class_1792 DIAMOND_SWORD = register("diamond_sword");
    public static final class_1792 NETHERITE_SWORD = register("netherite_sword");
    public static final class_1792 IRON_AXE = register("iron_axe");
    public static final class_1792 BOW = register("bow");
    public static final class_1792 SHIELD = register("shield");
    public static final class_1792 ARROW = register("arrow");
    public static final class_1792 SNOWBALL = register("snowball");
    public static final class_1792 BLAZE_ROD = register("blaze_rod");
    public static final class_1792 STICK = register("stick");
    public static final class_1792 TRIDENT = register("trident");

    private class_1802() {}

    /** Loading this class registers the items. */
    static void bootstrap() {}

    private static class_1792 register(String path) {
        // Each item is a plain class_1792 with no settings, so swords, bows and the rest have none
        // of the durability or stack-size data they carry in Minecraft.
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), new class_1792());
    }
}
