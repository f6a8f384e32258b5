// Stand-in for Minecraft 1.21.1 (net/minecraft/sound/SoundEvent); not Minecraft itself.
package net.minecraft;

public class class_3414 {
    private final class_2960 id;
    private final Float fixedRange;

    private class_3414(class_2960 id, Float fixedRange) {
        this.id = id;
        this.fixedRange = fixedRange;
    }

    public class_2960 method_14833() { return id; } // getId
    public static class_3414 method_47908(class_2960 p0) { return new class_3414(p0, null); } // of

    @Override
    public boolean equals(Object o) {
        return o instanceof class_3414 s && s.id.equals(id) && java.util.Objects.equals(s.fixedRange, fixedRange);
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash here, unlike Minecraft's record, which hashes the fixed range
        // too.
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "SoundEvent[" + id + "]";
    }
}
