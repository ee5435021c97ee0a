// Stand-in for Minecraft's DamageSources (net.minecraft.entity.damage.DamageSources, intermediary class_8109).
package net.minecraft;

public class class_8109 {
    public class_1282 method_48812(class_1309 attacker) {
        return new class_1282("mob", attacker, attacker);
    }

    public class_1282 method_48800(class_1297 projectile, class_1309 attacker) {
        return new class_1282("mobProjectile", projectile, attacker);
    }

}
