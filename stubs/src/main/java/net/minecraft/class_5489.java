// Stand-in for Minecraft 1.21.1 (net/minecraft/client/font/MultilineText); not Minecraft itself.
package net.minecraft;

import java.util.List;

/** Text laid out in lines (wrapped to a width); drawing is a no-op that still tells where the text ends. */
public interface class_5489 {
    class_5489 field_26528 = new class_5489() { // EMPTY
        @Override public void method_30889(class_332 p0, int p1, int p2, int p3, int p4) { }
        @Override public int method_30896(class_332 p0, int p1, int p2, int p3, int p4) { return p2; }
    };

    static class_5489 method_30890(class_327 p0, class_2561 p1, int p2) { // create (renderer, text, maxWidth)
        List<class_5481> lines = List.copyOf(p0.method_1728(p1, p2));
        return new class_5489() {
            @Override public void method_30889(class_332 c, int x, int y, int lineHeight, int color) { }
            @Override public int method_30896(class_332 c, int x, int y, int lineHeight, int color) { return y + lines.size() * lineHeight; }
        };
    }

    void method_30889(class_332 p0, int p1, int p2, int p3, int p4); // drawCenterWithShadow (context, x, y, lineHeight, color)
    int method_30896(class_332 p0, int p1, int p2, int p3, int p4); // draw (context, x, y, lineHeight, color)
}
