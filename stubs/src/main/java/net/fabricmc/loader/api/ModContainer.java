// Stand-in for Fabric Loader (net.fabricmc.loader.api.ModContainer); not Fabric Loader itself.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

/** A loaded mod: where its files are. */
public interface ModContainer {
    /** The mod's file at {@code file} (relative to its root, e.g. {@code assets/x/y.png}), if it exists. */
    Optional<Path> findPath(String file);
}
