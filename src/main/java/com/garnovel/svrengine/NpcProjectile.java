/*
 * Carries an NPC attack's damage, area and gravity from Npc.shoot to the point of impact. There it
 * hands them to the owner's strike, so projectile and melee hits share one damage path. Collision
 * is limited to the owning NPC's foes, the shot is removed once past LIFE, and the three values
 * are kept in NBT.
 */
package com.garnovel.svrengine;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_3857;
import net.minecraft.class_3966;

/** A thrown projectile carrying an NPC attack's damage and area. */
public final class NpcProjectile extends class_3857 {
    /**
     * Compared with field_6012 on the server; past it the shot is removed even without a hit.
     */
    private static final int LIFE = 100;

    private float damage;
    private float area;
    private float gravity;

    /**
     * Used when the entity type creates the projectile; damage, area and gravity stay 0 until NBT
     * loads them.
     */
    public NpcProjectile(class_1299<? extends NpcProjectile> type, class_1937 world) {
        super(type, world);
    }

    NpcProjectile(class_1937 world, Npc owner, class_1799 look,
                  float damage, float area, float gravity) {
        super(SvrEngine.PROJECTILE, owner, world);
        method_16940(look);
        this.damage = damage;
        this.area = area;
        this.gravity = gravity;
    }

    @Override
    protected class_1792 method_16942() {
        return class_1802.field_8814;
    }

    // Gravity comes from the attack definition.
    @Override
    protected double method_7490() {
        return gravity;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_37908().field_9236 && field_6012 > LIFE) method_31472();
    }

    // A shot from an NPC only hits that NPC's foes.
    @Override
    protected boolean method_26958(class_1297 entity) {
        // Projectiles whose owner is not an Npc keep the default rule; an NPC's shot passes
        // through non-living entities and anything that is not its foe.
        return super.method_26958(entity) && (!(method_24921() instanceof Npc npc)
                || entity instanceof class_1309 living && npc.isFoe(living));
    }

    @Override
    protected void method_7488(class_239 hit) {
        super.method_7488(hit);
        if (method_37908().field_9236) return;
        if (method_24921() instanceof Npc npc) {
            // Only an entity hit yields a direct victim; a block hit just uses the impact point as
            // the area center.
            class_1309 struck = hit instanceof class_3966 e
                    && e.method_17782() instanceof class_1309 l ? l : null;
            // With area 0 only the direct victim is damaged, and strike does nothing at all when
            // damage is 0 or less.
            npc.strike(method_48923().method_48800(this, npc),
                    damage, area, hit.method_17784(), struck);
        }
        // Sends status 3 to clients before removing the shot, on every impact, even when the owner
        // is not an Npc.
        method_37908().method_8421(this, (byte) 3);
        method_31472();
    }

    // Status 3 spawns item particles where the projectile hit.
    @Override
    public void method_5711(byte status) {
        if (status != 3) {
            super.method_5711(status);
            return;
        }
        for (int i = 0; i < 8; i++) {
            method_37908().method_8406(new class_2392(class_2398.field_11218, method_7495()),
                    method_23317(), method_23318(), method_23321(), 0, 0, 0);
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10548("Damage", damage);
        nbt.method_10548("Area", area);
        nbt.method_10548("Gravity", gravity);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        damage = nbt.method_10583("Damage");
        area = nbt.method_10583("Area");
        gravity = nbt.method_10583("Gravity");
    }
}
