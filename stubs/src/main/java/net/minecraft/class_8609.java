// Stand-in for Minecraft 1.21.1 (net/minecraft/server/network/ServerCommonNetworkHandler); not Minecraft itself.
package net.minecraft;

/** One player's connection to the server; the host's connection is local, so its latency stays 0. */
public abstract class class_8609 {
    protected final net.minecraft.server.MinecraftServer server;
    protected int latency;

    protected class_8609(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    public abstract void method_14364(class_2596 packet); // sendPacket

    public int method_52405() { // getLatency
        return latency;
    }
}
