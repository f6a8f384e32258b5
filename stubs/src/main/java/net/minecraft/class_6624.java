// Stand-in for Minecraft 1.21.1 (net/minecraft/structure/StructurePiecesList); not Minecraft itself.
package net.minecraft;

import java.util.List;

public record class_6624(List<class_3443> comp_132) { // pieces
}
