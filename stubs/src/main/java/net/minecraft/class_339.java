// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/ClickableWidget); not Minecraft itself.
package net.minecraft;

/** A widget with a box, a message, a tooltip and active/visible switches; hovered while the mouse is over it. */
public abstract class class_339 implements class_4068, class_364, class_8021 {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private class_2561 field_22754; // message
    public boolean field_22763 = true; // active
    public boolean field_22764 = true; // visible
    private boolean hovered;
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.field_22754 = message;
    }

    @Override public void method_25394(class_332 p0, int p1, int p2, float p3) { // render
        if (field_22764) hovered = isMouseOver(p1, p2);
    }
    public class_2561 method_25369() { return field_22754; } // getMessage
    public void method_25355(class_2561 p0) { this.field_22754 = p0; } // setMessage
    public void method_47400(class_7919 p0) { this.tooltip = p0; } // setTooltip
    public boolean method_49606() { return hovered; } // isHovered
    @Override public int method_46426() { return x; } // getX
    @Override public int method_46427() { return y; } // getY
    @Override public int method_25368() { return width; } // getWidth
    @Override public int method_25364() { return height; } // getHeight

    public boolean isMouseOver(double mx, double my) {
        return field_22764 && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /** A left click inside an active, visible widget clicks it. */
    @Override
    public boolean method_25402(double p0, double p1, int p2) { // mouseClicked
        if (!field_22763 || p2 != 0 || !isMouseOver(p0, p1)) return false;
        onClick(p0, p1);
        return true;
    }

    public void onClick(double mx, double my) { }
}
