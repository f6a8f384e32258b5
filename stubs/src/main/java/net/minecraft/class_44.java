// Stand-in for Minecraft 1.21.1 (net/minecraft/loot/provider/number/ConstantLootNumberProvider); not Minecraft itself.
package net.minecraft;

public final class class_44 implements class_5658 {
    private final float value;

    private class_44(float value) {
        this.value = value;
    }
    public static class_44 method_32448(float p0) { return new class_44(p0); } // create
    /**
     * The game's version takes a loot context rather than a Random, and it likewise returns the
     * stored value unchanged.
     */
    @Override
    public float nextFloat(java.util.Random random) { return value; }
}
