// Stand-in for Minecraft 1.21.1 (net/minecraft/component/type/LoreComponent); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.List;

public final class class_9290 {
    /**
     * Lists of any length pass here; Minecraft caps lore at 256 lines.
     */
    public static final Codec<class_9290> CODEC = class_2561.CODEC.listOf().xmap(class_9290::new, class_9290::lines);

    private final List<class_2561> lines;

    public class_9290(List<class_2561> lines) {
        this.lines = List.copyOf(lines);
    }

    public List<class_2561> lines() { return lines; }

    @Override public boolean equals(Object o) { return o instanceof class_9290 l && l.lines.equals(lines); }
    @Override public int hashCode() { return lines.hashCode(); }
}
