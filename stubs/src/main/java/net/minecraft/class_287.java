// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/BufferBuilder); not Minecraft itself.
package net.minecraft;

/** Counts the vertices it is given for one draw; ending hands them over as a {@link class_9801}. */
public class class_287 implements class_4588 {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private int vertexCount;
    private boolean building = true;

    class_287(class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
    }

    private void ensureBuilding() {
        if (!building) throw new IllegalStateException("Not building!");
    }

    @Override public class_4588 method_22912(float p0, float p1, float p2) { ensureBuilding(); vertexCount++; return this; } // vertex
    @Override public class_4588 method_22913(float p0, float p1) { ensureBuilding(); return this; } // texture
    @Override public class_4588 method_1336(int p0, int p1, int p2, int p3) { ensureBuilding(); return this; } // color
    @Override public class_4588 method_60796(int p0, int p1) { ensureBuilding(); return this; } // overlay
    @Override public class_4588 method_22921(int p0, int p1) { ensureBuilding(); return this; } // light
    @Override public class_4588 method_22914(float p0, float p1, float p2) { ensureBuilding(); return this; } // normal
    public class_9801 method_60800() { // end
        ensureBuilding();
        building = false;
        if (vertexCount == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new class_9801(mode, format, vertexCount);
    }
}
