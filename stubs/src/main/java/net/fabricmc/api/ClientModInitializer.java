// Stand-in for Fabric Loader (net.fabricmc.api.ClientModInitializer); not Fabric Loader itself.
package net.fabricmc.api;

/** A mod's "client" entrypoint, run on the client after the "main" ones. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
