// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.systems.RenderSystem); not blaze3d itself.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

/**
 * The render state the drawing code sets. Nothing is drawn here; the shader colour, textures, program and
 * fog range are kept and can be read back, the blend/depth/cull/mask switches have nothing to act on.
 */
public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};
    private static final class_2960[] SHADER_TEXTURES = new class_2960[12];
    private static class_5944 shader;
    private static float fogStart;
    private static float fogEnd = 1f;

    private RenderSystem() {}

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static void setShaderTexture(int slot, class_2960 texture) {
        SHADER_TEXTURES[slot] = texture;
    }

    /** Uses the program {@code program} gives now. */
    public static void setShader(Supplier<class_5944> program) {
        shader = program.get();
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {
    }

    /** Ordinary alpha blending: source alpha, one minus source alpha. */
    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean write) {
    }

    public static void depthFunc(int func) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {
    }

    /** Clears the buffers in {@code mask}; there are none here. */
    public static void clear(int mask, boolean checkError) {
    }
}
