package com.obnonex.client;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/**
 * Buffers that turn a vanilla renderer's output into a ghost. The eye layer is kept, tinted and faded;
 * every other layer is redrawn with {@code tex}: translucent and tinted, or, under a shader pack (where
 * translucent entities render badly), as a dim additive glow.
 */
final class GhostConsumers implements class_4597 {
    private final class_4597 inner;
    private final class_2960 tex;
    private final class_1921 eyesLayer;
    private final int tint;
    private final float alpha;
    private final boolean shaders;

    GhostConsumers(class_4597 inner, class_2960 tex, class_1921 eyesLayer, int tint, float alpha,
                   boolean shaders) {
        this.inner = inner;
        this.tex = tex;
        this.eyesLayer = eyesLayer;
        this.tint = tint;
        this.alpha = Math.max(0f, Math.min(1f, alpha));
        this.shaders = shaders;
    }

    @Override
    public class_4588 getBuffer(class_1921 layer) {
        if (eyesLayer.equals(layer))
            return new Tinted(inner.getBuffer(eyesLayer), tint, alpha, 1f);
        if (shaders)
            return new Tinted(inner.getBuffer(class_1921.method_23026(tex)), tint, alpha * 0.5f, 1f);
        return new Tinted(inner.getBuffer(class_1921.method_23580(tex)), tint, 1f, alpha);
    }

    /** Passes vertices through, multiplying each colour by the tint times {@code k} and its alpha by {@code a}. */
    static final class Tinted implements class_4588 {
        private final class_4588 out;
        private final float r, g, b, a;

        Tinted(class_4588 out, int rgb, float k, float a) {
            this.out = out;
            this.r = (rgb >> 16 & 255) / 255f * k;
            this.g = (rgb >> 8 & 255) / 255f * k;
            this.b = (rgb & 255) / 255f * k;
            this.a = a;
        }

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            out.method_22912(x, y, z);
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            out.method_1336(Math.round(red * r), Math.round(green * g), Math.round(blue * b), Math.round(alpha * a));
            return this;
        }

        @Override
        public class_4588 method_22915(float red, float green, float blue, float alpha) {
            return method_1336((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f), (int) (alpha * 255f));
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            out.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v) {
            out.method_60796(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            out.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            out.method_22914(x, y, z);
            return this;
        }
    }
}
