// Stand-in for Minecraft 1.21.1 (net/minecraft/client/model/ModelPart); not Minecraft itself.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Quaternionf;

/** A baked model node: transform, cuboids and named children. Rendering walks the tree without drawing. */
public final class class_630 {
    public float field_3657; // pivotX
    public float field_3656; // pivotY
    public float field_3655; // pivotZ
    public float field_3654; // pitch
    public float field_3675; // yaw
    public float field_3674; // roll
    public float field_37938 = 1.0F; // xScale
    public float field_37939 = 1.0F; // yScale
    public float field_37940 = 1.0F; // zScale
    public boolean field_3665 = true; // visible
    private final List<class_630.class_628> cuboids;
    private final Map<String, class_630> children;
    private class_5603 defaultTransform = class_5603.field_27701;

    public class_630(List<class_630.class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = cuboids;
        this.children = children;
    }

    public void setTransform(class_5603 t) {
        field_3657 = t.pivotX; field_3656 = t.pivotY; field_3655 = t.pivotZ;
        field_3654 = t.pitch; field_3675 = t.yaw; field_3674 = t.roll;
    }
    public void setDefaultTransform(class_5603 t) { defaultTransform = t; }
    public void method_41923() { // resetTransform
        setTransform(defaultTransform);
        field_37938 = field_37939 = field_37940 = 1.0F;
    }
    public void method_17138(class_630 p0) { // copyTransform
        field_37938 = p0.field_37938; field_37939 = p0.field_37939; field_37940 = p0.field_37940;
        field_3654 = p0.field_3654; field_3675 = p0.field_3675; field_3674 = p0.field_3674;
        field_3657 = p0.field_3657; field_3656 = p0.field_3656; field_3655 = p0.field_3655;
    }
    public void method_2851(float p0, float p1, float p2) { field_3657 = p0; field_3656 = p1; field_3655 = p2; } // setPivot

    public class_630 method_32086(String p0) { // getChild
        class_630 child = children.get(p0);
        if (child == null) throw new NoSuchElementException("Can't find part " + p0);
        return child;
    }
    public List<class_630.class_628> cuboids() { return cuboids; }
    /** This part and every part below it, parents first. */
    public Stream<class_630> traverse() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(class_630::traverse));
    }

    /** Moves the matrices into this part's frame: pivot (pixels to blocks), rotation roll-yaw-pitch, scale. */
    public void method_22703(class_4587 p0) { // rotate
        p0.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F)
            p0.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        if (field_37938 != 1.0F || field_37939 != 1.0F || field_37940 != 1.0F)
            p0.method_22905(field_37938, field_37939, field_37940);
    }
    /** Walks the visible tree in each part's frame; the cuboids would be emitted here, but nothing is drawn. */
    public void method_22699(class_4587 p0, class_4588 p1, int p2, int p3, int p4) { // render (matrices, vertices, light, overlay, color)
        if (!field_3665 || (cuboids.isEmpty() && children.isEmpty())) return;
        p0.method_22903();
        method_22703(p0);
        for (class_630 child : children.values()) child.method_22699(p0, p1, p2, p3, p4);
        p0.method_22909();
    }

    /** One box of a part (its bounds in model pixels). */
    public static final class class_628 { // net/minecraft/client/model/ModelPart$Cuboid
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public class_628(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        }
    }
}
