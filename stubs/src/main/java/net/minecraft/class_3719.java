// Stand-in for Minecraft 1.21.1 (net/minecraft/block/entity/BarrelBlockEntity); not Minecraft itself.
package net.minecraft;

public class class_3719 extends class_2621 {
    public class_3719(class_2338 pos, class_2680 state) {
        super(pos, state, 27);
    }
}
