// Stand-in for Fabric Loader (net.fabricmc.api.ModInitializer); not Fabric Loader itself.
package net.fabricmc.api;

/** A mod's "main" entrypoint, run on both sides at start. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
