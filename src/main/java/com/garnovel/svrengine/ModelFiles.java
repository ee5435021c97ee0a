package com.garnovel.svrengine;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * A Blockbench model rests on disk as a set of files: {@code moon.geo.json}, an optional
 * {@code moon.animation.json}, and {@code moon.png}.
 *
 * <p>The editor, though, edits one JSON document. So the wire sees an envelope
 * {@code { geometry, animations?, texture }} with the texture base64-encoded, and this
 * class assembles it from the files and splits it back into them.
 */
public final class ModelFiles {

    public static final String GEO = ".geo.json";
    public static final String ANIMATION = ".animation.json";
    public static final String TEXTURE = ".png";

    /** Largest envelope accepted, in characters. */
    static final int MAX_CHARS = 900_000;

    private ModelFiles() {}

    // --- disk -> envelope ---

    /**
     * Assembles the envelope from {@code moon.geo.json} on disk, reading the animation and
     * texture next to it. Throws if the texture is missing; the animation is optional.
     */
    public static String read(Path geo) throws IOException {
        Path animation = sibling(geo, ANIMATION);
        Path texture = sibling(geo, TEXTURE);
        // Only the texture is required; a model missing its png is skipped by DataStore.read.
        if (!Files.exists(texture))
            throw new IllegalArgumentException("no " + texture.getFileName() + " next to it");

        JsonObject o = new JsonObject();
        o.add("geometry", JsonParser.parseString(Files.readString(geo, StandardCharsets.UTF_8)));
        if (Files.exists(animation))
            o.add("animations",
                    JsonParser.parseString(Files.readString(animation, StandardCharsets.UTF_8)));
        o.addProperty("texture",
                Base64.getEncoder().encodeToString(Files.readAllBytes(texture)));
        return o.toString();
    }

    // --- envelope -> disk ---

    /**
     * Writes the files next to {@code geo}. Deletes the animation file if the envelope
     * has no animations.
     */
    static void write(Path geo, String json) throws IOException {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        Files.createDirectories(geo.getParent());
        // The geometry is written first; if a later step fails, the files on disk can be left as a
        // mix of new and old.
        Files.writeString(geo, gson.toJson(o.get("geometry")) + "\n", StandardCharsets.UTF_8);
        if (o.has("animations"))
            Files.writeString(sibling(geo, ANIMATION), gson.toJson(o.get("animations")) + "\n",
                    StandardCharsets.UTF_8);
        else
            Files.deleteIfExists(sibling(geo, ANIMATION));
        Files.write(sibling(geo, TEXTURE),
                Base64.getDecoder().decode(o.get("texture").getAsString()));
    }

    static void delete(Path geo) throws IOException {
        Files.deleteIfExists(geo);
        Files.deleteIfExists(sibling(geo, ANIMATION));
        Files.deleteIfExists(sibling(geo, TEXTURE));
    }

    /**
     * Validates the envelope: throws if the geometry has no {@code minecraft:geometry},
     * if the animation has no {@code "animations"} key, if the texture is not a PNG, or
     * if the whole thing is longer than {@value #MAX_CHARS} characters.
     * Returns the JSON string unchanged for convenience.
     */
    public static String check(String json) {
        // The length is counted in characters of the envelope, which includes the texture as
        // base64.
        if (json.length() > MAX_CHARS)
            throw new IllegalArgumentException("model is " + (json.length() / 1_000) + " KB, more than 900 KB");

        JsonObject o = JsonParser.parseString(json).getAsJsonObject();

        // A missing "geometry" object makes this throw as well, which also counts as invalid.
        JsonElement geometry = o.getAsJsonObject("geometry").get("minecraft:geometry");
        if (geometry == null || !geometry.isJsonArray() || geometry.getAsJsonArray().isEmpty())
            throw new IllegalArgumentException(
                    "geometry has no \"minecraft:geometry\" (export from Blockbench as a GeckoLib / Bedrock entity model)");

        if (o.has("animations") && !o.getAsJsonObject("animations").has("animations"))
            throw new IllegalArgumentException("the animation file has no \"animations\"");

        byte[] png = Base64.getDecoder().decode(o.get("texture").getAsString());
        // Only the first four signature bytes are compared, but the length check requires at least
        // eight.
        if (png.length < 8 || png[0] != (byte) 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G')
            throw new IllegalArgumentException("texture is not a PNG");

        return json;
    }

    // --- helpers ---

    private static Path sibling(Path geo, String suffix) {
        String name = geo.getFileName().toString();
        // This assumes the name ends with ".geo.json": "moon.geo.json" becomes "moon.png".
        return geo.resolveSibling(name.substring(0, name.length() - GEO.length()) + suffix);
    }
}
