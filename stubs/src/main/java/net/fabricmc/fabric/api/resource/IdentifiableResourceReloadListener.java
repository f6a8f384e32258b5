// Stand-in for Fabric API (net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener); not Fabric API itself.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

/** A resource reload listener with an id. */
public interface IdentifiableResourceReloadListener {
    class_2960 getFabricId();
}
