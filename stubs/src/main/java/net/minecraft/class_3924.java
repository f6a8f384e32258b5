// Stand-in for Minecraft 1.21.1 (net/minecraft/block/entity/CampfireBlockEntity); not Minecraft itself.
package net.minecraft;

public class class_3924 extends class_2586 {
    public class_3924(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
}
