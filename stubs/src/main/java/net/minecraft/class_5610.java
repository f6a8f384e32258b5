// Stand-in for Minecraft 1.21.1 (net/minecraft/client/model/ModelPartData); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One node of a model definition: its cuboids, its transform and its named children. */
public class class_5610 {
    private final List<class_5606.Cuboid> cuboids;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(List<class_5606.Cuboid> cuboids, class_5603 transform) {
        this.cuboids = cuboids;
        this.transform = transform;
    }

    /** Adds (or replaces) a child; a replaced child's own children move to the new one. */
    public class_5610 method_32117(String p0, class_5606 p1, class_5603 p2) { // addChild
        class_5610 data = new class_5610(p1.cuboids(), p2);
        class_5610 old = children.put(p0, data);
        if (old != null) data.children.putAll(old.children);
        return data;
    }

    /** Bakes this node and its children into model parts at their default transform. */
    class_630 createPart(int textureWidth, int textureHeight) {
        List<class_630.class_628> baked = new ArrayList<>();
        for (class_5606.Cuboid c : cuboids) baked.add(c.bake());
        Map<String, class_630> parts = new LinkedHashMap<>();
        children.forEach((name, data) -> parts.put(name, data.createPart(textureWidth, textureHeight)));
        class_630 part = new class_630(baked, parts);
        part.setDefaultTransform(transform);
        part.setTransform(transform);
        return part;
    }
}
