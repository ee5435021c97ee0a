package com.garnovel.svrengine;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.gson.AnimationSerializing;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

/**
 * Loads one kind of svrengine data - skills, animations, NPCs or models - and lets it be edited in
 * game. Each kind is the data that shipped in the jar, overlaid by the files saved in its
 * config folder.
 */
public final class DataStore {

    /** The fixed set of editable kinds (indices into {@link #KINDS}). Also carried by the wire protocol. */
    public static final int SKILL = 0, ANIMATION = 1, NPC = 2, MODEL = 3;

    /**
     * Each validator returns its input unchanged when the content is valid, so read() can pass the
     * result straight on and save() can ignore it.
     */
    static final DataStore SKILLS = new DataStore("assets/svrengine/svrengine_skills",
            "skills", ".json",
            json -> {
                // Parsing to a JsonObject first means any top-level value that is not an object
                // fails here as well.
                Skill.parse(JsonParser.parseString(json).getAsJsonObject()); // throws if invalid
                return json;
            });

    static final DataStore ANIMATIONS = new DataStore("assets/svrengine/player_animations",
            "animations", ".json",
            json -> {
                // Must parse as a Player Animator animation.
                if (AnimationSerializing.deserializeAnimation(new StringReader(json)).isEmpty())
                    throw new IllegalArgumentException("not a Player Animator animation");
                return json;
            });

    static final DataStore NPCS = new DataStore("assets/svrengine/svrengine_npcs",
            "npcs", ".json",
            json -> {
                NpcDef.parse(JsonParser.parseString(json).getAsJsonObject()); // throws if invalid
                return json;
            });

    static final DataStore MODELS = new DataStore("assets/svrengine/svrengine_models",
            "models", ModelFiles.GEO,
            ModelFiles::check); // to disk, three files - see ModelFiles

    /**
     * The order here must match SKILL, ANIMATION, NPC and MODEL, because of() indexes this array
     * with the int that arrives over the wire.
     */
    private static final DataStore[] KINDS = { SKILLS, ANIMATIONS, NPCS, MODELS };

    static DataStore of(int kind) {
        // Kind ints come from clients, so an out-of-range value is rejected here rather than left
        // to raise an index error.
        if (kind < 0 || kind >= KINDS.length) throw new IllegalArgumentException("no such kind: " + kind);
        return KINDS[kind];
    }

    private final String jarDir;
    private final String folder;
    private final String suffix;
    private final UnaryOperator<String> check;

    /**
     * All three maps are replaced whole on every load and never changed in place, so a reader on
     * another thread sees either the old set or the new one.
     */
    private volatile Map<class_2960, String> builtIn = Map.of();
    private volatile Map<class_2960, String> saved = Map.of();
    private volatile Map<class_2960, String> all = Map.of();

    private DataStore(String jarDir, String folder, String suffix, UnaryOperator<String> check) {
        this.jarDir = jarDir;
        this.folder = folder;
        this.suffix = suffix;
        this.check = check;
    }

    /** Disk folder under {@code config/svrengine/}: "skills", "animations", "npcs" or "models". */
    Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("svrengine").resolve(folder);
    }

    String load() {
        builtIn = read(FabricLoader.getInstance().getModContainer("svrengine")
                .flatMap(m -> m.findPath(jarDir)).orElse(null));
        // A missing config folder reads as no saved entries; it is only created when the first
        // save writes a file.
        saved = read(Files.isDirectory(dir()) ? dir() : null);
        // The merge has to run after both reads, because saved entries override built-in entries
        // that share an id.
        all = merge(builtIn, saved);
        String summary = all.size() + " " + folder + ", " + saved.size() + " saved in " + dir();
        SvrEngine.LOGGER.info(summary);
        return summary;
    }

    Map<class_2960, String> all() { return all; }

    Set<class_2960> builtInIds() { return builtIn.keySet(); }

    Set<class_2960> savedIds() { return saved.keySet(); }

    /** Validates, writes the file, and reloads. Throws if the content is invalid. */
    void save(class_2960 id, String json) throws IOException {
        // checkId runs before the path is built, so an id containing ".." or a leading "/" cannot
        // resolve outside dir().
        Path file = dir().resolve(checkId(id).method_12832() + suffix);
        // Validate before writing, so a bad file is never written.
        check.apply(json);
        // Models are handled apart because one entry is three files, and ModelFiles writes the
        // JSON as given rather than re-serializing it.
        if (this == MODELS) {                     // one model spans three files
            ModelFiles.write(file, json);         // JSON in, three files out
            load();
            return;
        }
        // Re-serialize as valid, pretty JSON.
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        // Animations are named after their id.
        if (this == ANIMATIONS) obj.addProperty("name", nameOf(id));
        Files.createDirectories(file.getParent());
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(obj) + "\n",
                StandardCharsets.UTF_8);
        // The reload rereads everything from disk, so the new entry goes through the same checks
        // as every other saved file.
        load();
    }

    /** Deletes a saved entry. Returns {@code true} if a built-in copy is still active. */
    boolean delete(class_2960 id) throws IOException {
        Path file = dir().resolve(checkId(id).method_12832() + suffix);
        if (this == MODELS) ModelFiles.delete(file);
        else Files.deleteIfExists(file);
        load();
        // The return value is true when the deleted entry had been overriding a built-in entry,
        // which now shows again.
        return builtIn.containsKey(id);
    }

    /**
     * The animation name of an id: the id's path, with a nested folder reading as {@code _}
     * ("dance/k-pop" becomes "dance_k-pop").
     */
    public static String nameOf(class_2960 id) {
        return id.method_12832().replace('/', '_');
    }

    /** Built-ins first, then saved entries on top (saved wins on a shared id). */
    static Map<class_2960, String> merge(Map<class_2960, String> shipped, Map<class_2960, String> saved) {
        Map<class_2960, String> m = new HashMap<>(shipped);
        m.putAll(saved); // overrides on shared ids
        // The copy is immutable, so callers of all() cannot change the live map.
        return Map.copyOf(m);
    }

    /** "scout/dash.json" with suffix ".json" → "svrengine:scout/dash"; null if the suffix doesn't match. */
    static class_2960 idFor(String relativePath, String suffix) {
        String p = relativePath.replace('\\', '/');
        if (!p.endsWith(suffix)) return null;
        // Backslashes were turned into slashes above, so Windows relative paths give the same ids
        // as Unix ones.
        return class_2960.method_12829("svrengine:" + p.substring(0, p.length() - suffix.length()));
    }

    /** Only svrengine: ids with a plain (slashes allowed) path may be written to disk. */
    static class_2960 checkId(class_2960 id) {
        if (!id.method_12836().equals("svrengine"))
            throw new IllegalArgumentException("only svrengine: entries can be edited");
        if (id.method_12832().isEmpty() || id.method_12832().contains("..") || id.method_12832().startsWith("/"))
            throw new IllegalArgumentException("not a usable name: " + id.method_12832());
        return id;
    }

    // --- internals ---

    /** Reads {@code root} recursively, mapping each matching file to an id. Bad files are skipped. */
    private Map<class_2960, String> read(Path root) {
        Map<class_2960, String> out = new HashMap<>();
        if (root == null) return out;
        try (Stream<Path> files = Files.walk(root)) {
            // This filter is broad; idFor still checks the suffix, and a failed parse later only
            // skips that one file.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(suffix))::iterator) {
                String rel = root.relativize(f).toString();
                class_2960 id = idFor(rel, suffix);
                if (id == null) continue;
                try {
                    String json = check.apply(this == MODELS ? ModelFiles.read(f)
                            : Files.readString(f, StandardCharsets.UTF_8));
                    // The value is stored re-serialized in compact form, so pretty-printing and
                    // whitespace in files never reach the wire.
                    out.put(id, JsonParser.parseString(json).toString()); // compact JSON for the wire
                } catch (IOException | RuntimeException e) {
                    SvrEngine.LOGGER.error("{} {} ({}) not loaded: {}", folder, id, f, e.getMessage());
                }
            }
        } catch (IOException | UncheckedIOException e) {
            // If the walk itself fails, also on a subfolder it cannot read, whatever entries were
            // read before the failure are still returned.
            SvrEngine.LOGGER.error("Could not read {} from {}", folder, root, e);
        }
        return out;
    }

}
