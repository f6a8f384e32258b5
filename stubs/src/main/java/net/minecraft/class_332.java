// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/DrawContext); not Minecraft itself.
package net.minecraft;

public class class_332 {
    public void method_25290(class_2960 p0, int p1, int p2, float p3, float p4, int p5, int p6, int p7, int p8) { throw new UnsupportedOperationException("TODO"); } // drawTexture
    public void method_25291(class_2960 p0, int p1, int p2, int p3, float p4, float p5, int p6, int p7, int p8, int p9) { throw new UnsupportedOperationException("TODO"); } // drawTexture
    public void method_25293(class_2960 p0, int p1, int p2, int p3, int p4, float p5, float p6, int p7, int p8, int p9, int p10) { throw new UnsupportedOperationException("TODO"); } // drawTexture
    public void method_25294(int p0, int p1, int p2, int p3, int p4) { throw new UnsupportedOperationException("TODO"); } // fill
    public void method_25296(int p0, int p1, int p2, int p3, int p4, int p5) { throw new UnsupportedOperationException("TODO"); } // fillGradient
    public void method_27534(class_327 p0, class_2561 p1, int p2, int p3, int p4) { throw new UnsupportedOperationException("TODO"); } // drawCenteredTextWithShadow
    public int method_51421() { throw new UnsupportedOperationException("TODO"); } // getScaledWindowWidth
    public void method_51422(float p0, float p1, float p2, float p3) { throw new UnsupportedOperationException("TODO"); } // setShaderColor
    public void method_51427(class_1799 p0, int p1, int p2) { throw new UnsupportedOperationException("TODO"); } // drawItem
    public int method_51430(class_327 p0, class_5481 p1, int p2, int p3, int p4, boolean p5) { throw new UnsupportedOperationException("TODO"); } // drawText
    public int method_51433(class_327 p0, String p1, int p2, int p3, int p4, boolean p5) { throw new UnsupportedOperationException("TODO"); } // drawText
    public int method_51439(class_327 p0, class_2561 p1, int p2, int p3, int p4, boolean p5) { throw new UnsupportedOperationException("TODO"); } // drawText
    public int method_51443() { throw new UnsupportedOperationException("TODO"); } // getScaledWindowHeight
    public class_4587 method_51448() { throw new UnsupportedOperationException("TODO"); } // getMatrices
    public void method_51452() { throw new UnsupportedOperationException("TODO"); } // draw
    public void method_51741(Runnable p0) { throw new UnsupportedOperationException("TODO"); } // draw
    public int method_60649(class_327 p0, class_2561 p1, int p2, int p3, int p4, int p5) { throw new UnsupportedOperationException("TODO"); } // drawTextWithBackground
}
