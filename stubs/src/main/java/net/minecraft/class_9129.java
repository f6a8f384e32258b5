// Stand-in for Minecraft 1.21.1 (net/minecraft/network/RegistryByteBuf); not Minecraft itself.
package net.minecraft;

public class class_9129 extends class_2540 {
    private final class_5455 registryManager;

    public class_9129(io.netty.buffer.ByteBuf parent) {
        this(parent, class_5455.INSTANCE);
    }

    public class_9129(io.netty.buffer.ByteBuf parent, class_5455 registryManager) {
        super(parent);
        this.registryManager = registryManager;
    }

    public class_5455 method_56349() { return registryManager; } // getRegistryManager
}
