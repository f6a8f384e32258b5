// Stand-in for Minecraft 1.21.1 (net/minecraft/block/BlockSetType); not Minecraft itself.
package net.minecraft;

public final class class_8177 {
    static final class_8177 WOOD = new class_8177("oak", true, "wooden");
    static final class_8177 IRON = new class_8177("iron", false, "iron");

    private final boolean canOpenByHand;
    private final String soundPrefix;

    /**
     * The name argument is dropped here, unlike the game's record, which keeps it.
     */
    public class_8177(String name, boolean canOpenByHand, String soundPrefix) {
        this.canOpenByHand = canOpenByHand;
        this.soundPrefix = soundPrefix;
    }

    public boolean comp_1471() { return canOpenByHand; } // canOpenByHand
    class_3414 doorSound(boolean open) { return class_4970.sound("block." + soundPrefix + "_door." + (open ? "open" : "close")); }
    class_3414 trapdoorSound(boolean open) { return class_4970.sound("block." + soundPrefix + "_trapdoor." + (open ? "open" : "close")); }
}
