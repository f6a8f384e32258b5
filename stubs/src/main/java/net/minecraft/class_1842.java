// Stand-in for Minecraft 1.21.1 (net/minecraft/potion/Potion); not Minecraft itself.
package net.minecraft;

/** A potion kind (nothing reads its effects here). */
public class class_1842 {
    public class_1842(String baseName, class_1293... effects) {
    }
}
