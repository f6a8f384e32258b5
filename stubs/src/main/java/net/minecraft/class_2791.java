// Stand-in for Minecraft 1.21.1 (net/minecraft/world/chunk/Chunk); not Minecraft itself.
package net.minecraft;

/** A 16x16 column of a world, seen through the world's blocks; its sections and the structures that touch it. */
public abstract class class_2791 implements class_1922, class_2810 {
    protected final class_1937 world;
    protected final class_1923 pos;
    private final class_2826[] sections;

    protected class_2791(class_1937 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
        this.sections = new class_2826[world.countVerticalSections()];
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826(this, i + (world.method_31607() >> 4));
    }
    public class_2826[] method_12006() { return sections; } // getSectionArray
    public java.util.Map<class_3195, class_3449> method_12016() { // getStructureStarts
        return world instanceof class_3218 sw ? sw.startsAt(pos.field_9181, pos.field_9180) : java.util.Map.of();
    }
    @Override
    public java.util.Map<class_3195, it.unimi.dsi.fastutil.longs.LongSet> method_12179() { // getStructureReferences
        return world instanceof class_3218 sw ? sw.referencesAt(pos.field_9181, pos.field_9180) : java.util.Map.of();
    }
    public class_2826 method_38259(int p0) { return sections[p0]; } // getSection
    @Override
    public class_2680 method_8320(class_2338 p0) { return world.method_8320(p0); } // getBlockState
    @Override
    public class_2586 method_8321(class_2338 p0) { return world.method_8321(p0); } // getBlockEntity
    @Override
    public int method_31607() { return world.method_31607(); } // getBottomY
    @Override
    public int getHeight() { return world.getHeight(); }
}
