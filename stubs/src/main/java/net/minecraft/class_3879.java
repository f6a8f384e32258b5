// Stand-in for Minecraft 1.21.1 (net/minecraft/client/model/Model); not Minecraft itself.
package net.minecraft;

import java.util.function.Function;

public abstract class class_3879 {
    protected final Function<class_2960, class_1921> layerFactory;

    public class_3879(Function<class_2960, class_1921> layerFactory) {
        this.layerFactory = layerFactory;
    }

    public final class_1921 method_23500(class_2960 p0) { return layerFactory.apply(p0); } // getLayer
    public abstract void method_2828(class_4587 p0, class_4588 p1, int p2, int p3, int p4); // render
}
