// Stand-in for Minecraft's Registries (net.minecraft.registry.Registries, intermediary class_7923).
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = class_2378.create(class_5321.method_29180(class_2960.method_60656("sound_event")));
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>(
            class_5321.method_29180(class_2960.method_60656("entity_type")), class_2960.method_60656("pig"));
    public static final class_7922<class_1792> field_41178 = new class_7922<>(
            class_5321.method_29180(class_2960.method_60656("item")), class_2960.method_60656("air"));
    public static final class_2378<class_2396<?>> field_41180 = class_2378.create(class_5321.method_29180(class_2960.method_60656("particle_type")));

    /**
     * Only these sound events are registered here, while the game's registry holds every vanilla
     * sound event.
     */
    private static final String[] SOUNDS = {
            "entity.player.attack.sweep", "entity.player.attack.strong", "entity.player.attack.crit",
            "entity.player.attack.knockback", "entity.player.levelup", "entity.generic.explode",
            "entity.blaze.shoot", "entity.arrow.shoot", "entity.firework_rocket.launch", "item.trident.throw",
            "item.firecharge.use", "block.anvil.land", "ui.button.click"};

    static {
        for (String s : SOUNDS) {
            class_2960 id = class_2960.method_60656(s);
            class_2378.method_10230(field_41172, id, class_3414.method_47908(id));
        }
        class_1802.bootstrap();
        class_2398.bootstrap();
    }

    private class_7923() {}
}
