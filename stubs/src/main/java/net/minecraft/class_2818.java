// Stand-in for Minecraft 1.21.1 (net/minecraft/world/chunk/WorldChunk); not Minecraft itself.
package net.minecraft;

public class class_2818 extends class_2791 {
    public class_2818(class_1937 world, class_1923 pos) {
        super(world, pos);
    }
    /** The block entities in this chunk, by position. */
    public java.util.Map<class_2338, class_2586> method_12214() { // getBlockEntities
        // A new map is built from the world's store on every call, so writes to it reach nothing,
        // unlike Minecraft's getBlockEntities, which returns the chunk's own map.
        java.util.Map<class_2338, class_2586> out = new java.util.LinkedHashMap<>();
        for (class_2586 be : world.store.blockEntities.values()) {
            class_2338 p = be.method_11016();
            if (p.method_10263() >> 4 == pos.field_9181 && p.method_10260() >> 4 == pos.field_9180) out.put(p, be);
        }
        return out;
    }
}
