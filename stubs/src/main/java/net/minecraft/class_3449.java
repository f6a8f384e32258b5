// Stand-in for Minecraft 1.21.1 (net/minecraft/structure/StructureStart); not Minecraft itself.
package net.minecraft;

/** A placed structure: its pieces and the chunk it starts in. */
public class class_3449 {
    private final class_3195 structure;
    private final class_1923 pos;
    private final class_6624 children;

    /**
     * The references count is dropped here, while Minecraft keeps it.
     */
    public class_3449(class_3195 structure, class_1923 pos, int references, class_6624 children) {
        this.structure = structure;
        this.pos = pos;
        this.children = children;
    }
    public java.util.List<class_3443> method_14963() { return children.comp_132(); } // getChildren
    public boolean method_16657() { return !children.comp_132().isEmpty(); } // hasChildren
    public class_1923 method_34000() { return pos; } // getPos
    public class_3195 getStructure() { return structure; }
    /** The box around all the pieces. */
    public class_3341 getBoundingBox() {
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (class_3443 p : children.comp_132()) {
            class_3341 b = p.method_14935();
            x0 = Math.min(x0, b.method_35415()); y0 = Math.min(y0, b.method_35416()); z0 = Math.min(z0, b.method_35417());
            x1 = Math.max(x1, b.method_35418()); y1 = Math.max(y1, b.method_35419()); z1 = Math.max(z1, b.method_35420());
        }
        // With no pieces this gives a zero-height box at the start chunk's start x and z, where
        // Minecraft throws instead.
        return children.comp_132().isEmpty() ? new class_3341(pos.method_8326(), 0, pos.method_8328(), pos.method_8326(), 0, pos.method_8328())
                : new class_3341(x0, y0, z0, x1, y1, z1);
    }
}
