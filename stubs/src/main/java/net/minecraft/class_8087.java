// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/tab/Tab); not Minecraft itself.
package net.minecraft;

public interface class_8087 {
    void method_48612(java.util.function.Consumer<class_339> consumer); // forEachChild
    class_2561 getTitle();
}
