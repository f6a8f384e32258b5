// Stand-in for Minecraft 1.21.1 (net/minecraft/client/font/TextRenderer); not Minecraft itself.
package net.minecraft;

import java.util.List;

public class class_327 {
    public final int field_2000 = 9; // fontHeight

    public int method_1727(String p0) { throw new UnsupportedOperationException("TODO"); } // getWidth
    public int method_27525(class_5348 p0) { throw new UnsupportedOperationException("TODO"); } // getWidth
    public int method_30880(class_5481 p0) { throw new UnsupportedOperationException("TODO"); } // getWidth
    public String method_27523(String p0, int p1) { throw new UnsupportedOperationException("TODO"); } // trimToWidth
    public List<class_5481> method_1728(class_5348 text, int width) { throw new UnsupportedOperationException("TODO"); } // wrapLines
}
