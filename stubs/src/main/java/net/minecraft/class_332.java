// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/DrawContext); not Minecraft itself.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

/**
 * What screens and HUD layers draw on. Nothing reaches a screen: drawing calls do nothing, but the matrix
 * stack, the window's scaled size, the shader colour and the end of drawn text are real.
 */
public class class_332 {
    private final class_310 client;
    private final class_4587 matrices = new class_4587();

    public class_332(class_310 client) {
        this.client = client;
    }

    public void method_25290(class_2960 p0, int p1, int p2, float p3, float p4, int p5, int p6, int p7, int p8) { } // drawTexture
    public void method_25291(class_2960 p0, int p1, int p2, int p3, float p4, float p5, int p6, int p7, int p8, int p9) { } // drawTexture
    public void method_25293(class_2960 p0, int p1, int p2, int p3, int p4, float p5, float p6, int p7, int p8, int p9, int p10) { } // drawTexture
    public void method_25294(int p0, int p1, int p2, int p3, int p4) { } // fill
    public void method_25296(int p0, int p1, int p2, int p3, int p4, int p5) { } // fillGradient
    public void method_27534(class_327 p0, class_2561 p1, int p2, int p3, int p4) { } // drawCenteredTextWithShadow
    public int method_51421() { return client.method_22683().method_4486(); } // getScaledWindowWidth
    public void method_51422(float p0, float p1, float p2, float p3) { RenderSystem.setShaderColor(p0, p1, p2, p3); } // setShaderColor
    public void method_51427(class_1799 p0, int p1, int p2) { } // drawItem
    /**
     * Returns x plus the text width, shadow or not, while Minecraft's text renderer adds 1 when a
     * shadow is drawn.
     */
    public int method_51430(class_327 p0, class_5481 p1, int p2, int p3, int p4, boolean p5) { return p2 + p0.method_30880(p1); } // drawText
    public int method_51433(class_327 p0, String p1, int p2, int p3, int p4, boolean p5) { return p2 + p0.method_1727(p1); } // drawText
    public int method_51439(class_327 p0, class_2561 p1, int p2, int p3, int p4, boolean p5) { return p2 + p0.method_27525(p1); } // drawText
    public int method_51443() { return client.method_22683().method_4502(); } // getScaledWindowHeight
    public class_4587 method_51448() { return matrices; } // getMatrices
    public void method_51452() { } // draw
    public void method_51741(Runnable p0) { p0.run(); } // draw
    public int method_60649(class_327 p0, class_2561 p1, int p2, int p3, int p4, int p5) { return p2 + p0.method_27525(p1); } // drawTextWithBackground
}
