// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/mob/Angerable); not Minecraft itself.
package net.minecraft;

public interface class_5354 {
    boolean method_18395(class_1309 target); // canTarget
    class_1309 method_5968(); // getTarget
    void method_5980(class_1309 target); // setTarget
    class_1309 method_6065(); // getAttacker
}
