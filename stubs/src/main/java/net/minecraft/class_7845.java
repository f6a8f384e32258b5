// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/GridWidget); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A grid of widgets; only its adder is used (CreateWorldGameTabMixin adds a button through it). */
public class class_7845 {
    private final List<class_8021> children = new ArrayList<>();

    public static class class_7939 { // net/minecraft/client/gui/widget/GridWidget$Adder
        private final class_7845 grid;

        public class_7939(class_7845 grid) {
            this.grid = grid;
        }

        /** Adds the widget in the next cell. */
        public <T extends class_8021> T method_47612(T widget) { // add
            // Listed only; no row or column assigned.
            grid.children.add(widget);
            return widget;
        }
    }
}
