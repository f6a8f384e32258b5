// Stand-in for Minecraft 1.21.1 (net/minecraft/world/HeightLimitView); not Minecraft itself.
package net.minecraft;

/** The vertical extent of a world: y from -64 (bottom) up to 320 (exclusive top), the same in every dimension here. */
public interface class_5539 {
    default int getHeight() { return 384; }
    default int method_31600() { return method_31607() + getHeight(); } // getTopY
    default boolean method_31601(int p0) { return p0 < method_31607() || p0 >= method_31600(); } // isOutOfHeightLimit
    default int method_31603(int p0) { return p0 - (method_31607() >> 4); } // sectionCoordToIndex
    default int method_31607() { return -64; } // getBottomY
    default int countVerticalSections() { return getHeight() >> 4; }
}
