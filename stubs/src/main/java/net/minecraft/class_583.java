// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/entity/model/EntityModel); not Minecraft itself.
package net.minecraft;

import java.util.function.Function;

public abstract class class_583<T extends class_1297> extends class_3879 {
    protected class_583() {
        this(class_1921::method_23578);
    }

    protected class_583(Function<class_2960, class_1921> layerFactory) {
        super(layerFactory);
    }

    public abstract void method_2819(T p0, float p1, float p2, float p3, float p4, float p5); // setAngles
}
