/*
 * Runs a data-driven NPC whose stats, size, name, faction, animations and skills come from an
 * NpcDef looked up by the id held in the synced DEF string. On the server, each tick re-applies
 * the definition when its instance changes and keeps the NPC tied to its home through keepHome.
 * The goal selector then chooses between SkillGoal, HomeGoal and WanderGoal, with targets filtered
 * by isEnemy and nearHome. Skills resolve through attack, which either fires an NpcProjectile or
 * calls strike, the same area-damage routine projectiles use on impact. The GeckoLib controller
 * plays the definition's idle or walk loop and accepts one-off triggered animations.
 */
package com.garnovel.svrengine;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** A data-defined NPC that guards its home spot and fights with its definition's skills. */
public final class Npc extends class_1314 implements GeoEntity {
    /**
     * Synced string holding the definition id; method_5693 registers it, and each change is parsed
     * into defId in method_5674.
     */
    private static final class_2940<String> DEF =
            class_2945.method_12791(Npc.class, class_2943.field_13326);
    /**
     * Shared by all NPCs: one looping RawAnimation per animation name, built the first time
     * animate asks for it and reused after that.
     */
    private static final Map<String, RawAnimation> LOOPS = new ConcurrentHashMap<>();
    // Command tag set while the definition's mob_control flag is on.
    private static final String FREE_OF_MOB_CONTROL = "mobcontrol.blacklist";

    /** Client-side lookup of a definition. */
    public static Function<class_2960, NpcDef> clientDefs = id -> null;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set in registerControllers; trigger does nothing while it is still null.
     */
    private AnimationController<Npc> main;
    /**
     * Parsed from the DEF string in method_5674; null until DEF has been read there.
     */
    private class_2960 defId;
    /**
     * The definition instance last pushed into attributes by applyDef. It is compared by identity,
     * so a re-parsed definition counts as a change. It is reset to null when DEF changes, which
     * forces a re-apply.
     */
    private NpcDef applied;
    /**
     * Definition whose size was last applied; a different instance makes method_5773 call
     * method_18382 so method_55694 is asked again.
     */
    private NpcDef dimensionsFrom;
    /**
     * Taken from the current block position on the first keepHome that has a definition, or
     * restored from NBT.
     */
    private class_2338 home;
    /**
     * Set when the NPC strays past the leash while it has a target; while set, keepHome clears the
     * target every tick.
     */
    private boolean returning;
    /** Definition used instead of the stored one, for previews. */
    public NpcDef preview;
    public final Map<String, Animation> previewAnimations = new HashMap<>();

    public Npc(class_1299<? extends Npc> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Speed 0.25 and follow range 24 equal the parse defaults for speed and follow_range, and
     * applyDef overwrites both attributes per definition.
     */
    public static class_5132.class_5133 attributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23717, 24.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(DEF, "");
    }

    @Override
    public void method_5674(class_2940<?> data) {
        super.method_5674(data);
        // Only a change to DEF re-parses defId; clearing applied makes the next applyDef push the
        // new definition's values even if it is the same kind of NPC.
        if (DEF.equals(data)) {
            defId = class_2960.method_12829(field_6011.method_12789(DEF));
            applied = null;
        }
    }

    public class_2960 defId() {
        return defId;
    }

    /**
     * A preview wins, then the stored id is looked up through clientDefs on the client side and
     * NpcDef.get on the server. The result is null when no id is set or the lookup has no entry.
     */
    public NpcDef def() {
        if (preview != null) return preview;
        if (defId == null) return null;
        return method_37908().field_9236
                ? clientDefs.apply(defId) : NpcDef.get(defId);
    }

    /**
     * Applies at once rather than waiting for the next tick; applyDef sees the new definition only
     * once defId has been refreshed from DEF through method_5674.
     */
    public void setDef(class_2960 id) {
        field_6011.method_12778(DEF, id.toString());
        applyDef();
    }

    /** Pushes definition values into the live NPC, on change only. */
    private void applyDef() {
        NpcDef d = def();
        if (d == null || d == applied) return;
        applied = d;
        // Sampled before the maximum changes, so an NPC at full health stays full when the health
        // attribute is raised.
        boolean full = method_6032() >= method_6063();
        base(class_5134.field_23716, d.health());
        base(class_5134.field_23724, d.armor());
        base(class_5134.field_23719, d.speed());
        base(class_5134.field_23717, d.followRange());
        base(class_5134.field_47760, d.scale());
        // Keeps a full NPC full and clamps health to a lowered maximum.
        if (full || method_6032() > method_6063()) method_6033(method_6063());
        method_5665(class_2561.method_43470(d.name()));
        // The tag is added when mob_control is on and removed when it is off, so a changed
        // definition updates an NPC that already exists.
        if (d.mobControl()) method_5780(FREE_OF_MOB_CONTROL);
        else method_5738(FREE_OF_MOB_CONTROL);
    }

    /**
     * Sets an attribute's base value and skips attributes that method_5996 does not return.
     */
    private void base(class_6880<class_1320> attribute, double value) {
        class_1324 instance = method_5996(attribute);
        if (instance != null) instance.method_6192(value);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Definition and home upkeep run on the server only; the size check below runs on both
        // sides so the client's box follows the definition too.
        if (!method_37908().field_9236) {
            applyDef();
            keepHome();
        }
        NpcDef d = def();
        // A new definition instance, including the first one or a change back to null, recomputes
        // the size once.
        if (d != dimensionsFrom) {
            dimensionsFrom = d;
            method_18382();
        }
    }

    /** Restricts the NPC to its home spot and drops the target once it strays past the leash. */
    private void keepHome() {
        NpcDef d = def();
        if (d == null) return;
        // Home is fixed only once; NBT loading sets it earlier when the save holds one.
        if (home == null) home = method_24515();
        // The wander radius is rounded up, with a floor of 2: wander 0 gives 2, and wander 3.2
        // gives 4.
        int range = Math.max(2, (int) Math.ceil(d.wander()));
        // The restriction is set again only when home or the radius differs from what is already
        // set, not on every tick.
        if (!home.equals(method_18412()) || method_18413() != range) {
            method_18408(home, range);
        }
        // A leash of 0 turns this off; otherwise having a target while farther than leash from
        // home starts the return.
        if (d.leash() > 0 && method_5968() != null
                && !home.method_19769(method_19538(), d.leash())) {
            returning = true;
        }
        // The return ends once method_18411() is true, the same check HomeGoal uses to decide the
        // NPC is back in range.
        if (returning && method_18411()) returning = false;
        // Clearing the target each tick ends SkillGoal, and lets HomeGoal, which needs no target,
        // walk the NPC back.
        if (returning && method_5968() != null) method_5980(null);
    }

    @Override
    protected class_4048 method_55694(class_4050 pose) {
        NpcDef d = def();
        // Without a definition the type's normal size is used; with one, the definition's width
        // and height apply to every pose.
        return d == null ? super.method_55694(pose)
                : class_4048.method_18384(d.width(), d.height());
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Only the raw DEF string and home, as three ints, are saved; the definition itself is
        // looked up again after loading.
        nbt.method_10582("Npc", field_6011.method_12789(DEF));
        if (home != null) nbt.method_10539("Home", new int[]{
                home.method_10263(), home.method_10264(), home.method_10260()});
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        field_6011.method_12778(DEF, nbt.method_10558("Npc"));
        int[] h = nbt.method_10561("Home");
        // Any array whose length is not 3 leaves home unchanged, so the first keepHome picks the
        // current position instead.
        if (h.length == 3) home = new class_2338(h[0], h[1], h[2]);
    }

    // Never despawns.
    @Override
    public boolean method_5974(double distanceSquared) {
        return false;
    }

    @Override
    protected void method_5959() {
        // Lower numbers take precedence. SkillGoal's flags cover HomeGoal's and WanderGoal's, so a
        // live target pre-empts walking home or wandering.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(1, new SkillGoal());
        field_6201.method_6277(3, new HomeGoal());
        field_6201.method_6277(5, new WanderGoal());
        field_6201.method_6277(6, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(7, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this));
        // Candidates must be faction enemies standing within the leash of home, the same radius
        // keepHome uses to give up a chase.
        field_6185.method_6277(2, new class_1400<>(this, class_1309.class, 10, true, false,
                entity -> isEnemy(entity) && nearHome(entity)));
    }

    private boolean nearHome(class_1309 entity) {
        NpcDef d = def();
        // Any missing piece (no definition, a leash of 0, or no home yet) lets every entity
        // through.
        return d == null || d.leash() <= 0 || home == null
                || home.method_19769(entity.method_19538(), d.leash());
    }

    private boolean isEnemy(class_1309 entity) {
        NpcDef d = def();
        if (d == null) return false;
        // Another Npc's faction comes from its own definition; non-NPC entities match neither
        // faction name, so only the instanceof rules apply to them.
        NpcDef other = entity instanceof Npc n ? n.def() : null;
        String theirs = other == null ? "" : other.faction();
        // The relation is one-way per faction, and an Npc never passes the monster test. Two
        // guards or two hostiles therefore never pick each other, and neutral has no enemies.
        return switch (d.faction()) {
            // Guards fight monsters and hostile NPCs.
            case "guard" -> entity instanceof class_1569 && !(entity instanceof Npc)
                    || theirs.equals("hostile");
            case "hostile" -> entity instanceof class_1657
                    || theirs.equals("guard");
            default -> false;
        };
    }

    /** Whether an attack may hit the entity: a living other entity that is the target or a targetable enemy. */
    public boolean isFoe(class_1309 entity) {
        // Used by strike and by projectiles. The current target always qualifies even when it is
        // not a faction enemy; other entities must be enemies that also pass method_18395.
        return entity != this && entity.method_5805()
                && (entity == method_5968() || isEnemy(entity) && method_18395(entity));
    }

    /**
     * Runs once, on the skill's hit tick. Projectile skills only fire at a living target and never
     * strike directly.
     */
    private void attack(NpcDef.Attack atk, class_1309 target) {
        if (atk.projectile() != null) {
            if (target != null && target.method_5805()) shoot(atk, target);
            return;
        }
        // Reach adds one to the range and compares squared distances; range 3 allows a squared
        // distance up to 16, and method_6057 must also pass.
        boolean reaches = target != null && target.method_5805()
                && method_5858(target) <= (atk.range() + 1) * (atk.range() + 1)
                && method_6057(target);
        class_1282 source = method_48923().method_48812(this);
        // Area skills land even without reach: the target is the direct victim only when in reach,
        // and foes around the hit point are still struck.
        if (atk.area() > 0) {
            strike(source, atk.damage(), atk.area(), hitPoint(target, atk.range()),
                    reaches ? target : null);
        } else if (reaches && atk.damage() > 0) {
            target.method_5643(source, atk.damage());
        }
    }

    /**
     * Where an area hit is centered: toward the target, at most the
     * skill's range away, or along the look direction at full range when
     * there is no target. The offset is horizontal, from the NPC's own
     * position.
     */
    private class_243 hitPoint(class_1309 target, float range) {
        // Only the horizontal offset is used. With range 3, a target 2 away centers the hit on the
        // target, while a target 10 away centers it 3 out along the same line.
        class_243 toward = target == null ? method_5720()
                : target.method_19538().method_1020(method_19538());
        class_243 flat = new class_243(toward.field_1352, 0, toward.field_1350);
        double reach = target == null
                ? range : Math.min(range, flat.method_1033());
        // A near-zero horizontal offset, such as a target straight above or below, centers the hit
        // on the NPC rather than normalizing a zero vector.
        return flat.method_1027() < 1e-6
                ? method_19538() : method_19538().method_1019(flat.method_1029().method_1021(reach));
    }

    /** Hits every foe within the radius of the point, the target included. */
    void strike(class_1282 source, float damage, float area,
                class_243 center, class_1309 direct) {
        // NPC melee and NpcProjectile impacts both end here, so damage and foe rules are shared.
        if (damage <= 0) return;
        // The direct victim is hit even outside the radius, and the sweep below excludes it so it
        // is never damaged twice.
        if (direct != null && isFoe(direct)) direct.method_5643(source, damage);
        if (area <= 0) return;
        // The box query, 2 × area on a side, is a coarse filter; the squared-distance check trims
        // it to a sphere. With area 2, entities within squared distance 4 of center are hit.
        for (class_1309 e : method_37908().method_8390(class_1309.class,
                new class_238(center, center).method_1014(area), e -> e != direct && isFoe(e))) {
            if (e.method_5707(center) <= area * area) e.method_5643(source, damage);
        }
    }

    private void shoot(NpcDef.Attack atk, class_1309 target) {
        // An unknown projectile item falls back to the default look.
        class_1799 look = new class_1799(class_7923.field_41178.method_10223(atk.projectile()));
        NpcProjectile projectile = new NpcProjectile(method_37908(), this,
                look.method_7960() ? new class_1799(class_1802.field_8814) : look,
                atk.damage(), atk.area(), atk.projectileGravity());
        // Aims from the projectile's own spawn point to the target at method_23323(0.5), so the
        // solution in aim uses the real launch offset.
        class_243 way = atk.aim(target.method_23317() - projectile.method_23317(),
                target.method_23323(0.5) - projectile.method_23318(),
                target.method_23321() - projectile.method_23321());
        // Launch speed is projectileSpeed, the same speed aim assumed when it solved the angle.
        projectile.method_7485(way.field_1352, way.field_1351, way.field_1350,
                atk.projectileSpeed(), 0);
        method_37908().method_8649(projectile);
    }

    /** Walks back home while outside the home range and without a target. */
    private final class HomeGoal extends class_1352 {
        /**
         * Goal ticks left until the path is recomputed; method_6269 zeroes it so the first tick
         * paths at once.
         */
        private int repath;

        HomeGoal() {
            // Shares its flag with WanderGoal, so the two never run together.
            method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            // Runs only with a home, no target and method_18411() false; method_6266 re-checks the
            // same condition every tick.
            return home != null && method_5968() == null && !method_18411();
        }

        @Override
        public boolean method_6266() {
            return method_6264();
        }

        @Override
        public void method_6269() {
            repath = 0;
        }

        @Override
        public void method_6268() {
            // Paths to the center of the home block again when navigation is idle, and otherwise
            // every 20 goal ticks.
            if (method_5942().method_6357() || --repath <= 0) {
                repath = 20;
                method_5942().method_6337(home.method_10263() + 0.5,
                        home.method_10264(), home.method_10260() + 0.5, 1.0);
            }
        }

        @Override
        public void method_6270() {
            // Stops navigation so the NPC does not keep walking home after a target appears.
            method_5942().method_6340();
        }
    }

    /**
     * Now and then walks to a random point within the wander radius of home, and only while there
     * is no target.
     */
    private final class WanderGoal extends class_1352 {
        WanderGoal() {
            method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            NpcDef d = def();
            // Only one check in 40 passes the random gate. The method also starts the path itself
            // and fails when no path can be made.
            if (d == null || d.wander() <= 0 || home == null
                    || method_5968() != null
                    || method_59922().method_43048(40) != 0) return false;
            // Uniform over the circle, not clumped toward home.
            double angle = method_59922().method_43058() * Math.PI * 2;
            // Because of the square root, half of the picked points lie beyond about 0.71 of the
            // radius.
            double r = Math.sqrt(method_59922().method_43058()) * d.wander();
            return method_5942().method_6337(home.method_10263() + 0.5 + Math.cos(angle) * r,
                    home.method_10264(), home.method_10260() + 0.5 + Math.sin(angle) * r, 0.6);
        }

        @Override
        public boolean method_6266() {
            // Continues until the path finishes or a target appears.
            return method_5968() == null && !method_5942().method_6357();
        }

        @Override
        public void method_6270() {
            method_5942().method_6340();
        }
    }

    /**
     * Chases the target and uses the first ready skill in reach, in list
     * order; a started skill runs to its end.
     */
    private final class SkillGoal extends class_1352 {
        /**
         * The definition that ready was sized for; a new instance resets every cooldown.
         */
        private NpcDef def;
        /**
         * World time at which each skill is ready again, indexed like d.skills(); the zeros of a
         * fresh array mean ready at once.
         */
        private long[] ready = new long[0];
        /**
         * The skill being performed; while it is set the goal keeps running even without a target.
         */
        private NpcDef.Attack active;
        /**
         * Counts goal ticks since active started. With hit 10 and time 20, damage comes on the
         * eleventh tick after the start and the skill ends on the twenty-first.
         */
        private int timer;
        private int repath;

        SkillGoal() {
            // Holds both flags, which blocks HomeGoal and WanderGoal during a fight or a skill.
            method_6265(EnumSet.of(class_1352.class_4134.field_18405,
                    class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 target = method_5968();
            return target != null && target.method_5805();
        }

        @Override
        public boolean method_6266() {
            return active != null || method_6264();
        }

        @Override
        public boolean method_38846() {
            return true;
        }

        @Override
        public void method_6270() {
            // Stopping mid-skill drops the skill without its hit, while its cooldown, stamped at
            // start, still applies.
            active = null;
            method_5942().method_6340();
        }

        @Override
        public void method_6268() {
            class_1309 target = method_5968();
            if (target != null) method_5988().method_6226(target, 30, 30);
            if (active != null) {
                // The hit lands once, against whatever the target is at that moment; attack copes
                // with a null or dead target.
                if (timer == active.hit()) attack(active, target);
                if (++timer > active.time()) {
                    active = null;
                    // Zeroing repath makes the chase re-path on the very next tick.
                    repath = 0;
                }
                return;
            }
            NpcDef d = def();
            if (d == null || target == null) return;
            // Rebuilt when the definition changes, so the indices match the new skill list.
            if (d != def) {
                def = d;
                ready = new long[d.skills().size()];
            }
            long now = method_37908().method_8510();
            double distance = method_5858(target);
            boolean sees = method_6057(target);
            // The first usable skill in list order wins. The cooldown is stamped when the skill
            // starts, not when it hits.
            for (int i = 0; i < d.skills().size(); i++) {
                NpcDef.Attack skill = d.skills().get(i);
                // Needs sight, an expired cooldown and a distance within range, compared squared;
                // the +1 used in attack is not added here.
                if (sees && ready[i] <= now && distance <= square(skill.range())) {
                    // Stop and start the skill.
                    method_5942().method_6340();
                    active = skill;
                    timer = 0;
                    ready[i] = now + skill.cooldown();
                    SvrEngine.playNpcSkill(Npc.this, i);
                    return;
                }
            }
            // Stops within 80% of the shortest skill range while the target
            // is visible; otherwise keeps pathing toward it.
            double reach = d.skills().stream()
                    .mapToDouble(NpcDef.Attack::range).min().orElse(2) * 0.8;
            if (!(sees && distance <= square(reach))) {
                // Re-paths when navigation is idle or every 10 goal ticks, so a moving target is
                // followed without pathing every tick.
                if (method_5942().method_6357() || --repath <= 0) {
                    repath = 10;
                    method_5942().method_6335(target, 1.0);
                }
            } else {
                method_5942().method_6340();
            }
        }

        private static double square(double v) {
            return v * v;
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Stores the controller for trigger; GeckoLib takes the 3 as the transition length between
        // animations.
        controllers.add(main = new AnimationController<>(this, "main", 3, this::animate));
    }

    private PlayState animate(AnimationState<Npc> state) {
        NpcDef d = def();
        // The walk loop is used only while moving and only if the definition has one; otherwise
        // idle, and with neither, or no definition, the controller stops.
        String loop = d == null ? null
                : state.isMoving() && d.walk() != null ? d.walk() : d.idle();
        if (loop == null) return PlayState.STOP;
        return state.setAndContinue(LOOPS.computeIfAbsent(loop,
                name -> RawAnimation.begin().thenLoop(name)));
    }

    /** Plays a definition animation once. */
    public void playAnimation(String name) {
        trigger(name, RawAnimation.begin().thenPlay(name));
    }

    /** Plays a definition animation on loop. */
    public void holdAnimation(String name) {
        trigger(name, RawAnimation.begin().thenLoop(name));
    }

    /**
     * Stops and resets the controller before registering the animation as triggerable under its
     * own name and firing it, so each trigger interrupts whatever was playing.
     */
    private void trigger(String name, RawAnimation animation) {
        if (main == null) return;
        main.stop();
        main.forceAnimationReset();
        main.triggerableAnim(name, animation);
        main.tryTriggerAnimation(name);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
