// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/entity/model/EntityModelLoader); not Minecraft itself.
package net.minecraft;

public class class_5599 {
    public class_630 method_32072(class_5601 p0) { throw new UnsupportedOperationException("TODO"); } // getModelPart
}
