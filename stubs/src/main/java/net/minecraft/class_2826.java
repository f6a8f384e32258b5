// Stand-in for Minecraft 1.21.1 (net/minecraft/world/chunk/ChunkSection); not Minecraft itself.
package net.minecraft;

/** A 16x16x16 part of a chunk. */
public class class_2826 {
    private final class_2791 chunk;
    private final int sectionY;

    public class_2826(class_2791 chunk, int sectionY) {
        this.chunk = chunk;
        this.sectionY = sectionY;
    }
    /** The state at local coordinates (0..15 each). */
    public class_2680 method_12254(int p0, int p1, int p2) { // getBlockState
        return chunk.world.method_8320(new class_2338(chunk.pos.field_9181 * 16 + p0, sectionY * 16 + p1, chunk.pos.field_9180 * 16 + p2));
    }
    /** Whether any state in the section's palette (generated layers and changed blocks) matches. */
    public boolean method_19523(java.util.function.Predicate<class_2680> predicate) { // hasAny
        class_2680 last = null;
        for (int y = sectionY * 16; y < sectionY * 16 + 16; y++) {
            class_2680 t = class_1937.terrain(y);
            if (t != last && predicate.test(t)) return true;
            last = t;
        }
        it.unimi.dsi.fastutil.longs.LongOpenHashSet changed = changed();
        if (changed != null) for (long p : changed) if (predicate.test(chunk.world.store.get(class_1937.unpackX(p), class_1937.unpackY(p), class_1937.unpackZ(p)))) return true;
        return false;
    }
    /** All air. */
    public boolean method_38292() { // isEmpty
        for (int y = sectionY * 16; y < sectionY * 16 + 16; y++) if (!class_1937.terrain(y).method_26215()) return false;
        it.unimi.dsi.fastutil.longs.LongOpenHashSet changed = changed();
        if (changed != null) for (long p : changed) if (!chunk.world.store.get(class_1937.unpackX(p), class_1937.unpackY(p), class_1937.unpackZ(p)).method_26215()) return false;
        return true;
    }
    private it.unimi.dsi.fastutil.longs.LongOpenHashSet changed() {
        return chunk.world.store.sections.get(class_1937.pack(chunk.pos.field_9181, sectionY, chunk.pos.field_9180));
    }
}
