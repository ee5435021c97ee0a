package com.garnovel.svrengine.client;

import com.garnovel.svrengine.EditPayloads;
import com.garnovel.svrengine.Npc;
import com.garnovel.svrengine.NpcSkillPayload;
import com.garnovel.svrengine.PlaySkillPayload;
import com.garnovel.svrengine.SvrEngine;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_953;

import org.lwjgl.glfw.GLFW;

/** Client setup: the skill animation layer for every player, the key that opens the editor,
 * the entity renderers and the handlers for the server's payloads. */
@Environment(EnvType.CLIENT)
public final class SvrEngineClient implements ClientModInitializer {
	/** Priority of the skill animation layer. */
	static final int LAYER_PRIORITY = 1000;

	private static final class_304 OPEN_EDITOR = new class_304(
			"key.svrengine.editor", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F6,
			"key.categories.svrengine");

	@Override
	public void onInitializeClient() {
		// Every player gets its own SkillLayer at this priority; SkillPlayer only plays on layers
		// it finds under LAYER.
		PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
				SkillPlayer.LAYER, LAYER_PRIORITY, player -> new SkillPlayer.SkillLayer());
		KeyBindingHelper.registerKeyBinding(OPEN_EDITOR);

		EntityRendererRegistry.register(SvrEngine.NPC, NpcModels.Renderer::new);
		EntityRendererRegistry.register(SvrEngine.PROJECTILE, class_953::new);
		// NPCs look up their definitions in the synced list.
		Npc.clientDefs = Synced.NPCS::get;

		// Skill triggers for players and NPCs.
		ClientPlayNetworking.registerGlobalReceiver(PlaySkillPayload.ID,
				(payload, context) -> SkillPlayer.play(context.client(),
						payload.entityId(), payload.skill()));
		ClientPlayNetworking.registerGlobalReceiver(NpcSkillPayload.ID,
				(payload, context) -> SkillPlayer.playNpc(context.client(),
						payload.entityId(), payload.index()));
		// The synced lists: one message replaces a whole list, the other updates a single entry.
		ClientPlayNetworking.registerGlobalReceiver(EditPayloads.Sync.ID,
				(payload, context) -> Synced.of(payload.kind())
						.set(payload.entries(), payload.builtIn(), payload.saved()));
		ClientPlayNetworking.registerGlobalReceiver(EditPayloads.Entry.ID,
				(payload, context) -> Synced.of(payload.kind()).put(payload.id(), payload.json()));
		// Save results go to the open editor; without one, they show above the hotbar.
		ClientPlayNetworking.registerGlobalReceiver(EditPayloads.Result.ID, (payload, context) -> {
			class_310 client = context.client();
			class_437 screen = client.field_1755;
			// Only one screen gets the result; the message goes to the action bar only when none
			// of these editors is open.
			if (screen instanceof SkillEditorScreen editor)
				editor.onResult(payload.ok(), payload.message());
			else if (screen instanceof AnimationEditorScreen anim)
				anim.onResult(payload.ok(), payload.message());
			else if (screen instanceof LinksScreen links)
				links.onResult(payload.ok(), payload.message());
			else if (screen instanceof NpcEditorScreen npcs)
				npcs.onResult(payload.ok(), payload.message());
			else if (screen instanceof ModelAnimationEditorScreen geo)
				geo.onResult(payload.ok(), payload.message());
			else if (client.field_1724 != null)
				client.field_1724.method_7353(payload.message(), true);
		});
		// Opens the links screen over the current one.
		ClientPlayNetworking.registerGlobalReceiver(EditPayloads.Links.ID,
				(payload, context) -> context.client().method_1507(
						new LinksScreen(context.client().field_1755, payload.json())));
		// Skills advance with the client world's ticks.
		ClientTickEvents.END_WORLD_TICK.register(level -> SkillPlayer.tick());
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Every press of the key tries to open the editor.
			while (OPEN_EDITOR.method_1436()) openEditor(client);
		});
		// The sync and the caches that depend on it hold nothing across sessions.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			// Skills are dropped before the lists so no entry outlives the definitions it was
			// built from.
			SkillPlayer.clear();
			Synced.clearAll();
			NpcModels.resetWarnings();
		});
	}

	private static void openEditor(class_310 client) {
		if (client.field_1724 == null) return;
		// The edit permission is checked on the client only to decide whether to open the screen.
		if (!client.field_1724.method_5687(SvrEngine.EDIT_PERMISSION)) {
			client.field_1724.method_7353(
					class_2561.method_43471("svrengine.editor.no_permission"), true);
			return;
		}
		client.method_1507(new SkillEditorScreen());
	}
}
