// Stand-in for Minecraft 1.21.1 (net/minecraft/world/gen/StructureAccessor); not Minecraft itself.
package net.minecraft;

public class class_5138 {
    private final class_3218 world;

    public class_5138(class_3218 world) {
        this.world = world;
    }
    /** The placed start of a structure in the tag with a piece holding {@code pos}, or null. */
    public class_3449 method_57560(class_2338 pos, class_6862<class_3195> structureTag) { return world.structureContaining(pos, structureTag); } // getStructureContaining
}
