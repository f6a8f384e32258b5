// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/Screen); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen: a title, the client and the size it was laid out at, and its children (widgets it adds in init).
 * Rendering draws nothing; keys and clicks reach the screen and its children.
 */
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

    public class_2561 getTitle() { return field_22785; }

    public final void method_25423(class_310 p0, int p1, int p2) { // init (client, width, height)
        field_22787 = p0;
        field_22793 = p0.field_1772;
        field_22789 = p1;
        field_22790 = p2;
        children.clear();
        drawables.clear();
        method_25426();
    }

    protected void method_25426() { } // init
    public void method_25393() { } // tick
    public void method_25419() { field_22787.method_1507(null); } // close
    public boolean method_25421() { return true; } // shouldPause
    public boolean method_25422() { return true; } // shouldCloseOnEsc

    @Override public void method_25394(class_332 p0, int p1, int p2, float p3) { // render
        method_25420(p0, p1, p2, p3);
        for (class_4068 d : new ArrayList<>(drawables)) d.method_25394(p0, p1, p2, p3);
    }

    public void method_25420(class_332 p0, int p1, int p2, float p3) { method_57735(p0); } // renderBackground
    // Mixin target (ScreenVhsMixin, CreateWorldScreenMixin); intermediary number recalled, not in mc-names.tsv.
    protected void method_57735(class_332 context) { } // renderDarkening

    /** Escape closes the screen when it allows it. */
    @Override public boolean method_25404(int p0, int p1, int p2) { // keyPressed
        if (p0 == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    /** The first child under the mouse that takes the click. */
    @Override public boolean method_25402(double p0, double p1, int p2) { // mouseClicked
        for (class_364 c : new ArrayList<>(children)) if (c.method_25402(p0, p1, p2)) return true;
        return false;
    }

    @Override public List<? extends class_364> method_25396() { return children; } // children

    protected <T extends class_364 & class_4068> T method_37063(T p0) { // addDrawableChild
        drawables.add(p0);
        children.add(p0);
        return p0;
    }

    protected void remove(class_364 child) {
        children.remove(child);
        if (child instanceof class_4068 d) drawables.remove(d);
    }
}
