package com.garnovel.svrengine;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;

/** Test helper: starts the mod through the Host on a game directory, with data written first. */
public final class Game {
    private Game() {
    }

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

    public static Host start(Path gameDir) {
        return Host.start(gameDir);
    }

    /** Runs each line and returns all they printed, one string. */
    public static String run(Host host, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) host.run(line).forEach(l -> out.append(l).append('\n'));
        return out.toString();
    }

    public static String text(List<String> lines) {
        return String.join("\n", lines);
    }
}
