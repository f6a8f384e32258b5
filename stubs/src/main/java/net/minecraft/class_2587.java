// Stand-in for Minecraft 1.21.1 (net/minecraft/block/entity/BedBlockEntity); not Minecraft itself.
package net.minecraft;

public class class_2587 extends class_2586 {
    public class_2587(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
}
