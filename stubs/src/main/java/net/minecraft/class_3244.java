// Stand-in for Minecraft 1.21.1 (net/minecraft/server/network/ServerPlayNetworkHandler); not Minecraft itself.
package net.minecraft;

/**
 * The server end of a player's connection. The client views the same game state, so a packet is applied or
 * printed as the player would notice it: sounds print, a velocity update moves the entity.
 */
public class class_3244 extends class_8609 implements class_5629 {
    public class_3222 field_14140; // player

    public class_3244(net.minecraft.server.MinecraftServer server, class_3222 player) {
        super(server);
        this.field_14140 = player;
    }

    @Override
    public void method_14364(class_2596 packet) { // sendPacket
        if (packet instanceof class_2767 p) {
            host.Out.line("sound " + p.method_11460().comp_349().method_14833() + " vol=" + p.method_11463() + " pitch=" + p.method_11462());
        } else if (packet instanceof class_2770 p) {
            host.Out.line("sound stop " + (p.method_12145() == null ? "*" : p.method_12145().toString()));
        } else if (packet instanceof class_2743 p) {
            class_1297 e = field_14140.method_37908().method_8469(p.method_11818());
            if (e != null) e.method_18800(p.method_11815(), p.method_11816(), p.method_11819());
        }
    }

    /** Moves the player within its world to the given place and facing. */
    public void method_14363(double x, double y, double z, float yaw, float pitch) { // requestTeleport
        field_14140.method_5808(x, y, z, yaw, pitch);
    }
}
