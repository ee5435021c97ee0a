/*
 * Mod entry point. onInitialize registers the NPC attributes, every network message type, data
 * loading on server start, a sync on join, the editor receivers, the svrengine command, and the
 * Spell Engine link when that mod is present. The static server field is set on start and cleared
 * on stop, and syncAll uses it to push every data store to all online players after reloads and
 * edits. Editor messages go through edit, which checks EDIT_PERMISSION, runs the change and
 * answers with a Result. play and playNpcSkill send skill playback to the clients that can see the
 * entity.
 */
package com.garnovel.svrengine;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SvrEngine implements ModInitializer {
    public static final String MOD_ID = "svrengine";
    public static final Logger LOGGER = LoggerFactory.getLogger("SVR Engine");

    /** The permission level needed to author skills. */
    public static final int EDIT_PERMISSION = 2;

    /**
     * Registered while SvrEngine is being initialised, so the type exists before onInitialize uses
     * NPC; Npc::new creates the instances.
     */
    public static final class_1299<Npc> NPC = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655(MOD_ID, "npc"),
            class_1299.class_1300.method_5903(Npc::new, class_1311.field_17715).method_17687(0.6f, 1.95f)
                    .method_27299(10).method_5905("npc"));

    /**
     * Registered the same way under svrengine:projectile, with NpcProjectile::new creating the
     * instances.
     */
    public static final class_1299<NpcProjectile> PROJECTILE = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655(MOD_ID, "projectile"),
            class_1299.class_1300.method_5903(NpcProjectile::new, class_1311.field_17715).method_17687(0.25f, 0.25f)
                    .method_27299(4).method_27300(10).method_5905("projectile"));

    /**
     * Set between SERVER_STARTING and SERVER_STOPPED and null otherwise, in which case syncAll
     * does nothing.
     */
    private static MinecraftServer server;

    @Override
    public void onInitialize() {
        // Default attributes must be registered for NPC before any Npc is created.
        FabricDefaultAttributeRegistry.register(NPC, Npc.attributes());

        // Each type is registered for one direction, six server-to-client and four
        // client-to-server; the sends and receivers in this class need these registrations.
        PayloadTypeRegistry.playS2C().register(PlaySkillPayload.ID, PlaySkillPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(NpcSkillPayload.ID, NpcSkillPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(EditPayloads.Entry.ID, EditPayloads.Entry.CODEC);
        PayloadTypeRegistry.playS2C().register(EditPayloads.Sync.ID, EditPayloads.Sync.CODEC);
        PayloadTypeRegistry.playS2C().register(EditPayloads.Result.ID, EditPayloads.Result.CODEC);
        PayloadTypeRegistry.playS2C().register(EditPayloads.Links.ID, EditPayloads.Links.CODEC);
        PayloadTypeRegistry.playC2S().register(EditPayloads.Save.ID, EditPayloads.Save.CODEC);
        PayloadTypeRegistry.playC2S().register(EditPayloads.Delete.ID, EditPayloads.Delete.CODEC);
        PayloadTypeRegistry.playC2S().register(EditPayloads.RequestLinks.ID, EditPayloads.RequestLinks.CODEC);
        PayloadTypeRegistry.playC2S().register(EditPayloads.SaveLinks.ID, EditPayloads.SaveLinks.CODEC);

        // Load the data with the server and send it to each player on join.
        ServerLifecycleEvents.SERVER_STARTING.register(s -> {
            // The server is stored first so syncAll can reach the players; the stores then load in
            // this order: skills, animations, NPCs, models, combat links.
            server = s;
            DataStore.SKILLS.load();
            DataStore.ANIMATIONS.load();
            DataStore.NPCS.load();
            DataStore.MODELS.load();
            CombatLinks.load();
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> server = null);
        // Every player gets the data on join, whether or not they can edit; sendData returns
        // early when the client cannot receive it.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, s) -> sendData(handler.field_14140));

        ServerPlayNetworking.registerGlobalReceiver(EditPayloads.Save.ID, (payload, context) ->
                edit(context.player(), () -> {
                    // DataStore.of picks the store for the kind number; if save throws, edit
                    // reports the refusal and syncAll is skipped.
                    DataStore.of(payload.kind()).save(payload.id(), payload.json());
                    syncAll();
                    return class_2561.method_43469("svrengine.editor.saved", payload.id().toString());
                }));
        ServerPlayNetworking.registerGlobalReceiver(EditPayloads.Delete.ID, (payload, context) ->
                edit(context.player(), () -> {
                    // The boolean from delete picks the message: true sends the restored text,
                    // false the deleted text.
                    boolean shipped = DataStore.of(payload.kind()).delete(payload.id());
                    syncAll();
                    return class_2561.method_43469(shipped ? "svrengine.editor.restored" : "svrengine.editor.deleted",
                            payload.id().toString());
                }));
        ServerPlayNetworking.registerGlobalReceiver(EditPayloads.RequestLinks.ID, (payload, context) -> {
            // This is a read, so it does not go through edit; without permission the request is
            // ignored and no Result is sent.
            if (context.player().method_5687(EDIT_PERMISSION)) {
                context.responseSender().sendPacket(new EditPayloads.Links(CombatLinks.json()));
            }
        });
        // Unlike Save and Delete, this change does not call syncAll; only the author hears back,
        // through the Result.
        ServerPlayNetworking.registerGlobalReceiver(EditPayloads.SaveLinks.ID, (payload, context) ->
                edit(context.player(), () -> {
                    CombatLinks.save(payload.json());
                    return class_2561.method_43471("svrengine.editor.links_saved");
                }));

        // Operator-only: reload the data, play a skill on players, spawn an NPC.
        CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) ->
                dispatcher.register(class_2170.method_9247("svrengine")
                        .requires(source -> source.method_9259(EDIT_PERMISSION))
                        .then(class_2170.method_9247("reload").executes(context -> {
                            // Each load returns a text summary; the five are joined with "; " and
                            // sent back as command feedback.
                            String summary = DataStore.SKILLS.load() + "; " + DataStore.ANIMATIONS.load()
                                    + "; " + DataStore.NPCS.load() + "; " + DataStore.MODELS.load()
                                    + "; " + CombatLinks.load();
                            // A reload changes data on the server only, so syncAll pushes it to
                            // every online player.
                            syncAll();
                            context.getSource().method_9226(() -> class_2561.method_43470(summary), true);
                            return 1;
                        }))
                        .then(class_2170.method_9247("play")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .then(class_2170.method_9244("skill", class_2232.method_9441()).executes(context -> {
                                            class_2960 skill = class_2232.method_9443(context, "skill");
                                            Collection<class_3222> targets =
                                                    class_2186.method_9312(context, "targets");
                                            targets.forEach(player -> play(player, skill));
                                            context.getSource().method_9226(
                                                    () -> class_2561.method_43470("Playing " + skill + " on " + targets.size()
                                                            + " player(s)"), true);
                                            // The command result is the number of players the
                                            // skill was sent for, e.g. 3 for three selected
                                            // players.
                                            return targets.size();
                                        }))))
                        .then(class_2170.method_9247("npc").then(class_2170.method_9244("npc", class_2232.method_9441())
                                .suggests((context, builder) ->
                                        class_2172.method_9270(DataStore.NPCS.all().keySet(), builder))
                                .executes(context -> spawn(context.getSource(),
                                        class_2232.method_9443(context, "npc")))))));

        if (FabricLoader.getInstance().isModLoaded("spell_engine")) {
            SpellEngineLink.register();
        }
    }

    /** Sends the skill to the player and to everyone tracking them. */
    public static void play(class_3222 player, class_2960 skill) {
        var payload = new PlaySkillPayload(player.method_5628(), skill);
        // canSend skips clients that cannot receive this payload type, so sending never targets
        // them.
        if (ServerPlayNetworking.canSend(player, PlaySkillPayload.ID)) {
            ServerPlayNetworking.send(player, payload);
        }
        for (var watcher : PlayerLookup.tracking(player)) {
            // The player is skipped here because it already received the payload above, in case
            // the tracking list contains it.
            if (watcher != player && ServerPlayNetworking.canSend(watcher, PlaySkillPayload.ID)) {
                ServerPlayNetworking.send(watcher, payload);
            }
        }
    }

    private static int spawn(class_2168 source, class_2960 id) {
        // An unknown id fails with an error message and result 0 before any entity is created.
        if (!DataStore.NPCS.all().containsKey(id)) {
            source.method_9213(class_2561.method_43470("No NPC " + id));
            return 0;
        }
        Npc npc = NPC.method_5883(source.method_9225());
        // A null from method_5883 means nothing is spawned and the command returns 0.
        if (npc == null) return 0;
        // The NPC takes the source's position and yaw, and the same yaw goes to method_5847 and
        // method_5636 so each rotation setter gets the same value.
        float yaw = source.method_9210().field_1342;
        npc.method_5808(source.method_9222().field_1352, source.method_9222().field_1351,
                source.method_9222().field_1350, yaw, 0f);
        npc.method_5847(yaw);
        npc.method_5636(yaw);
        // setDef runs before method_8649 adds the entity, so the definition is set before the NPC
        // enters the world.
        npc.setDef(id);
        source.method_9225().method_8649(npc);
        source.method_9226(() -> class_2561.method_43470("Spawned " + id), true);
        return 1;
    }

    /** Tells every player tracking the NPC which of its skills just started. */
    static void playNpcSkill(Npc npc, int index) {
        var payload = new NpcSkillPayload(npc.method_5628(), index);
        // No one is excluded here, unlike play, since the NPC is not a player.
        for (var watcher : PlayerLookup.tracking(npc)) {
            if (ServerPlayNetworking.canSend(watcher, NpcSkillPayload.ID)) {
                ServerPlayNetworking.send(watcher, payload);
            }
        }
    }

    // ===== authoring =====

    private static final int[] EDITABLE = {DataStore.ANIMATION, DataStore.SKILL, DataStore.NPC};

    private static void sendData(class_3222 player) {
        // This single canSend check on Sync gates every packet the method sends, the Entry packets
        // included.
        if (!ServerPlayNetworking.canSend(player, EditPayloads.Sync.ID)) return;
        // Kinds are sent in the order animations, skills, NPCs.
        for (int kind : EDITABLE) {
            // Each Sync carries the whole store plus copies of its built-in and saved id sets.
            DataStore store = DataStore.of(kind);
            ServerPlayNetworking.send(player, new EditPayloads.Sync(kind,
                    store.all(), Set.copyOf(store.builtInIds()), Set.copyOf(store.savedIds())));
        }
        // Models go as an empty sync with their ids, then one entry packet per model, so a single
        // large Sync packet is avoided.
        ServerPlayNetworking.send(player,
                new EditPayloads.Sync(DataStore.MODEL, Map.of(),
                        Set.copyOf(DataStore.MODELS.builtInIds()), Set.copyOf(DataStore.MODELS.savedIds())));
        // One Entry per model follows the empty model Sync sent just above, in the order all()
        // yields them.
        DataStore.MODELS.all().forEach((id, json) ->
                ServerPlayNetworking.send(player, new EditPayloads.Entry(DataStore.MODEL, id, json)));
    }

    private static void syncAll() {
        // Does nothing before start or after stop; otherwise each online player gets the full data
        // through sendData.
        if (server != null) server.method_3760().method_14571().forEach(SvrEngine::sendData);
    }

    /** Checks the permission, applies the change and reports the result to the author. */
    private static void edit(class_3222 player, Change change) {
        // message is set on every path, and ok becomes true only when the change returns without
        // throwing.
        class_2561 message;
        boolean ok = false;
        // The permission is checked on the server for every change, whatever the client allowed.
        if (!player.method_5687(EDIT_PERMISSION)) {
            message = class_2561.method_43471("svrengine.editor.no_permission");
        } else {
            try {
                message = change.run();
                ok = true;
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Editor change by {} refused: {}", player.method_5477().getString(), e.getMessage());
                message = class_2561.method_43469("svrengine.editor.refused", String.valueOf(e.getMessage()));
            }
        }
        // Sent whatever the outcome, with no canSend check.
        ServerPlayNetworking.send(player, new EditPayloads.Result(ok, message));
    }

    /**
     * Unlike Supplier, this lets a change throw IOException, which edit catches.
     */
    private interface Change {
        class_2561 run() throws IOException;
    }
}
