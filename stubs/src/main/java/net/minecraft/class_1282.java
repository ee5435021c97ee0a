// Stand-in for Minecraft's DamageSource (net.minecraft.entity.damage.DamageSource, intermediary class_1282).
package net.minecraft;

public class class_1282 {
    public final String type;
    private final class_1297 source, attacker;

    public class_1282(String type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
    }

    /** The entity that dealt the damage directly (a projectile, or the attacker). */
    public class_1297 getSource() { return source; }
    /** The entity responsible (the shooter for projectiles). */
    public class_1297 getAttacker() { return attacker; }

    @Override
    public String toString() {
        return type + (attacker == null ? "" : " by " + attacker);
    }
}
