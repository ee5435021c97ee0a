// Stand-in for Minecraft's LivingEntity (net.minecraft.entity.LivingEntity, intermediary class_1309).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    /** How far canSee reaches (there are no blocks to hide behind). */
    public static final double SIGHT = 128;

    public float field_6241, field_6259, field_6283;
    private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();
    private float health;
    private class_1309 attacker;
    private int lastAttackedTime;
    private int hurtCooldown;
    private float lastDamage;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 defaults = class_5132.get(type);
        // A type with no registered defaults falls back to plain living attributes here; in
        // Minecraft such a living entity type fails to construct.
        if (defaults == null) defaults = createLivingAttributes().build();
        defaults.values.forEach((a, v) -> attributes.put(a, new class_1324(a, v)));
        health = method_6063();
    }

    public static class_5132.class_5133 createLivingAttributes() {
        return class_5132.builder().add(class_5134.field_23716).add(class_5134.field_23719)
                .add(class_5134.field_23724).add(class_5134.field_47760);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {}

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("Health", health);
        for (class_1324 a : attributes.values()) nbt.putDouble("Attr." + a.getAttribute().value().name, a.getBaseValue());
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        for (class_1324 a : attributes.values()) {
            String key = "Attr." + a.getAttribute().value().name;
            if (nbt.contains(key)) a.method_6192(nbt.getDouble(key));
        }
        if (nbt.contains("Health")) method_6033(nbt.method_10583("Health"));
    }

    // --- attributes ---
    public class_1324 method_5996(class_6880<class_1320> attribute) { return attributes.get(attribute); }
    public double getAttributeValue(class_6880<class_1320> attribute) {
        class_1324 a = attributes.get(attribute);
        // A missing attribute gives its default value here, where Minecraft throws an exception.
        return a != null ? a.getValue() : attribute.value().defaultValue;
    }

    public float method_6032() { return health; }
    public float method_6063() { return (float) getAttributeValue(class_5134.field_23716); }
    public void method_6033(float health) { this.health = Math.max(0, Math.min(method_6063(), health)); }
    public float method_55693() { return (float) getAttributeValue(class_5134.field_47760); }

    // --- dimensions ---
    protected class_4048 method_55694(class_4050 pose) { return getType().dimensions; }
    @Override
    protected class_4048 computeDimensions() { return method_55694(class_4050.STANDING).scaled(method_55693()); }

    // --- rotation ---
    @Override public float method_43078() { return field_6283; }
    @Override public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }
    @Override public float getHeadYaw() { return field_6241; }
    @Override public void method_5847(float headYaw) { field_6241 = headYaw; }

    @Override
    public double getEyeY() { return method_23318() + method_17682() * 0.85; }

    // --- combat ---
    @Override
    public boolean method_5805() { return !method_31481() && health > 0; }

    public boolean method_6057(class_1297 other) {
        return other.method_37908() == method_37908() && method_5858(other) <= SIGHT * SIGHT;
    }

    public boolean method_18395(class_1309 target) {
        return target != null && target != this && target.method_5805();
    }

    public class_1309 getAttacker() { return attacker; }
    public int getLastAttackedTime() { return lastAttackedTime; }

    public void setAttacker(class_1309 attacker) {
        this.attacker = attacker;
        lastAttackedTime = field_6012;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().field_9236 || !method_5805() || amount <= 0) return false;
        // Half a second of hurt cooldown: only a harder hit lands, and only by the difference.
        float dealt = amount;
        if (hurtCooldown > 0) {
            if (amount <= lastDamage) return false;
            dealt = amount - lastDamage;
        } else {
            hurtCooldown = 10;
        }
        lastDamage = amount;
        double armor = getAttributeValue(class_5134.field_23724);
        // This matches Minecraft's armor formula with armor toughness taken as zero; toughness,
        // enchantments, effects and knockback are not applied in this stub.
        dealt *= (float) (1 - Math.min(20, Math.max(armor / 5, armor - dealt / 2)) / 25);
        if (source.getAttacker() instanceof class_1309 living && living != this) setAttacker(living);
        health = Math.max(0, health - dealt);
        if (health <= 0) onDeath(source);
        return true;
    }

    /** Health reached 0: the entity is removed. */
    protected void onDeath(class_1282 source) {
        // Removal is immediate here; Minecraft keeps a dead living entity for a death animation of
        // about twenty ticks before removing it.
        method_31472();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        field_6259 = field_6241;
        if (hurtCooldown > 0) hurtCooldown--;
        if (!method_37908().field_9236 && !method_31481()) tickAi();
    }

    /** Server-side AI; MobEntity runs its goals here. */
    protected void tickAi() {}

    @Override
    public void syncTo(class_1297 copy) {
        super.syncTo(copy);
        if (copy instanceof class_1309 c) {
            attributes.forEach((a, i) -> {
                class_1324 ci = c.attributes.get(a);
                if (ci != null) ci.method_6192(i.getBaseValue());
            });
            c.health = health;
            c.field_6259 = c.field_6241;
            c.field_6241 = field_6241;
            c.field_6283 = field_6283;
        }
    }
}
