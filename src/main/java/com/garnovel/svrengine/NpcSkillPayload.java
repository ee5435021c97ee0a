/*
 * Server-to-client message naming an entity by its network id and one of its skills by index;
 * SvrEngine.playNpcSkill sends it to each player tracking that NPC.
 */
package com.garnovel.svrengine;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Play a skill on a tracked NPC, picked by its index. */
public record NpcSkillPayload(int entityId, int index) implements class_8710 {
    public static final class_8710.class_9154<NpcSkillPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("svrengine", "npc_skill"));
    /**
     * Pairs an encoder with each getter, entityId then index, and rebuilds the record through the
     * constructor.
     */
    public static final class_9139<class_9129, NpcSkillPayload> CODEC =
            class_9139.method_56435(class_9135.field_48550, NpcSkillPayload::entityId, class_9135.field_48550,
                    NpcSkillPayload::index, NpcSkillPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
