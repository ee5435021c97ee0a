/*
 * Runs the server side through a Host game: loading saved and built-in skills, animations, npcs
 * and models at start, the reload command, the lists sent to clients, playing a skill, saving and
 * deleting through EditPayloads, and the combat links that play a skill when a spell phase or
 * attack animation fires. Each test builds files in a temp folder, starts a fresh Host, checks the
 * printed lines and the Synced client lists, and ends with quit.
 */
package com.garnovel.svrengine;

import static com.garnovel.svrengine.Game.count;
import static com.garnovel.svrengine.Game.id;
import static com.garnovel.svrengine.Game.send;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.garnovel.svrengine.client.Synced;

import host.Host;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 4: the server's jobs, run through the Host. */
class ServerJobsTest {
    /**
     * The smallest valid skill; each test below relies on it being accepted.
     */
    static final String SKILL = "{\"animation\":\"svrengine:demo_cast\"}";

    @Test
    void loadsStoresAndLinksAtStartSkippingBadFiles(@TempDir Path dir) throws Exception {
        // One good and one bad file of some kinds: the skill with speed 0 and the npc with cut-off
        // JSON are skipped rather than stopping the start, and the rest load.
        Game.write(dir, "skills/scout/dash.json", SKILL);
        Game.write(dir, "skills/bad.json", "{\"speed\":0}");
        Game.write(dir, "npcs/guard.json", "{\"model\":\"svrengine:knight\"}");
        Game.write(dir, "npcs/broken.json", "{\"model\":");
        Game.write(dir, "animations/wave.json", "{\"emote\":{\"endTick\":10,\"moves\":[]}}");
        Game.write(dir, "animations/demo_cast.json", "{\"emote\":{\"endTick\":7,\"moves\":[]}}");
        Game.knight(dir.resolve("config/svrengine/models"), "scout/knight2", null);
        Host host = Game.start(dir);
        assertEquals(Set.of(id("scout/dash")), DataStore.SKILLS.all().keySet());
        assertEquals(Set.of(id("guard")), DataStore.NPCS.all().keySet());
        assertEquals(Set.of(id("demo_cast"), id("wave")), DataStore.ANIMATIONS.all().keySet());
        // demo_cast is also built in; the saved copy with endTick 7 takes its place under the same
        // id.
        assertTrue(DataStore.ANIMATIONS.all().get(id("demo_cast")).contains("\"endTick\":7"), "saved overlays built-in");
        // The model list holds the built-in knight plus the saved one, while builtInIds names only
        // the knight.
        assertEquals(Set.of(id("knight"), id("scout/knight2")), DataStore.MODELS.all().keySet());
        assertEquals(Set.of(id("knight")), DataStore.MODELS.builtInIds());
        // With no links file present, start writes DEFAULT_FILE out exactly.
        assertEquals(CombatLinks.DEFAULT_FILE, Files.readString(dir.resolve("config/svrengine/combat_links.json")));
        host.run("quit");
    }

    @Test
    void reloadAnswersOneLineAndResendsOnlyForLevelTwo(@TempDir Path dir) {
        Host host = Game.start(dir);
        // A file written after start is not seen until a reload.
        Game.write(dir, "skills/later.json", SKILL);
        assertFalse(Synced.SKILLS.json().containsKey(id("later")));
        String out = Game.run(host, "/svrengine reload");
        assertEquals(1, count(out, "[chat]"), out);
        // The reply is one chat line of counts per kind: the later skill as the 1 saved, the
        // built-in demo_cast and knight with 0 saved, and the 21 spell links and 0 attack links of
        // the links file written at start.
        assertTrue(out.matches("(?s).*\\[chat] 1 skills, 1 saved in [^;]*; 1 animations, 0 saved in [^;]*; 0 npcs, 0 saved in [^;]*; "
                + "1 models, 0 saved in [^;]*; 21 spell link\\(s\\), 0 attack link\\(s\\) from .*"), out);
        assertTrue(Synced.SKILLS.json().containsKey(id("later")));
        Game.write(dir, "skills/later2.json", SKILL);
        // At op level 1 the command is unknown, so nothing reloads and later2 is never sent.
        out = Game.run(host, "op 1", "/svrengine reload");
        assertTrue(out.contains("[error] Unknown command"), out);
        assertFalse(out.contains("skills,"), out);
        assertFalse(Synced.SKILLS.json().containsKey(id("later2")));
        host.run("quit");
    }

    @Test
    void joinSendsEveryListToPlayersWithTheMod(@TempDir Path dir) throws Exception {
        Game.write(dir, "skills/j/one.json", SKILL);
        Game.write(dir, "npcs/j_guard.json", "{\"model\":\"svrengine:knight\"}");
        Game.write(dir, "animations/j_wave.json", "{\"emote\":{\"endTick\":10,\"moves\":[]}}");
        Game.knight(dir.resolve("config/svrengine/models"), "j_knight", null);
        Host host = Game.start(dir);
        // Start alone fills the local player's Synced lists, each entry flagged as saved or built
        // in.
        assertTrue(Synced.SKILLS.json().containsKey(id("j/one")) && Synced.SKILLS.isSaved(id("j/one")));
        assertTrue(Synced.NPCS.json().containsKey(id("j_guard")));
        assertTrue(Synced.ANIMATIONS.json().containsKey(id("j_wave")) && Synced.ANIMATIONS.isSaved(id("j_wave")));
        assertTrue(Synced.ANIMATIONS.isBuiltIn(id("demo_cast")) && Synced.ANIMATIONS.json().containsKey(id("demo_cast")));
        assertEquals(Set.of(id("knight"), id("j_knight")), Synced.MODELS.json().keySet());
        assertTrue(Synced.MODELS.isBuiltIn(id("knight")) && Synced.MODELS.isSaved(id("j_knight")));
        // A player joining without the mod is sent none of these lists, so no net line is printed.
        String out = Game.run(host, "join Bob");
        assertFalse(out.contains("[net]"), out);
        host.run("quit");
    }

    @Test
    void playSendsToTargetsAndTheirModdedTrackersOnce(@TempDir Path dir) {
        Game.write(dir, "skills/s.json", SKILL);
        Host host = Game.start(dir);
        // @s reaches only the Player, whose start is printed once.
        String out = Game.run(host, "/svrengine play @s svrengine:s");
        assertEquals(1, count(out, "anim Player svrengine:skill start"), out);
        assertTrue(out.contains("Playing svrengine:s on 1 player(s)"), out);
        // With Bob joined, @a reaches both; each player's start still appears once, with no repeat
        // for a player who is both a target and a tracker.
        out = Game.run(host, "join Bob", "/svrengine play @a svrengine:s");
        assertEquals(1, count(out, "anim Player svrengine:skill start"), out);
        assertEquals(1, count(out, "anim Bob svrengine:skill start"), out); // Player tracks Bob
        assertFalse(out.contains("[net]"), out); // Bob lacks the mod: never sent
        assertTrue(out.contains("Playing svrengine:s on 2 player(s)"), out);
        host.run("quit");
    }

    @Test
    void editsSaveDeleteRefuseAndNeedLevelTwo(@TempDir Path dir) throws Exception {
        Host host = Game.start(dir);
        Path cfg = dir.resolve("config/svrengine");
        // The first Save argument picks the kind, 0 skills, 1 animations, 2 npcs, 3 models,
        // matching the folders checked below; the saved file is pretty printed with a two-space
        // indent.
        String out = send(new EditPayloads.Save(0, id("new/one"), SKILL));
        assertTrue(out.contains("[action bar] Saved svrengine:new/one"), out);
        assertTrue(Files.readString(cfg.resolve("skills/new/one.json")).contains("{\n  \"animation\": \"svrengine:demo_cast\"\n}"));
        assertTrue(Synced.SKILLS.json().containsKey(id("new/one")));
        // An entry that the save takes is one that the sync can carry.
        String big = "{\"animation\":\"svrengine:demo_cast\",\"note\":\"" + "x".repeat(300_000) + "\"}";
        assertTrue(send(new EditPayloads.Save(0, id("big"), big)).contains("Saved"));
        assertTrue(Synced.SKILLS.json().containsKey(id("big")));
        String anim = Synced.ANIMATIONS.json().get(id("demo_cast"));
        // An animation saved under a nested id takes its name from the path, the slash turned to
        // an underscore.
        assertTrue(send(new EditPayloads.Save(1, id("dance/k-pop"), anim)).contains("Saved"));
        assertTrue(Files.readString(cfg.resolve("animations/dance/k-pop.json")).contains("\"name\": \"dance_k-pop\""));
        assertTrue(send(new EditPayloads.Save(2, id("guard"), "{\"model\":\"svrengine:knight\"}")).contains("Saved"));
        assertTrue(Synced.NPCS.json().containsKey(id("guard")));
        // Saving the knight's synced text as a model writes the three split files, as ModelFiles
        // does.
        assertTrue(send(new EditPayloads.Save(3, id("moon"), Synced.MODELS.json().get(id("knight")))).contains("Saved"));
        for (String f : new String[] {"moon.geo.json", "moon.animation.json", "moon.png"}) assertTrue(Files.exists(cfg.resolve("models/" + f)), f);
        assertTrue(Synced.MODELS.json().containsKey(id("moon")));

        // A refusal reports the parse or id rule as text, and the walk shows no file named x was
        // written for either.
        assertTrue(send(new EditPayloads.Save(0, id("x"), "{\"speed\":0}")).contains("Refused: speed must be above 0"));
        assertTrue(send(new EditPayloads.Save(0, class_2960.method_60655("minecraft", "x"), SKILL)).contains("Refused: only svrengine:"));
        try (var files = Files.walk(dir)) {
            assertEquals(0, files.filter(p -> p.getFileName().toString().startsWith("x")).count());
        }

        // Deleting a saved-only entry removes both its file and its synced entry.
        assertTrue(send(new EditPayloads.Delete(0, id("new/one"))).contains("[action bar] Deleted svrengine:new/one"));
        assertFalse(Files.exists(cfg.resolve("skills/new/one.json")));
        assertFalse(Synced.SKILLS.json().containsKey(id("new/one")));
        // Saving over the built-in demo_cast marks it saved; deleting it then brings the built-in
        // back, reported as Restored.
        send(new EditPayloads.Save(1, id("demo_cast"), anim));
        assertTrue(Synced.ANIMATIONS.isSaved(id("demo_cast")));
        assertTrue(send(new EditPayloads.Delete(1, id("demo_cast"))).contains("[action bar] Restored svrengine:demo_cast"));
        assertFalse(Synced.ANIMATIONS.isSaved(id("demo_cast")));
        // Deleting a model removes its files, png included.
        assertTrue(send(new EditPayloads.Delete(3, id("moon"))).contains("Deleted"));
        assertFalse(Files.exists(cfg.resolve("models/moon.png")));

        // Level 1 can neither save nor delete: no file appears and guard's file stays.
        host.run("op 1");
        assertTrue(send(new EditPayloads.Save(0, id("nope"), SKILL)).contains("[action bar] No permission to edit skills"));
        assertTrue(send(new EditPayloads.Delete(2, id("guard"))).contains("No permission"));
        assertFalse(Files.exists(cfg.resolve("skills/nope.json")));
        assertTrue(Files.exists(cfg.resolve("npcs/guard.json")));
        host.run("quit");
    }

    @Test
    void linksAreSentAndSavedWhenValid(@TempDir Path dir) throws Exception {
        Game.write(dir, "skills/s.json", SKILL);
        Host host = Game.start(dir);
        Path file = dir.resolve("config/svrengine/combat_links.json");
        // With the file gone, asking for links opens the screen from the links held in memory and
        // does not write the file back.
        Files.delete(file);
        send(new EditPayloads.RequestLinks());
        assertEquals("LinksScreen", host.client().field_1755.getClass().getSimpleName());
        String out = Game.run(host, "screen");
        assertTrue(out.contains("archers:rain_of_arrows") && out.contains("On release"), out);
        assertFalse(Files.exists(file));
        host.client().method_1507(null);

        String doc = "{\"spell_engine\":{\"test:bolt\":\"svrengine:s\"},\"better_combat\":{}}";
        // A valid document is saved pretty printed with a trailing newline and used at once, so
        // the next test:bolt release plays the skill.
        assertTrue(send(new EditPayloads.SaveLinks(doc)).contains("[action bar] Links saved"));
        assertEquals("{\n  \"spell_engine\": {\n    \"test:bolt\": \"svrengine:s\"\n  },\n  \"better_combat\": {}\n}\n", Files.readString(file));
        assertTrue(Game.run(host, "spell test:bolt release").contains("anim Player svrengine:skill start"));
        // A bad id is refused naming its section and key, unparsable text is refused too, and the
        // file keeps the last good links.
        assertTrue(send(new EditPayloads.SaveLinks("{\"spell_engine\":{\"test:bolt\":\"Bad Id\"}}")).contains("Refused: spell_engine \"test:bolt\""));
        assertTrue(send(new EditPayloads.SaveLinks("[1")).contains("Refused"));
        assertTrue(Files.readString(file).contains("\"test:bolt\": \"svrengine:s\""));

        host.run("op 1");
        // Level 1 is refused and the file is left as it was.
        assertTrue(send(new EditPayloads.SaveLinks("{}")).contains("No permission"));
        assertTrue(Files.readString(file).contains("test:bolt"));
        host.run("quit");
    }

    @Test
    void linkedSpellPhasePlaysTheSkillOnTheCaster(@TempDir Path dir) {
        Game.write(dir, "skills/s.json", SKILL);
        // The phase "Channel" matches the channel phase whatever its case, and the plain string
        // link plays on release.
        Game.write(dir, "combat_links.json", "{\"spell_engine\":{\"test:bolt\":{\"skill\":\"svrengine:s\",\"phase\":\"Channel\"},"
                + "\"test:nova\":\"svrengine:s\"}}");
        Host host = Game.start(dir);
        assertEquals(1, count(Game.run(host, "spell test:bolt channel"), "anim Player svrengine:skill start"));
        assertEquals(1, count(Game.run(host, "spell test:nova release"), "anim Player svrengine:skill start"));
        // A link fires only on its own phase, an unlinked spell plays nothing, and the extra tick
        // shows nothing arrives late.
        String out = Game.run(host, "spell test:bolt release", "spell test:nova start", "spell test:other release", "tick");
        assertEquals(0, count(out, "anim Player svrengine:skill start"), out);
        host.run("quit");
    }

    @Test
    void attackAnimationPlaysTheLinkedSkillOnTheNextTick(@TempDir Path dir) {
        Game.write(dir, "skills/s.json", SKILL);
        Game.write(dir, "combat_links.json", "{\"better_combat\":{\"bettercombat:one_handed_slash\":\"svrengine:s\"}}");
        Host host = Game.start(dir);
        // The attack command prints nothing by itself; the linked skill starts on the following
        // tick.
        assertEquals("", Game.run(host, "attack bettercombat:one_handed_slash"));
        assertEquals(1, count(Game.run(host, "tick"), "anim Player svrengine:skill start"));
        // An attack animation with no link plays nothing, even after a tick.
        assertEquals(0, count(Game.run(host, "attack bettercombat:two_handed_slam", "tick"), "anim Player svrengine:skill start"));
        host.run("quit");
    }
}
