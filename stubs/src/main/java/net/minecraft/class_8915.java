// Stand-in for Minecraft 1.21.1 (net/minecraft/server/ServerTickManager); not Minecraft itself.
package net.minecraft;

/** Whether the server's worlds are frozen (time and non-player entities stop; players and tick events go on). */
public class class_8915 implements class_8921 {
    private boolean frozen;

    @Override
    public void method_54675(boolean frozen) { // setFrozen
        this.frozen = frozen;
    }

    @Override
    public boolean method_54754() { // isFrozen
        return frozen;
    }
}
