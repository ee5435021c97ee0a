/*
 * Drives the client screens through the Host with text commands: the editor key and its permission
 * check, the skill editor's settings, timeline events, saving and deleting, the animation picker,
 * and the links editor. Steps use helpers inherited from Game, such as click, set, pick, right and
 * shown, and check the screen text they give back. State carries from one step to the next within
 * a test, so the order of the steps matters.
 */
package com.garnovel.svrengine;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 7: the editor key, the skill editor, the picker and the links editor, driven through the Host. */
class SkillEditorTest extends Game {
    /** Timeline spot: x of {@code tick} (its label sits 2 px right of the tick), y inside the named track. */
    private String at(String track, int tick) {
        // The tick label is the number alone, and the x range of 100 to 330 keeps the match to the
        // timeline ruler; the track name sits left of 140. For example, a tick label at x 152 and
        // a track row at y 200 give "150 203".
        T t = find(l -> l.text().equals(String.valueOf(tick)) && l.x() > 100 && l.x() < 330);
        T r = find(l -> l.text().equals(track) && l.x() < 140);
        return (t.x() - 2) + " " + (r.y() + 3);
    }

    /** Writes the skills (name, json, ...) and opens the skill editor. */
    private void openWith(Path dir, String... skills) {
        // Arguments come in pairs, skills[i] the name and skills[i + 1] its JSON, so the count
        // must be even.
        for (int i = 0; i < skills.length; i += 2) write(dir, "skills/" + skills[i] + ".json", skills[i + 1]);
        open(dir);
    }

    /**
     * Sets fade_in, speed and duration away from their defaults and has one sound at tick 5, which
     * the timeline steps below select and drag.
     */
    private static final String ALPHA = "{\"animation\":\"svrengine:demo_cast\",\"fade_in\":2,\"speed\":1.5,"
            + "\"duration\":20,\"events\":[{\"tick\":5,\"sound\":\"minecraft:entity.player.attack.sweep\"}]}";

    @Test
    void editorKeyNeedsLevel2(@TempDir Path dir) {
        host = start(dir);
        // At level 1 the key gives a refusal in the action bar on the next tick and opens nothing;
        // at level 2 the same key opens the editor.
        run("op 1", "key F6");
        assertEquals(List.of("[action bar] No permission to edit skills"), host.run("tick"));
        assertEquals(List.of("no screen"), host.run("screen"));
        run("op 2", "key F6", "tick");
        assertTrue(shown().startsWith("[screen] SkillEditorScreen"));
        run("quit");
    }

    @Test
    void skillEditorEditsPlaysSavesAndDeletes(@TempDir Path dir) throws Exception {
        openWith(dir, "alpha", ALPHA, "beta", "{\"events\":[]}", "gamma", "{\"animation\":\"svrengine:nope\"}");
        String s = shown();
        // The selected entry shows in #6AA9FF and the others in #E3E5E8; SPACE plays the selected
        // skill at its own speed.
        assertTrue(s.contains("#6AA9FF alpha") && s.contains("svrengine:alpha") && s.contains("#E3E5E8 beta"), s);
        assertTrue(run("key SPACE").contains("svrengine:skill start demo_cast speed 1.5"));
        click("gamma");
        run("key SPACE");
        // A skill whose animation is unknown reports that instead of playing.
        assertTrue(shown().contains("No animation svrengine:nope"));
        click("alpha");

        // settings: a bad number turns red and keeps the last good value; blank duration; first-person cycles
        set("Fade in", "x");
        // The bad text shows in #E5534B; the * after the id marks unsaved edits, and speed 0 makes
        // the play below report Invalid.
        assertTrue(shown().contains("#E5534B [field*] x"));
        set("Fade in", "7");
        set("Duration", "");
        set("Speed", "0");
        click(right("First person", "Default"));
        assertTrue(shown().contains("svrengine:alpha  *"));
        run("key SPACE");
        assertTrue(shown().contains("Invalid: "));

        // events: select the sound at tick 5, drag it to 10, set its volume; add a particle and a shake; add and delete a sound
        run("click " + at("Sound", 5));
        assertTrue(right("Tick", "").text().endsWith(" 5"));
        run("drag " + at("Sound", 5) + " " + at("Sound", 10));
        assertTrue(right("Tick", "").text().endsWith(" 10"));
        set("Volume", "0.5");
        run("click " + at("Particle", 30));
        set("Offset", "2");
        run("click " + at("Camera shake", 20));
        set("Strength", "3");
        run("click " + at("Sound", 30));
        assertTrue(right("Tick", "").text().endsWith(" 30"));
        run("key DELETE");
        // Clicking the animation track brings back the skill's own settings, so Speed edits the
        // skill and Play shows 2.0.
        run("click " + at("Animation", 0));
        set("Speed", "2");
        assertTrue(click("Play").contains("speed 2.0"));

        // The file shows the edits: fade in 7 despite the refused x, no duration, vanilla first
        // person, and three events with the deleted sound gone.
        run("key CTRL+S");
        assertTrue(shown().contains("Saved svrengine:alpha"));
        JsonObject saved = JsonParser.parseString(Files.readString(dir.resolve("config/svrengine/skills/alpha.json")))
                .getAsJsonObject();
        assertEquals(7, saved.get("fade_in").getAsInt());
        assertEquals(2f, saved.get("speed").getAsFloat());
        assertFalse(saved.has("duration"));
        assertEquals("vanilla", saved.get("first_person").getAsString());
        var events = saved.getAsJsonArray("events");
        assertEquals(3, events.size(), saved.toString());
        assertEquals(10, events.get(0).getAsJsonObject().get("tick").getAsInt());
        assertEquals(0.5f, events.get(0).getAsJsonObject().get("volume").getAsFloat());
        assertEquals(30, events.get(1).getAsJsonObject().get("tick").getAsInt());
        assertEquals(2f, events.get(1).getAsJsonObject().getAsJsonArray("offset").get(0).getAsFloat());
        assertEquals(3f, events.get(2).getAsJsonObject().get("camera_shake").getAsFloat());

        // switching away from unsaved edits needs a second click
        set("Fade in", "1");
        // The first click only warns; the second switches without saving.
        click("beta");
        assertTrue(shown().contains("Unsaved changes; click again") && shown().contains("svrengine:alpha  *"));
        click("beta");
        assertTrue(shown().contains("#6AA9FF beta"));

        // New and Copy ask for a name: bad and taken ones are refused
        click("New");
        // A name with a space and capitals is refused, as is Copy to a taken name; a good copy
        // keeps alpha's fade in of 7, while New starts with an empty Speed field.
        pick("Bad Name");
        assertTrue(shown().contains("Not a usable name"));
        click("Copy");
        pick("alpha");
        assertTrue(shown().contains("That name is taken"));
        click("alpha");
        click("Copy");
        pick("alpha2");
        assertTrue(shown().contains("svrengine:alpha2  *") && right("Fade in", "").text().endsWith(" 7"));
        click("New");
        assertTrue(shown().contains("Unsaved changes; click again"));
        click("New");
        pick("fresh");
        assertTrue(shown().contains("svrengine:fresh  *") && right("Speed", "").text().equals("[field] "));
        click("Save");
        assertTrue(shown().contains("Saved svrengine:fresh"));
        assertTrue(Files.exists(dir.resolve("config/svrengine/skills/fresh.json")));

        // Delete needs a second click as well, then removes both the list entry and the file.
        click("Delete");
        assertTrue(shown().contains("Click again to delete"));
        click("Delete");
        assertTrue(shown().contains("Deleted svrengine:fresh") && !shown().contains(" fresh"));
        assertFalse(Files.exists(dir.resolve("config/svrengine/skills/fresh.json")));
        run("quit");
    }

    @Test
    void pickerFiltersTakesAndEscapes(@TempDir Path dir) {
        openWith(dir, "alpha", ALPHA);
        click(right("Animation", "svrengine:"));
        String s = shown();
        assertTrue(s.startsWith("[screen] PickerScreen") && s.contains("svrengine:demo_cast") && s.contains("testcombat:slash"), s);
        // Typing filters the list and marks the first match; ENTER takes it, clicking takes any
        // row, and ESCAPE keeps the old value. Long ids are cut short in the editor, hence the
        // partial names checked.
        run("type combat");
        s = shown();
        assertTrue(!s.contains("demo_cast") && s.contains("#6AA9FF testcombat:slash") && s.contains("testcombat:thrust"), s);
        run("key ENTER");
        assertTrue(shown().contains("testcombat:sl") && shown().contains("svrengine:alpha  *"));
        click(right("Animation", "testcombat:"));
        click("testcombat:thrust");
        assertTrue(shown().contains("testcombat:th"));
        click(right("Animation", "testcombat:"));
        run("type demo", "key ESCAPE");
        s = shown();
        assertTrue(s.startsWith("[screen] SkillEditorScreen") && s.contains("testcombat:th") && !s.contains("demo_c"), s);
        run("quit");
    }

    @Test
    void linksEditorAddsChangesRemovesAndSaves(@TempDir Path dir) throws Exception {
        write(dir, "combat_links.json",
                "{\"spell_engine\":{\"wizards:fireball\":{\"skill\":\"svrengine:alpha\",\"phase\":\"release\"}},\"better_combat\":{}}");
        openWith(dir, "alpha", ALPHA, "beta", "{}");
        run("op 1"); // the server answers level 2 only
        click("Links");
        assertTrue(shown().startsWith("[screen] SkillEditorScreen"));
        run("op 2");
        click("Links");
        String s = shown();
        assertTrue(s.startsWith("[screen] LinksScreen") && s.contains("wizards:fireball") && s.contains("On release"), s);
        assertTrue(s.contains("Attacks") && s.contains("No links"), s);

        // Adding a spell opens a spell picker, then a skill picker; clicking the phase button
        // steps it from On release to While channeling.
        click(right("Spells", "Add"));
        s = shown();
        assertTrue(s.contains("Pick a spell") && s.contains("testmagic:blaze") && s.contains("testmagic:spark"), s);
        click("testmagic:spark");
        pick("beta");
        click(right("testmagic:spark", "On release"));
        assertEquals("svrengine:beta", right("testmagic:spark", "svrengine:").text());
        assertEquals("While channeling", right("testmagic:spark", "While").text());

        // ENTER takes the first attack listed, testcombat:slash, the next click picks alpha as its
        // skill, and × removes the fireball row.
        click(right("Attacks", "Add"));
        assertTrue(shown().contains("Pick an attack animation") && shown().contains("testcombat:thrust"));
        run("key ENTER");
        click("svrengine:alpha");
        click(right("wizards:fireball", "\u00d7"));
        s = shown();
        assertTrue(s.contains("Skill Links  *") && s.contains("testcombat:slash") && !s.contains("fireball"), s);

        click("Save");
        assertTrue(shown().contains("Links saved"));
        JsonObject links = JsonParser.parseString(Files.readString(dir.resolve("config/svrengine/combat_links.json")))
                .getAsJsonObject();
        // The channel spell link is written as an object with skill and phase, the attack link
        // with no phase as a plain skill string.
        assertEquals("{\"testmagic:spark\":{\"skill\":\"svrengine:beta\",\"phase\":\"channel\"}}",
                links.get("spell_engine").toString());
        assertEquals("{\"testcombat:slash\":\"svrengine:alpha\"}", links.get("better_combat").toString());
        click("Back");
        assertTrue(shown().startsWith("[screen] SkillEditorScreen"));
        run("quit");
    }
}
