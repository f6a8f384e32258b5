// Stand-in for Fabric API (net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener); not Fabric API itself.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

/** A reload listener that does its work at once, in {@code method_14491} (reload). */
public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, class_4013 {
}
