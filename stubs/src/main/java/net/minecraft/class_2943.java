// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/data/TrackedDataHandlerRegistry); not Minecraft itself.
package net.minecraft;

public final class class_2943 {
    private class_2943() {
    }

    public static final class_2941<Byte> field_13319 = class_2941.named("byte"); // BYTE
    public static final class_2941<Boolean> field_13323 = class_2941.named("boolean"); // BOOLEAN
    public static final class_2941<Integer> field_13327 = class_2941.named("integer"); // INTEGER
}
