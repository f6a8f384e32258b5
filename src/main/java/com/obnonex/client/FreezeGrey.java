package com.obnonex.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.obnonex.core.lore.FreezeLook;

import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_284;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5944;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * The timeline freeze's grey grade as a world pass. At the end of the world render the frame is
 * copied and drawn back through the {@value #PROGRAM} program at {@link FreezeLook#grey()}; then
 * {@link FreezeLook#worldPass} tells the CRT not to grey it a second time. While the grade runs, the
 * finale figures are drawn after it ({@link #late()}), so they keep their colour. If the program
 * fails, the pass stays off and the CRT greys the frame instead.
 */
public final class FreezeGrey {
    private FreezeGrey() {}

    /** Core program: vertex format POSITION, Sampler0 the frame copy, vec4 uniform Grey (x = grey level). */
    static final String PROGRAM = "penumbra_freeze_grey";

    private static class_5944 program;
    private static class_284 grey;
    private static class_291 quad;
    private static int copyTex = -1, copyFbo = -1, copyW, copyH;
    private static boolean failed;
    private static volatile boolean reload;

    /** Whether this frame's grade runs, so the finale figures wait for it (Chapter3Client skips them). */
    static boolean late() {
        return !failed && FreezeLook.grey() > 0.0F;
    }

    /** Resource reload: the program is rebuilt on the next frame, and a failed pass tries again. */
    static void reload() {
        reload = true;
        failed = false;
    }

    /** WorldRenderEvents.LAST: grade the frame, then draw the finale figures over it. */
    static void onLast(class_4587 m, class_243 cam, float tickDelta) {
        if (!late()) return;
        FreezeLook.worldPass(grade(FreezeLook.grey()));
        class_4597.class_4598 vc = class_310.method_1551().method_22940().method_23000();
        FinaleClient.renderWorld(m, vc, cam, tickDelta);
        vc.method_22993();
    }

    /** Copies the main target and draws it back greyed; false when the program failed. */
    private static boolean grade(float g) {
        class_310 mc = class_310.method_1551();
        class_276 main = mc.method_1522();
        try {
            if (reload) {
                reload = false;
                closeProgram();
            }
            ensure(mc, main.field_1482, main.field_1481);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copyFbo);
            GL30.glBlitFramebuffer(0, 0, copyW, copyH, 0, 0, copyW, copyH, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
            main.method_1235(true);
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            program.method_34583("Sampler0", copyTex);
            if (grey != null) grey.method_35657(g, 0, 0, 0);
            program.method_34586();
            quad.method_1353();
            quad.method_35665();
            class_291.method_1354();
            program.method_34585();
            return true;
        } catch (Throwable t) {
            failed = true;
            PenumbraClient.LOG.error("Penumbra: cinza do congelamento desligado após erro; o CRT acinzenta", t);
            try {
                close();
            } catch (Throwable ignored) {
            }
            return false;
        } finally {
            main.method_1235(true);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }

    private static void ensure(class_310 mc, int w, int h) throws Exception {
        if (program == null) {
            program = new class_5944(mc.method_1478(), PROGRAM, class_290.field_1592);
            grey = program.method_34582("Grey");
        }
        if (quad == null) {
            class_287 b = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1592);
            b.method_22912(-1, -1, 0);
            b.method_22912(1, -1, 0);
            b.method_22912(1, 1, 0);
            b.method_22912(-1, 1, 0);
            quad = new class_291(class_291.class_8555.field_44793);
            quad.method_1353();
            quad.method_1352(b.method_60800());
            class_291.method_1354();
        }
        if (copyTex >= 0 && w == copyW && h == copyH) return;
        deleteCopy();
        copyW = w;
        copyH = h;
        copyTex = GlStateManager._genTexture();
        GlStateManager._bindTexture(copyTex);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, null);
        GlStateManager._bindTexture(0);
        copyFbo = GlStateManager.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, copyFbo);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, copyTex, 0);
        int status = GlStateManager.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("framebuffer da cópia incompleto: " + status);
        }
    }

    private static void closeProgram() {
        if (program != null) program.close();
        program = null;
        grey = null;
    }

    private static void deleteCopy() {
        if (copyFbo >= 0) GlStateManager._glDeleteFramebuffers(copyFbo);
        if (copyTex >= 0) GlStateManager._deleteTexture(copyTex);
        copyTex = copyFbo = -1;
    }

    private static void close() {
        closeProgram();
        deleteCopy();
        if (quad != null) quad.close();
        quad = null;
    }
}
