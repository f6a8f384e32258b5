// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/RenderLayer); not Minecraft itself.
package net.minecraft;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/** A named way of drawing, with the texture it binds (none for the block layers). One instance per name and texture. */
public class class_1921 {
    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();
    /**
     * Only a name and texture; Minecraft's layers also carry vertex format, draw mode and render
     * state.
     */
    private final String name;
    private final class_2960 texture;

    private class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    private static class_1921 of(String name, class_2960 texture) {
        return LAYERS.computeIfAbsent(name + "|" + texture, k -> new class_1921(name, texture));
    }

    public static class_1921 method_23026(class_2960 p0) { return of("eyes", p0); } // getEyes
    public static class_1921 method_23578(class_2960 p0) { return of("entity_cutout_no_cull", p0); } // getEntityCutoutNoCull
    public static class_1921 method_23580(class_2960 p0) { return of("entity_translucent", p0); } // getEntityTranslucent
    public static class_1921 method_23689(class_2960 p0) { return of("entity_translucent_cull", p0); } // getEntityTranslucentCull
    public static class_1921 method_23581() { return of("cutout", null); } // getCutout

    public String name() { return name; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1921 l && name.equals(l.name) && Objects.equals(texture, l.texture);
    }

    @Override
    public int hashCode() { return 31 * name.hashCode() + Objects.hashCode(texture); }

    @Override
    public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
