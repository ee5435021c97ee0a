package com.garnovel.svrengine;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import host.Host;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;

/**
 * Test helper: starts the mod through the Host on a game directory, with data written first. Tests that drive
 * screens extend it: they read the open screen and click, key and type on it only through Host verbs.
 */
public class Game {
    /**
     * Host screen lines are "(x,y) #RRGGBB text" with upper-case hex. Lines in any other form are
     * skipped by find.
     */
    private static final Pattern LINE = Pattern.compile("\\((\\d+),(\\d+)\\) (#[0-9A-F]{6}) (.*)");

    /** One text the open screen shows, from its Host line "(x,y) #RRGGBB text". */
    public record T(int x, int y, String color, String text) {}

    protected Host host;

    /** Writes {@code content} to config/svrengine/{@code file} under the game directory. */
    public static void write(Path gameDir, String file, String content) {
        try {
            Path path = gameDir.resolve("config/svrengine").resolve(file);
            Files.createDirectories(path.getParent());
            Files.writeString(path, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies the built-in knight's geometry and texture as model {@code name} into {@code folder}, with
     *  {@code animations} as its animation file (null: the knight's own). */
    public static void knight(Path folder, String name, String animations) throws IOException {
        for (String ext : new String[]{".geo.json", ".png", ".animation.json"}) {
            Path to = folder.resolve(name + ext);
            Files.createDirectories(to.getParent());
            // Of the three extensions, only ".animation.json" starts with ".a".
            if (animations != null && ext.startsWith(".a")) Files.writeString(to, animations);
            else try (InputStream in = Game.class.getResourceAsStream("/assets/svrengine/svrengine_models/knight" + ext)) {
                // Existing files are replaced, so copying again into the same folder does not
                // fail.
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static class_2960 id(String path) { return class_2960.method_60655("svrengine", path); }

    public static long count(String out, String part) { return out.lines().filter(l -> l.contains(part)).count(); }

    /** What the Host printed while {@code job} ran. */
    public static String printed(Runnable job) {
        // Only lines added after this size are returned. This relies on the Host's output growing
        // and never being trimmed.
        int from = Host.output().size();
        job.run();
        return String.join("\n", Host.output().subList(from, Host.output().size()));
    }

    /** What the local client printed while it sent the payload, as the editors send it. */
    public static String send(class_8710 payload) {
        return printed(() -> {
            ClientPlayNetworking.send(payload);
            // The flush makes the payload handled while printed still collects, so its output is
            // returned.
            ClientPlayNetworking.flush();
        });
    }

    public static Host start(Path gameDir) {
        return Host.start(gameDir);
    }

    /** Runs each line and returns all they printed, one string. */
    public static String run(Host host, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) host.run(line).forEach(l -> out.append(l).append('\n'));
        return out.toString();
    }

    /** Starts the game and opens the skill editor with its key. */
    protected void open(Path gameDir) {
        host = start(gameDir);
        // The tick lets the screen opened by F6 appear.
        run("key F6", "tick");
    }

    protected String run(String... lines) { return run(host, lines); }

    /** All the open screen shows, as the Host prints it. */
    protected String shown() { return run("screen"); }

    /** The first text shown that matches, or fails listing the screen. */
    protected T find(Predicate<T> p) {
        String s = shown();
        return s.lines().map(LINE::matcher).filter(m -> m.matches())
                .map(m -> new T(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3), m.group(4)))
                .filter(p).findFirst().orElseThrow(() -> new AssertionError("not shown:\n" + s));
    }

    /** The text shown as exactly {@code s}. */
    protected T spot(String s) { return find(t -> t.text().equals(s)); }

    /** The first text right of {@code label} on its line containing {@code part} (a field, a value, a button). */
    protected T right(String label, String part) {
        T l = spot(label);
        // The text must be on the same row and right of the label. An empty part matches the
        // nearest such text in screen order.
        return find(t -> t.y() == l.y() && t.x() > l.x() && t.text().contains(part));
    }

    /** Clicks a text, as a person reading the screen would, and returns what that printed. */
    protected String click(T t) { return run("click " + (t.x() + 1) + " " + (t.y() + 1)); }

    protected String click(String s) { return click(spot(s)); }

    /** Clicks the text field right of {@code label}, empties it and types {@code value}. */
    protected void set(String label, String value) {
        click(right(label, "[field"));
        run("key END");
        // Fourteen backspaces clear values of up to 14 characters; anything longer would keep its
        // start.
        for (int i = 0; i < 14; i++) run("key BACKSPACE");
        // An empty value leaves the field cleared.
        if (!value.isEmpty()) run("type " + value);
    }

    /** Types {@code s} and presses Enter: picks in the picker, or names a new entry. */
    protected String pick(String s) { return run("type " + s, "key ENTER"); }
}
