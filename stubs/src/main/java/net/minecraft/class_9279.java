// Stand-in for Minecraft 1.21.1 (net/minecraft/component/type/NbtComponent); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.Codec;

public class class_9279 {
    public static final Codec<class_9279> CODEC = Codec.of(c -> class_2509.field_11560.toTree(c.nbt), t -> {
        // Only a compound tree decodes; Minecraft's codec also accepts a compound written as SNBT
        // text.
        if (class_2509.field_11560.fromTree(t) instanceof class_2487 n) return new class_9279(n);
        throw new IllegalArgumentException("custom data is not a compound: " + t);
    });

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 p0) { return new class_9279(p0.method_10553()); } // of
    public class_2487 method_57461() { return nbt.method_10553(); } // copyNbt

    @Override public boolean equals(Object o) { return o instanceof class_9279 c && c.nbt.equals(nbt); }
    @Override public int hashCode() { return nbt.hashCode(); }
    @Override public String toString() { return nbt.toString(); }
}
