/*
 * Draws a full-screen noise overlay on the HUD in layers: a cool haze and darkening, an alpha
 * vignette, repeating scanlines, tiled grain from one of six noise textures, and an optional
 * bright "bad band" strip. Textures are generated on the first render and registered with the
 * client's texture manager. Each frame's alphas, UV offsets and band position come from one
 * OverlayModel. Rendering yields to the CRT renderer whenever that one draws, shuts off for good
 * after the first RuntimeException, and restores render state in a finally block.
 */
package com.obnonex.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.obnonex.core.NoiseField;
import com.obnonex.core.OverlayModel;
import com.obnonex.core.PenumbraConfig;

import java.util.Random;

import net.minecraft.class_1011;
import net.minecraft.class_1041;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Overlay de ruído desenhado no HUD. A física (grão, vinheta, varredura, barra ruim,
 * tintura fria) vem de OverlayModel; aqui só se desenha.
 */
public final class OverlayRenderer {

    /**
     * Side of each square noise texture; together with grainSize it sets how many framebuffer
     * pixels one texture tile covers.
     */
    private static final int NOISE_SIZE = 256;
    private static final int VIGNETTE_SIZE = 256;
    // Lente fria: cinza-azulada escura.
    public static final float HAZE_R = 0.24f, HAZE_G = 0.25f, HAZE_B = 0.27f;

    /**
     * The model picks one noiseIndex per frame, and the band uses the next texture, wrapping
     * modulo this length.
     */
    private final class_2960[] noise = new class_2960[6];
    private final class_2960 vignette = class_2960.method_60655("penumbra", "dynamic/vignette");
    private final class_2960 scan = class_2960.method_60655("penumbra", "dynamic/scanlines");
    /**
     * One model instance keeps the pulse and roll triggers between frames.
     */
    private final OverlayModel model = new OverlayModel(new Random());
    /**
     * ready is set only after every texture is registered; failed latches after the first error
     * and is never cleared.
     */
    private boolean ready, failed;

    private void ensureTextures(class_310 client) {
        if (ready) return;
        // Seeding from the nanosecond clock gives different grain each session, and offsetting by
        // i * 7919 gives each of the six textures its own field.
        long seed = System.nanoTime();
        for (int i = 0; i < noise.length; i++) {
            byte[] lum = NoiseField.frame(NOISE_SIZE, seed + i * 7919L);
            class_1011 img = new class_1011(class_1011.class_1012.field_4997, NOISE_SIZE, NOISE_SIZE, false);
            for (int y = 0; y < NOISE_SIZE; y++)
                for (int x = 0; x < NOISE_SIZE; x++) {
                    // The same luminance goes into all three colour bytes, so channel order
                    // doesn't matter; the top byte makes the pixel opaque.
                    int l = NoiseField.unsigned(lum[y * NOISE_SIZE + x]);
                    img.method_4305(x, y, 0xff000000 | (l << 16) | (l << 8) | l);
                }
            noise[i] = class_2960.method_60655("penumbra", "dynamic/noise_" + i);
            client.method_1531().method_4616(noise[i], new class_1043(img));
        }
        // Vinheta: só alfa, cor preta.
        byte[] vig = NoiseField.vignette(VIGNETTE_SIZE);
        class_1011 vimg = new class_1011(class_1011.class_1012.field_4997, VIGNETTE_SIZE, VIGNETTE_SIZE, false);
        for (int y = 0; y < VIGNETTE_SIZE; y++)
            for (int x = 0; x < VIGNETTE_SIZE; x++)
                vimg.method_4305(x, y, NoiseField.unsigned(vig[y * VIGNETTE_SIZE + x]) << 24);
        class_1043 vtex = new class_1043(vimg);
        vtex.method_4527(true, false);
        client.method_1531().method_4616(vignette, vtex);
        // Varredura: padrão 1×N vertical em repetição.
        byte[] prof = NoiseField.scanlineProfile();
        // The texture is one pixel wide and as tall as the profile array.
        class_1011 simg = new class_1011(class_1011.class_1012.field_4997, 1, prof.length, false);
        for (int y = 0; y < prof.length; y++)
            simg.method_4305(0, y, NoiseField.unsigned(prof[y]) << 24);
        client.method_1531().method_4616(scan, new class_1043(simg));
        ready = true;
    }

    /** Desenha o overlay; após o primeiro erro fica desligado. */
    public void render(class_332 ctx) {
        if (failed) return;
        PenumbraConfig config = PenumbraClient.config();
        if (!config.visualsEnabled) return;
        // Se o modo CRT desenhou, ele assume; senão segue o ruído clássico.
        if (PenumbraClient.crt().render(config)) return;
        class_310 client = class_310.method_1551();
        try {
            ensureTextures(client);
            draw(ctx, client, config);
        } catch (RuntimeException e) {
            failed = true; // melhor desligar do que falhar a cada frame
            PenumbraClient.LOG.error("Penumbra: overlay desligado após erro", e);
        } finally {
            // Runs after success, error or an early return, so HUD drawing that follows gets its
            // usual shader colour, depth and blend state back.
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    private void draw(class_332 ctx, class_310 client, PenumbraConfig config) {
        // The nanosecond clock converted to seconds; the trigger methods below use the same
        // conversion.
        double now = class_156.method_648() / 1e9;
        OverlayModel.Frame frame = model.frame(config, now, PenumbraClient.audio().inCave());

        class_1041 win = client.method_22683();
        float sw = win.method_4486(), sh = win.method_4502();
        int fbw = win.method_4489(), fbh = win.method_4506();
        // For example, a 1920-pixel framebuffer with a 480-unit GUI width gives 4; the max guards
        // against division by zero.
        float pxPerGui = fbw / Math.max(1f, sw); // framebuffer sobre GUI (DPI)
        Matrix4f matrix = ctx.method_51448().method_23760().method_23761();

        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // 1. Tintura fria e escurecimento geral.
        if (frame.hazeAlpha() > 0f)
            colorQuad(matrix, 0, 0, sw, sh, HAZE_R, HAZE_G, HAZE_B, frame.hazeAlpha());
        if (frame.darkAlpha() > 0f)
            colorQuad(matrix, 0, 0, sw, sh, 0f, 0f, 0.01f, frame.darkAlpha()); // quase preto

        // 2. Vinheta, por baixo do grão.
        if (frame.vignetteAlpha() > 0f)
            texQuad(matrix, vignette, 0, 0, sw, sh, 0, 0, 1, 1, frame.vignetteAlpha());

        // 3. Varredura.
        if (frame.scanAlpha() > 0f) {
            // Integer division with a floor of 1: grainSize 3 gives texel 1 and grainSize 4 gives
            // 2. With fbh 1080 and texel 1, rows is 1080, and V spans 360 repetitions of the
            // profile.
            float texel = Math.max(1, config.grainSize / 2);
            float rows = fbh / texel;
            float v0 = frame.scanOffsetPx() / 3f;
            texQuad(matrix, scan, 0, 0, sw, sh, 0, v0, 1, v0 + rows / 3f, frame.scanAlpha());
        }

        // 4. Grão: UV vem do modelo; a trama escala com grainSize.
        float grainTex = config.grainSize * NOISE_SIZE;
        float uSpan = fbw / grainTex, vSpan = fbh / grainTex;
        // Jitter is in GUI units, so it is scaled to framebuffer pixels and then to tile fractions
        // before being added to the model's U.
        float u0 = frame.noiseU() + frame.jitterPx() * pxPerGui / grainTex;
        if (frame.grainAlpha() > 0f)
            texQuad(matrix, noise[frame.noiseIndex()], 0, 0, sw, sh, u0, frame.noiseV(),
                    u0 + uSpan, frame.noiseV() + vSpan, frame.grainAlpha());

        // 5. Barra ruim: outra textura de ruído, UV deslocado, com brilho por cima.
        if (!Float.isNaN(frame.bandY()) && frame.bandAlpha() > 0f) {
            // bandY is a fraction of screen height, and NaN means no band this frame.
            float bh = 0.07f * sh, y = frame.bandY() * sh; // ~7% da altura da tela
            // Using the next texture makes the band's noise differ from the grain beneath it.
            class_2960 tex = noise[(frame.noiseIndex() + 1) % noise.length];
            float[] w = {0.35f, 0.75f, 1f, 0.75f, 0.35f}; // opacidade em sino, sem borda dura
            // The band is split into five equal slices, each drawn with its weight from w, so
            // alpha peaks in the middle slice.
            float slice = bh / w.length;
            for (int i = 0; i < w.length; i++) {
                float y0 = y + i * slice, y1 = y0 + slice, a = frame.bandAlpha() * w[i];
                // V follows each slice's screen position in framebuffer pixels, so the band's
                // grain stays at the same scale as the main grain; U is offset by the 1.7 factor.
                float vv0 = frame.noiseV() + y0 * pxPerGui / grainTex;
                float vv1 = frame.noiseV() + y1 * pxPerGui / grainTex;
                texQuad(matrix, tex, 0, y0, sw, y1, u0 * 1.7f, vv0, u0 * 1.7f + uSpan, vv1, a);
                colorQuad(matrix, 0, y0, sw, y1, 0.85f, 0.85f, 0.88f, a * 0.25f);
            }
        }
    }

    /**
     * Builds one solid-colour quad with vertices ordered top-left, bottom-left, bottom-right,
     * top-right, and draws it at once.
     */
    private static void colorQuad(Matrix4f matrix, float x0, float y0, float x1, float y1,
                                  float r, float g, float b, float a) {
        RenderSystem.setShader(class_757::method_34540);
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        buffer.method_22918(matrix, x0, y0, 0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0, y1, 0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y1, 0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y0, 0).method_22915(r, g, b, a);
        class_286.method_43433(buffer.method_60800());
    }

    /**
     * Same vertex order as colorQuad, with UVs per corner and a white vertex colour carrying only
     * the alpha a.
     */
    private static void texQuad(Matrix4f matrix, class_2960 tex, float x0, float y0, float x1, float y1,
                                float u0, float v0, float u1, float v1, float a) {
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShader(class_757::method_34543);
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        buffer.method_22918(matrix, x0, y0, 0).method_22913(u0, v0).method_22915(1f, 1f, 1f, a);
        buffer.method_22918(matrix, x0, y1, 0).method_22913(u0, v1).method_22915(1f, 1f, 1f, a);
        buffer.method_22918(matrix, x1, y1, 0).method_22913(u1, v1).method_22915(1f, 1f, 1f, a);
        buffer.method_22918(matrix, x1, y0, 0).method_22913(u1, v0).method_22915(1f, 1f, 1f, a);
        class_286.method_43433(buffer.method_60800());
    }

    /**
     * Times are taken from the same clock as draw, so the model compares them with frame times
     * directly.
     */
    public void triggerPulse() { model.triggerPulse(class_156.method_648() / 1e9); PenumbraClient.crt().triggerPulse(); }
    public void triggerRoll()  { model.triggerRoll(class_156.method_648() / 1e9); PenumbraClient.crt().triggerRoll(); }
}
