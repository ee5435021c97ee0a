package com.garnovel.svrengine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The animation, NPC and model animation editors, driven through the Host's keys, mouse and screen. */
class EditorsTest extends Game {
    /** Clicks the timeline's key lane under the ruler label {@code mark} (a tick, or seconds like "1s"). */
    private String lane(String mark) {
        // Ruler labels sit at y 198 in this grey; matching colour and row as well as text keeps a
        // same-worded value elsewhere on screen from being taken. The lane is clicked below, at y
        // 220, just left of the label's x.
        T t = find(l -> l.y() == 198 && l.color().equals("#9AA0A8") && l.text().equals(mark));
        return run("click " + (t.x() - 2) + " 220");
    }

    private void open(Path dir, String button) {
        // Starts the game, which opens the skill editor, then switches editor with the given
        // button.
        open(dir);
        click(button);
    }

    @Test
    void animationEditor(@TempDir Path dir) throws IOException {
        // A stored clip named "wave" exists from the start, so creating a new one with that name
        // must be refused.
        write(dir, "animations/wave.json", "{\"emote\":{\"endTick\":10,\"stopTick\":12,\"degrees\":true,"
                + "\"moves\":[{\"tick\":0,\"head\":{\"yaw\":10}}]}}");
        open(dir, "Animations");
        spot("demo_cast");
        spot("wave");
        // New with a taken name is refused; Import picks a registered clip, then a name.
        click("New");
        pick("wave");
        spot("That name is taken");
        click("Import");
        assertTrue(shown().contains("svrengine:demo_cast"));
        // The first pick takes the registered clip matching "demo"; the second names the copy.
        pick("demo");
        pick("slash");
        spot("svrengine:slash  *");
        spot("Clip settings");
        // The return span stays as set when the length grows past the stop tick.
        set("Return", "5");
        set("Length", "30");
        // A click on the timeline's lane adds a key.
        lane("25");
        spot("Key at tick 25");
        // The text drawn at (390,63) before the click. The check below is that it changes once the
        // click at (395,65) lands inside it.
        String easing = shown().lines().filter(l -> l.startsWith("(390,63)")).findFirst().orElseThrow();
        run("click 395 65");
        assertFalse(shown().contains(easing), easing);
        // Right arm pitch by slider, head pitch by the wheel, then the head is cleared.
        run("click 440 120");
        spot("168°");
        click("Head");
        // One wheel notch over the head slider gives 1°. Clear part then has to remove it.
        run("scroll 400 120 1");
        spot("1°");
        click("Clear part");
        assertFalse(shown().contains("#E3E5E8 1°"));
        click("Body");
        // One wheel notch over the body slider gives 0.05, saved as "body":{"x":0.05}.
        run("scroll 400 158 1");
        spot("0.05");
        set("Tick", "30");
        // Changing Tick moves the key from 25 to 30, so the file holds no key at 25.
        spot("Key at tick 30");
        // Another key is added, then deleted with the Delete key.
        lane("15");
        spot("Key at tick 15");
        // Delete on the selected key drops it and goes back to the clip settings.
        run("key DELETE");
        spot("Clip settings");
        // Back on key 30 the player holds its pose; Play runs the clip and returns to the pose.
        lane("30");
        spot("Key at tick 30");
        // 35 is the stop tick: length 30 plus Return 5.
        assertTrue(run("look").contains("svrengine:skill=preview tick 30/35"));
        assertTrue(run("key SPACE").contains("start preview speed 1.0"));
        // Forty ticks at speed 1.0 run past the stop tick of 35, so the preview ends.
        assertTrue(run("tick 40").contains("end preview"));
        shown(); // the next frame puts the pose back
        assertTrue(run("look").contains("svrengine:skill=preview tick 30/35"));
        // Ctrl+S sends kind 1; the status shows the server's answer.
        run("key CTRL+S", "tick");
        spot("Saved svrengine:slash");
        Path file = dir.resolve("config/svrengine/animations/slash.json");
        String json = Files.readString(file);
        assertTrue(json.contains("\"endTick\": 30") && json.contains("\"stopTick\": 35"), json);
        assertTrue(json.contains("\"tick\": 30") && json.contains("\"rightArm\"") && json.contains("2.93"), json);
        // Whitespace is stripped because the file is pretty-printed.
        assertTrue(json.replaceAll("\\s", "").contains("\"body\":{\"x\":0.05}"), json);
        // Key 15 was deleted and key 25 was moved to 30, so neither may be saved.
        assertFalse(json.contains("\"tick\": 15") || json.contains("\"tick\": 25"), json);
        // Delete needs a second click.
        click("Delete");
        spot("Click again to delete");
        // The first click only asks to confirm; the file must still be there.
        assertTrue(Files.exists(file));
        click("Delete");
        // The removal is answered by the server, so a tick passes before the file is checked.
        run("tick");
        assertFalse(Files.exists(file));
        assertFalse(shown().contains(" slash"));
        run("quit");
    }

    @Test
    void npcEditor(@TempDir Path dir) throws IOException {
        write(dir, "npcs/bandit.json", "{\"name\":\"Bandit\",\"model\":\"svrengine:knight\",\"faction\":\"hostile\"}");
        open(dir, "NPCs");
        spot("bandit");
        spot("[field] Bandit");
        click("New");
        // The name is refused, and the open draft stays on the bandit.
        pick("Bad Name");
        spot("Not a usable name");
        // Copy starts from the open NPC, so its fields still read Bandit.
        click("Copy");
        pick("guard1");
        spot("guard1  *");
        spot("[field] Bandit");
        // Basic page: name, faction, a bad then a good number.
        set("Name", "Guard");
        // One click moves the faction from hostile to guard, as the saved file shows.
        click(right("Faction", ""));
        spot("Guard");
        set("Health", "4x");
        // A value that does not parse is drawn in red and left in the field.
        assertTrue(shown().contains("#E5534B [field*] 4x"));
        set("Health", "40");
        assertTrue(shown().contains("#E3E5E8 [field*] 40"));
        // Looks page: the model (idle and walk are guessed), scale, a hand item, hidden bones.
        click("Looks");
        click(right("Model", ""));
        // Choosing the model also fills idle and walk with that model's animation names, as the
        // saved file shows.
        pick("knight");
        set("Scale", "2");
        set("Width", "0.9");
        click(right("Main hand", ""));
        pick("iron_sw");
        click(right("Main bone", ""));
        assertTrue(shown().contains("right_arm"));
        pick("left_hand");
        set("Hide bones", "head");
        String s = shown();
        assertTrue(s.contains("hiding head]") && s.contains("[item minecraft:iron_sword"), "the preview shows the draft");
        // Skills: add two, edit the first, move the second up, remove it.
        click("Add skill");
        set("Damage", "6");
        set("Area", "2.5");
        click(right("Projectile", ""));
        pick("fire_ch");
        // The first skill's row reflects the damage set above.
        assertTrue(shown().contains("1. —  range 3, damage 6,"));
        click("Add skill");
        set("Cooldown", "20");
        click("Move up");
        // After Move up, the second skill, with damage 4, is first.
        assertTrue(shown().contains("1. —  range 3, damage 4,"));
        click("Remove");
        // Remove takes the selected skill, the one just moved, so the damage-6 skill is back in
        // first place.
        assertTrue(shown().contains("1. —  range 3, damage 6,"));
        spot("Skills");
        run("click 200 176");
        spot("Skill 1");
        click("Skills");
        click("Spawn");
        // Spawn is refused for a draft that has not been saved.
        spot("Save the NPC first");
        click("Save");
        run("tick");
        spot("Saved svrengine:guard1");
        String json = Files.readString(dir.resolve("config/svrengine/npcs/guard1.json"));
        for (String part : new String[]{"\"name\": \"Guard\"", "\"faction\": \"guard\"", "\"health\": 40", "\"scale\": 2", "\"width\": 0.9",
                "\"idle\": \"animation.knight.idle\"", "\"walk\": \"animation.knight.walk\"", "\"main_hand\": \"minecraft:iron_sword\"",
                "\"main_hand_bone\": \"left_hand\"", "\"head\"", "\"damage\": 6", "\"area\": 2.5", "\"projectile\": \"minecraft:fire_charge\""})
            assertTrue(json.contains(part), part + " in " + json);
        // Cooldown 20 belonged to the removed skill, so it must not be saved.
        assertFalse(json.contains("\"cooldown\": 20"), json);
        // Spawn sends the command; the NPC appears.
        assertTrue(click("Spawn").contains("Spawned svrengine:guard1"));
        run("tick");
        assertTrue(run("look").contains("svrengine:npc \"Guard\""));
        // Import: with no file it says so and opens the folder; with one it uploads it as a model.
        String out = click("Import");
        // With no model file present, Import prints "open <folder>"; the status must then name
        // that same folder.
        Matcher m = Pattern.compile("open (.*)").matcher(out);
        assertTrue(m.find(), out);
        spot("No .geo.json files in " + m.group(1));
        // A model placed there under the name Wolf gets its own animation file.
        knight(Path.of(m.group(1)), "Wolf", "{\"format_version\":\"1.8.0\",\"animations\":{\"animation.wolf.idle\":{\"loop\":true,\"bones\":{}}}}");
        click("Import");
        pick("Wolf");
        run("tick");
        spot("Saved svrengine:wolf");
        for (String f : new String[]{".geo.json", ".png", ".animation.json"}) {
            assertTrue(Files.exists(dir.resolve("config/svrengine/models/wolf" + f)), f);
            Files.delete(Path.of(m.group(1), "Wolf" + f)); // the import folder is fixed per JVM: leave it empty
        }
        spot("svrengine:wo");
        // Delete needs a second click.
        click("Delete");
        spot("Click again to delete");
        click("Delete");
        run("tick");
        assertFalse(Files.exists(dir.resolve("config/svrengine/npcs/guard1.json")));
        run("quit");
    }

    @Test
    void modelAnimationEditor(@TempDir Path dir) throws IOException {
        knight(dir.resolve("config/svrengine/models"), "wolf", "{\"format_version\":\"1.8.0\",\"animations\":{\"animation.wolf.howl\":"
                + "{\"loop\":true,\"animation_length\":1.0,\"bones\":{\"head\":{\"rotation\":[\"math.sin(query.anim_time*90)*10\",0,0]},"
                + "\"body\":{\"rotation\":{\"0.0\":[0,0,0],\"0.5\":[5,0,0]}}}}}}");
        write(dir, "npcs/wolf.json", "{\"model\":\"svrengine:wolf\",\"idle\":\"animation.wolf.howl\"}");
        open(dir, "NPCs");
        click("Animations");
        spot("howl");
        spot("Loop");
        // A key on the molang row's bone: that channel is shown as not editable.
        lane("1s");
        spot("Key at 1.00 s");
        spot("root");
        click(right("Bone", ""));
        // The bone picker lists all 9 bones of the knight geometry.
        assertTrue(shown().contains("9 options"), "every bone of the model");
        pick("head");
        // The head's rotation is a molang expression, so that channel cannot be edited.
        spot("This channel uses");
        // New animation: length, loop mode, a key with position set by slider and wheel, a cleared channel.
        click("New");
        // The key added above made the draft dirty, so the first New only warns.
        spot("Unsaved changes; click again to discard them");
        click("New");
        pick("bite");
        spot("bite");
        spot("Once");
        set("Length (s)", "2");
        click("Once");
        // One click changes the mode from Once to Loop.
        assertTrue(shown().contains("(390,63) #E3E5E8 Loop"));
        // A second click changes it from Loop to Hold last frame, saved as hold_on_last_frame.
        run("click 392 65");
        spot("Hold last frame");
        lane("1s");
        click(right("Bone", ""));
        pick("right_arm");
        click("Position");
        assertTrue(run("click 438 105").contains("main: svrengine:pose"), "the preview shows the pose");
        run("scroll 400 118 1");
        spot("24.00");
        spot("0.25");
        click("Scale");
        run("click 393 105");
        spot("1.50");
        click("Clear channel");
        // Clear channel drops the 1.50 scale, so no scale is saved.
        assertFalse(shown().contains("1.50"));
        // This adds a key at 0.5 s on an empty spot, only to delete it, so the saved clip has no
        // 0.5.
        lane("0.5s");
        spot("Key at 0.50 s");
        run("key DELETE");
        spot("Clip settings");
        lane("1s");
        set("Time (s)", "1.25");
        spot("Key at 1.25 s");
        run("click 200 262");
        assertTrue(run("key SPACE").contains("main: svrengine:play"));
        // Save sends the whole model with this animation changed; the molang row is kept.
        run("key CTRL+S", "tick");
        spot("Saved svrengine:wolf");
        Path anims = dir.resolve("config/svrengine/models/wolf.animation.json");
        String json = Files.readString(anims);
        // The checks below only see the text from the bite entry onward.
        String bite = json.substring(json.indexOf("animation.wolf.bite"));
        assertTrue(bite.contains("hold_on_last_frame") && bite.contains("\"animation_length\": 2,"), json);
        assertTrue(bite.contains("\"1.25\": [") && !bite.contains("0.5") && !bite.contains("scale"), json);
        // The molang row in howl must survive a save of the whole file.
        assertTrue(json.contains("math.sin(query.anim_time*90)*10"), json);
        // Copy starts from the open animation, not from a blank one.
        click("Copy");
        pick("bite2");
        run("key CTRL+S", "tick");
        json = Files.readString(anims);
        assertTrue(json.substring(json.indexOf("animation.wolf.bite2")).contains("hold_on_last_frame"), json);
        // Deleting an animation asks twice; the first in the list leaves it for the next one.
        click("bite");
        click("Delete");
        spot("Click again to delete");
        click("Delete");
        run("tick");
        // The closing quote keeps "bite2" from matching.
        assertFalse(Files.readString(anims).contains("bite\""));
        spot("bite2");
        // Only a list entry ending in exactly " bite" counts, so bite2 is not mistaken for it.
        assertFalse(shown().lines().anyMatch(l -> l.endsWith(" bite")));
        // Another model: the built-in knight, saved then restored.
        click("Models");
        pick("svrengine:knight");
        spot("knight");
        run("key CTRL+S", "tick");
        // Saving a built-in model writes its geometry into the config folder.
        assertTrue(Files.exists(dir.resolve("config/svrengine/models/knight.geo.json")));
        click("Restore");
        // Restore needs a second click; it removes the saved override.
        click("Restore");
        run("tick");
        spot("Restored svrengine:knight");
        assertFalse(Files.exists(dir.resolve("config/svrengine/models/knight.geo.json")));
        // The saved wolf model can be deleted (twice); the editor returns to the NPC editor.
        click("Models");
        pick("svrengine:wolf");
        click("Delete model");
        // Delete model also needs a second click.
        click("Delete model");
        run("tick");
        assertFalse(Files.exists(dir.resolve("config/svrengine/models/wolf.geo.json")));
        assertTrue(shown().contains("[screen] NpcEditorScreen"));
        run("quit");
    }
}
