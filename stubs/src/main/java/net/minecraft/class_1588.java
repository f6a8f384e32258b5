// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/mob/HostileEntity); not Minecraft itself.
package net.minecraft;

public abstract class class_1588 extends class_1314 implements class_1569 {
    protected class_1588(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
    }
    public static class_5132.class_5133 method_26918() { // createHostileAttributes
        // Minecraft's hostile attributes also add attack damage; this stub returns the mob
        // attributes unchanged.
        return class_1308.method_26828();
    }
    public boolean method_7076(class_1657 player) { // isAngryAt
        return true;
    }
}
