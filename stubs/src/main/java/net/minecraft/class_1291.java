// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/effect/StatusEffect); not Minecraft itself.
package net.minecraft;

public class class_1291 {
    /**
     * The id is ignored; Minecraft's constructor takes a category and a colour.
     */
    class_1291(class_2960 id) {
    }
}
