// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/player/PlayerAbilities); not Minecraft itself.
package net.minecraft;

public class class_1656 {
    /**
     * This stub lacks Minecraft's flySpeed of 0.05 and walkSpeed of 0.1.
     */
    public boolean field_7478; // allowFlying
    public boolean field_7479; // flying
    public boolean field_7480; // invulnerable
    public boolean field_7477; // creativeMode
    public boolean field_7476 = true; // allowModifyWorld
}
