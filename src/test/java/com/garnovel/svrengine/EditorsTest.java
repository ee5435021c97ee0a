package com.garnovel.svrengine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The animation, NPC and model animation editors, driven through the Host's keys, mouse and screen. */
class EditorsTest {
    private static final String KNIGHT = "/assets/svrengine/svrengine_models/knight.";
    private Host h;

    private String run(String... lines) { return Game.run(h, lines); }

    private String screen() { return run("screen"); }

    /** The top-left (x, y) of a text shown on the screen, matched at its line's end ("(x,y) #RRGGBB text"). */
    private static int[] spot(String screen, String text) {
        Matcher m = Pattern.compile("^\\((\\d+),(\\d+)\\) #\\w{6} " + Pattern.quote(text) + "$", Pattern.MULTILINE).matcher(screen);
        assertTrue(m.find(), text + " not shown:\n" + screen);
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** Clicks what shows {@code text}, as a person reading the screen would. */
    private String tap(String text) {
        int[] p = spot(screen(), text);
        return run("click " + (p[0] + 1) + " " + (p[1] + 2));
    }

    /** Clicks the box right of a panel label (a text field or a picker/cycle row); with text, retypes the field. */
    private String row(String label, String text) {
        int[] p = spot(screen(), label);
        String out = run("click 465 " + (p[1] + 2));
        if (text == null) return out;
        run("key END");
        for (int i = 0; i < 14; i++) run("key BACKSPACE");
        return out + run("type " + text);
    }

    /** Clicks the timeline's key lane under the ruler label {@code mark} (a tick, or seconds like "1s"). */
    private String lane(String mark) {
        Matcher m = Pattern.compile("^\\((\\d+),198\\) #9AA0A8 " + Pattern.quote(mark) + "$", Pattern.MULTILINE).matcher(screen());
        assertTrue(m.find(), mark);
        return run("click " + (Integer.parseInt(m.group(1)) - 2) + " 220");
    }

    private String pick(String text) { return run("type " + text, "key ENTER"); }

    private void open(Path dir, String button) {
        h = Game.start(dir);
        run("key F6", "tick");
        tap(button);
    }

    private static byte[] res(String suffix) throws IOException {
        try (InputStream in = EditorsTest.class.getResourceAsStream(KNIGHT + suffix)) { return in.readAllBytes(); }
    }

    /** Writes the knight's geometry and texture as model {@code name} in {@code folder}, with the given animations. */
    private static void model(Path folder, String name, String animations) throws IOException {
        Files.createDirectories(folder);
        Files.write(folder.resolve(name + ".geo.json"), res("geo.json"));
        Files.write(folder.resolve(name + ".png"), res("png"));
        Files.writeString(folder.resolve(name + ".animation.json"), animations);
    }

    @Test
    void animationEditor(@TempDir Path dir) throws IOException {
        Game.write(dir, "animations/wave.json", "{\"emote\":{\"endTick\":10,\"stopTick\":12,\"degrees\":true,"
                + "\"moves\":[{\"tick\":0,\"head\":{\"yaw\":10}}]}}");
        open(dir, "Animations");
        String s = screen();
        spot(s, "demo_cast");
        spot(s, "wave");
        // New with a taken name is refused; Import picks a registered clip, then a name.
        tap("New");
        pick("wave");
        spot(screen(), "That name is taken");
        tap("Import");
        assertTrue(screen().contains("svrengine:demo_cast"));
        pick("demo");
        pick("slash");
        s = screen();
        spot(s, "svrengine:slash  *");
        spot(s, "Clip settings");
        row("Length", "30");
        row("Return", "5");
        // A click on the timeline's lane adds a key.
        lane("25");
        s = screen();
        spot(s, "Key at tick 25");
        String easing = s.lines().filter(l -> l.startsWith("(390,63)")).findFirst().orElseThrow();
        run("click 395 65");
        assertFalse(screen().contains(easing), easing);
        // Right arm pitch by slider, head pitch by the wheel, then the head is cleared.
        run("click 440 120");
        spot(screen(), "168°");
        tap("Head");
        run("scroll 400 120 1");
        spot(screen(), "1°");
        tap("Clear part");
        assertFalse(screen().contains("#E3E5E8 1°"));
        tap("Body");
        run("scroll 400 158 1");
        spot(screen(), "0.05");
        row("Tick", "30");
        spot(screen(), "Key at tick 30");
        // Another key is added, then deleted with the Delete key.
        lane("15");
        spot(screen(), "Key at tick 15");
        run("key DELETE");
        spot(screen(), "Clip settings");
        // Back on key 30 the player holds its pose; Play runs the clip and returns to the pose.
        lane("30");
        spot(screen(), "Key at tick 30");
        assertTrue(run("look").contains("svrengine:skill=preview tick 30/35"));
        assertTrue(run("key SPACE").contains("start preview speed 1.0"));
        assertTrue(run("tick 40").contains("end preview"));
        screen(); // the next frame puts the pose back
        assertTrue(run("look").contains("svrengine:skill=preview tick 30/35"));
        // Ctrl+S sends kind 1; the status shows the server's answer.
        run("key CTRL+S", "tick");
        spot(screen(), "Saved svrengine:slash");
        Path file = dir.resolve("config/svrengine/animations/slash.json");
        String json = Files.readString(file);
        assertTrue(json.contains("\"endTick\": 30") && json.contains("\"stopTick\": 35"), json);
        assertTrue(json.contains("\"tick\": 30") && json.contains("\"rightArm\"") && json.contains("2.93"), json);
        assertTrue(json.replaceAll("\\s", "").contains("\"body\":{\"x\":0.05}"), json);
        assertFalse(json.contains("\"tick\": 15") || json.contains("\"tick\": 25"), json);
        // Delete needs a second click.
        tap("Delete");
        spot(screen(), "Click again to delete");
        assertTrue(Files.exists(file));
        tap("Delete");
        run("tick");
        assertFalse(Files.exists(file));
        assertFalse(screen().contains(" slash"));
        run("quit");
    }

    @Test
    void npcEditor(@TempDir Path dir) throws IOException {
        Game.write(dir, "npcs/bandit.json", "{\"name\":\"Bandit\",\"model\":\"svrengine:knight\",\"faction\":\"hostile\"}");
        open(dir, "NPCs");
        spot(screen(), "bandit");
        spot(screen(), "[field] Bandit");
        tap("New");
        pick("Bad Name");
        spot(screen(), "Not a usable name");
        tap("Copy");
        pick("guard1");
        spot(screen(), "guard1  *");
        spot(screen(), "[field] Bandit");
        // Basic page: name, faction, a bad then a good number.
        row("Name", "Guard");
        row("Faction", null);
        spot(screen(), "Guard");
        row("Health", "4x");
        assertTrue(screen().contains("#E5534B [field*] 4x"));
        row("Health", "40");
        assertTrue(screen().contains("#E3E5E8 [field*] 40"));
        // Looks page: the model (idle and walk are guessed), scale, a hand item, hidden bones.
        tap("Looks");
        row("Model", null);
        pick("knight");
        row("Scale", "2");
        row("Width", "0.9");
        row("Main hand", null);
        pick("iron_sw");
        row("Main bone", null);
        assertTrue(screen().contains("right_arm"));
        pick("left_hand");
        row("Hide bones", "head");
        String s = screen();
        assertTrue(s.contains("hiding head]") && s.contains("[item minecraft:iron_sword"), "the preview shows the draft");
        // Skills: add two, edit the first, move the second up, remove it.
        tap("Add skill");
        row("Damage", "6");
        row("Area", "2.5");
        row("Projectile", null);
        pick("fire_ch");
        assertTrue(screen().contains("1. —  range 3, damage 6,"));
        tap("Add skill");
        row("Cooldown", "20");
        tap("Move up");
        assertTrue(screen().contains("1. —  range 3, damage 4,"));
        tap("Remove");
        assertTrue(screen().contains("1. —  range 3, damage 6,"));
        spot(screen(), "Skills");
        run("click 200 176");
        spot(screen(), "Skill 1");
        tap("Skills");
        tap("Spawn");
        spot(screen(), "Save the NPC first");
        tap("Save");
        run("tick");
        spot(screen(), "Saved svrengine:guard1");
        String json = Files.readString(dir.resolve("config/svrengine/npcs/guard1.json"));
        for (String part : new String[]{"\"name\": \"Guard\"", "\"faction\": \"guard\"", "\"health\": 40", "\"scale\": 2", "\"width\": 0.9",
                "\"idle\": \"animation.knight.idle\"", "\"walk\": \"animation.knight.walk\"", "\"main_hand\": \"minecraft:iron_sword\"",
                "\"main_hand_bone\": \"left_hand\"", "\"head\"", "\"damage\": 6", "\"area\": 2.5", "\"projectile\": \"minecraft:fire_charge\""})
            assertTrue(json.contains(part), part + " in " + json);
        assertFalse(json.contains("\"cooldown\": 20"), json);
        // Spawn sends the command; the NPC appears.
        assertTrue(tap("Spawn").contains("Spawned svrengine:guard1"));
        run("tick");
        assertTrue(run("look").contains("svrengine:npc \"Guard\""));
        // Import: with no file it says so and opens the folder; with one it uploads it as a model.
        String out = tap("Import");
        Matcher m = Pattern.compile("open (.*)").matcher(out);
        assertTrue(m.find(), out);
        spot(screen(), "No .geo.json files in " + m.group(1));
        model(Path.of(m.group(1)), "Wolf", "{\"format_version\":\"1.8.0\",\"animations\":{\"animation.wolf.idle\":{\"loop\":true,\"bones\":{}}}}");
        tap("Import");
        pick("Wolf");
        run("tick");
        spot(screen(), "Saved svrengine:wolf");
        for (String f : new String[]{".geo.json", ".png", ".animation.json"}) {
            assertTrue(Files.exists(dir.resolve("config/svrengine/models/wolf" + f)), f);
            Files.delete(Path.of(m.group(1), "Wolf" + f)); // the import folder is fixed per JVM: leave it empty
        }
        spot(screen(), "svrengine:wo");
        // Delete needs a second click.
        tap("Delete");
        spot(screen(), "Click again to delete");
        tap("Delete");
        run("tick");
        assertFalse(Files.exists(dir.resolve("config/svrengine/npcs/guard1.json")));
        run("quit");
    }

    @Test
    void modelAnimationEditor(@TempDir Path dir) throws IOException {
        model(dir.resolve("config/svrengine/models"), "wolf", "{\"format_version\":\"1.8.0\",\"animations\":{\"animation.wolf.howl\":"
                + "{\"loop\":true,\"animation_length\":1.0,\"bones\":{\"head\":{\"rotation\":[\"math.sin(query.anim_time*90)*10\",0,0]},"
                + "\"body\":{\"rotation\":{\"0.0\":[0,0,0],\"0.5\":[5,0,0]}}}}}}");
        Game.write(dir, "npcs/wolf.json", "{\"model\":\"svrengine:wolf\",\"idle\":\"animation.wolf.howl\"}");
        open(dir, "NPCs");
        tap("Animations");
        String s = screen();
        spot(s, "howl");
        spot(s, "Loop");
        // A key on the molang row's bone: that channel is shown as not editable.
        lane("1s");
        spot(screen(), "Key at 1.00 s");
        spot(screen(), "root");
        row("Bone", null);
        assertTrue(screen().contains("9 options"), "every bone of the model");
        pick("head");
        spot(screen(), "This channel uses");
        // New animation: length, loop mode, a key with position set by slider and wheel, a cleared channel.
        tap("New");
        spot(screen(), "Unsaved changes; click again to discard them");
        tap("New");
        pick("bite");
        s = screen();
        spot(s, "bite");
        spot(s, "Once");
        row("Length (s)", "2");
        tap("Once");
        assertTrue(screen().contains("(390,63) #E3E5E8 Loop"));
        run("click 392 65");
        spot(screen(), "Hold last frame");
        lane("1s");
        row("Bone", null);
        pick("right_arm");
        tap("Position");
        assertTrue(run("click 438 105").contains("main: svrengine:pose"), "the preview shows the pose");
        run("scroll 400 118 1");
        s = screen();
        spot(s, "24.00");
        spot(s, "0.25");
        tap("Scale");
        run("click 393 105");
        spot(screen(), "1.50");
        tap("Clear channel");
        assertFalse(screen().contains("1.50"));
        lane("0.5s");
        spot(screen(), "Key at 0.50 s");
        run("key DELETE");
        spot(screen(), "Clip settings");
        lane("1s");
        row("Time (s)", "1.25");
        spot(screen(), "Key at 1.25 s");
        run("click 200 262");
        assertTrue(run("key SPACE").contains("main: svrengine:play"));
        // Save sends the whole model with this animation changed; the molang row is kept.
        run("key CTRL+S", "tick");
        spot(screen(), "Saved svrengine:wolf");
        Path anims = dir.resolve("config/svrengine/models/wolf.animation.json");
        String json = Files.readString(anims);
        String bite = json.substring(json.indexOf("animation.wolf.bite"));
        assertTrue(bite.contains("hold_on_last_frame") && bite.contains("\"animation_length\": 2,"), json);
        assertTrue(bite.contains("\"1.25\": [") && !bite.contains("0.5") && !bite.contains("scale"), json);
        assertTrue(json.contains("math.sin(query.anim_time*90)*10"), json);
        // Copy starts from the open animation, not from a blank one.
        tap("Copy");
        pick("bite2");
        run("key CTRL+S", "tick");
        json = Files.readString(anims);
        assertTrue(json.substring(json.indexOf("animation.wolf.bite2")).contains("hold_on_last_frame"), json);
        // Deleting an animation asks twice.
        tap("howl");
        tap("Delete");
        spot(screen(), "Click again to delete");
        tap("Delete");
        run("tick");
        assertFalse(Files.readString(anims).contains("howl"));
        // Another model: the built-in knight, saved then restored.
        tap("Models");
        pick("svrengine:knight");
        spot(screen(), "knight");
        run("key CTRL+S", "tick");
        assertTrue(Files.exists(dir.resolve("config/svrengine/models/knight.geo.json")));
        tap("Restore");
        tap("Restore");
        run("tick");
        spot(screen(), "Restored svrengine:knight");
        assertFalse(Files.exists(dir.resolve("config/svrengine/models/knight.geo.json")));
        // The saved wolf model can be deleted (twice); the editor returns to the NPC editor.
        tap("Models");
        pick("svrengine:wolf");
        tap("Delete model");
        tap("Delete model");
        run("tick");
        assertFalse(Files.exists(dir.resolve("config/svrengine/models/wolf.geo.json")));
        assertTrue(screen().contains("[screen] NpcEditorScreen"));
        run("quit");
    }
}
