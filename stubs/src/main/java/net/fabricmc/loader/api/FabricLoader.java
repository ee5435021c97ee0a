// Stand-in for Fabric Loader's FabricLoader (net.fabricmc.loader.api.FabricLoader).
package net.fabricmc.loader.api;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /** Set by the Host. */
    public Path gameDir = Path.of("run");
    /** Loaded mod ids, filled by the Host. */
    public final Set<String> mods = new HashSet<>();

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public boolean isModLoaded(String id) { return mods.contains(id); }

    public Optional<ModContainer> getModContainer(String id) {
        if (!mods.contains(id)) return Optional.empty();
        // Any listed id gets a container that searches the whole class path, unlike Fabric Loader,
        // where findPath resolves only inside that mod's own root paths.
        return Optional.of(FabricLoader::resource);
    }

    /** Looks the path up on the class path: a directory or a jar entry. */
    static Optional<Path> resource(String file) {
        String name = file.startsWith("/") ? file.substring(1) : file;
        URL url = FabricLoader.class.getClassLoader().getResource(name);
        if (url == null) return Optional.empty();
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.getFileSystem(uri);
                } catch (FileSystemNotFoundException e) {
                    FileSystems.newFileSystem(uri, Map.of());
                }
            }
            Path p = Path.of(uri);
            return Files.exists(p) ? Optional.of(p) : Optional.empty();
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
