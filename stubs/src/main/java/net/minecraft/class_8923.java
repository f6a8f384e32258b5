// Stand-in for Minecraft 1.21.1 (net/minecraft/block/TransparentBlock); not Minecraft itself.
package net.minecraft;

public class class_8923 extends class_2248 {
    private static final com.mojang.serialization.MapCodec<class_8923> CODEC = method_54094(class_8923::new);
    public class_8923(class_4970.class_2251 settings) {
        // Unlike Minecraft, forces the settings non-opaque.
        super(settings.method_22488());
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends class_8923> method_53969() { return CODEC; } // getCodec
}
