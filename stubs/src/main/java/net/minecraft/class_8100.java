// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/world/WorldCreator); not Minecraft itself.
package net.minecraft;

import java.util.function.Consumer;

public class class_8100 {
    public void method_48712(Consumer<class_8100> listener) { throw new UnsupportedOperationException("TODO"); } // addListener
    public String method_48715() { throw new UnsupportedOperationException("TODO"); } // getWorldName
    public boolean method_48729() { throw new UnsupportedOperationException("TODO"); } // isDebug

    public record class_8101(class_6880<class_7145> comp_1238) { // net/minecraft/client/gui/screen/world/WorldCreator$WorldType (preset)
    }
}
