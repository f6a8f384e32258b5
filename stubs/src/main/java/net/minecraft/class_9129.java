// Stand-in for Minecraft 1.21.1 (net/minecraft/network/RegistryByteBuf); not Minecraft itself.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129(io.netty.buffer.ByteBuf parent) {
        this(parent, class_5455.INSTANCE);
    }

    public class_9129(io.netty.buffer.ByteBuf parent, class_5455 registryManager) {
        super(parent);
    }
}
