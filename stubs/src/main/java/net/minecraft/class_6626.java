// Stand-in for Minecraft 1.21.1 (net/minecraft/structure/StructurePiecesCollector); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_6626 implements class_6130 {
    private final List<class_3443> pieces = new ArrayList<>();

    @Override
    public void method_35462(class_3443 p0) { pieces.add(p0); } // addPiece
    public class_6624 method_38714() { return new class_6624(List.copyOf(pieces)); } // toList
}
