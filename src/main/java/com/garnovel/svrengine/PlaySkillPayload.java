/*
 * Server-to-client message saying which skill an entity is playing; SvrEngine.play sends it to the
 * player and to everyone tracking them.
 */
package com.garnovel.svrengine;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Say "this player entity is playing this skill." */
public record PlaySkillPayload(int entityId, class_2960 skill) implements class_8710 {
    public static final class_8710.class_9154<PlaySkillPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("svrengine", "play_skill"));
    /**
     * Writes the entity id first and the skill id second, and reads them back in that order into
     * the constructor.
     */
    public static final class_9139<class_9129, PlaySkillPayload> CODEC =
            class_9139.method_56435(class_9135.field_48550, PlaySkillPayload::entityId, class_2960.field_48267,
                    PlaySkillPayload::skill, PlaySkillPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
