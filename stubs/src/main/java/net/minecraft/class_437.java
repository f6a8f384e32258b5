// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/Screen); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4069, class_4068 {
    protected final class_2561 field_22785; // title
    protected class_310 field_22787; // client
    public int field_22789; // width
    public int field_22790; // height
    protected class_327 field_22793; // textRenderer
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 p0, int p1, int p2) { throw new UnsupportedOperationException("TODO"); } // init (client, width, height)
    protected void method_25426() { } // init
    public void method_25393() { } // tick
    public void method_25419() { throw new UnsupportedOperationException("TODO"); } // close
    public boolean method_25421() { return true; } // shouldPause
    public boolean method_25422() { return true; } // shouldCloseOnEsc
    @Override public void method_25394(class_332 p0, int p1, int p2, float p3) { throw new UnsupportedOperationException("TODO"); } // render
    public void method_25420(class_332 p0, int p1, int p2, float p3) { throw new UnsupportedOperationException("TODO"); } // renderBackground
    @Override public boolean method_25404(int p0, int p1, int p2) { throw new UnsupportedOperationException("TODO"); } // keyPressed
    @Override public boolean method_25402(double p0, double p1, int p2) { throw new UnsupportedOperationException("TODO"); } // mouseClicked
    @Override public List<? extends class_364> method_25396() { return children; } // children
    protected <T extends class_364 & class_4068> T method_37063(T p0) { throw new UnsupportedOperationException("TODO"); } // addDrawableChild
}
