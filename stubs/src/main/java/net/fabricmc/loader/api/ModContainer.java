// Stand-in for Fabric Loader's ModContainer (net.fabricmc.loader.api.ModContainer).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public interface ModContainer {
    /** A path inside the mod's resources, if it exists. */
    Optional<Path> findPath(String file);
}
