// Stand-in for Minecraft 1.21.1 (net/minecraft/nbt/NbtString); not Minecraft itself.
package net.minecraft;

public class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = java.util.Objects.requireNonNull(value);
    }

    /**
     * Makes a new instance on every call; Minecraft's version hands back one shared instance for a
     * string of length zero.
     */
    public static class_2519 method_23256(String p0) { return new class_2519(p0); } // of
    @Override public byte method_10711() { return 8; } // getType
    @Override public String method_10714() { return value; } // asString
    @Override public class_2520 method_10707() { return this; } // copy
    @Override public String toString() { return class_2520.quote(value); }
    @Override public boolean equals(Object o) { return o instanceof class_2519 s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
