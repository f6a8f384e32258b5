/*
 * Draws an old-TV effect in three passes each frame: the scene is drawn at half size into a signal
 * texture, optionally reduced into a one-pixel meter that alternates between two textures, and
 * then composed back onto the scene target. render is the entry point; it creates the programs,
 * the quad covering the view, a 256x256 noise texture and the targets on demand through ensure,
 * then runs draw with one vector of uniform values per frame from CrtModel. Any error disables the
 * effect until retry, releases the GL objects built here and makes render return false so the
 * caller can fall back. requestReload closes only the programs, so the next render rebuilds them.
 */
package com.obnonex.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.obnonex.core.CamcorderLens;
import com.obnonex.core.CrtModel;
import com.obnonex.core.CrtNoise;
import com.obnonex.core.PenumbraConfig;

import java.nio.IntBuffer;
import java.util.Random;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Efeito de TV antiga como pipeline de shader:
 *   1. SINAL: a cena e amostrada num alvo menor (metade da resolucao);
 *   2. MEDIDOR DA CAMERA: o sinal e lido num alvo de 1px em ping-pong, com a leitura anterior;
 *   3. TUBO: o sinal e o medidor sao compostos de volta no framebuffer principal.
 */
public final class CrtRenderer {
   /**
    * Names passed to the three program constructors in ensure.
    */
   private static final String SIGNAL = "penumbra_crt_signal";
   private static final String TUBE = "penumbra_crt";
   private static final String METER = "penumbra_cam_meter";

   /**
    * Produces the uniform values for each frame and holds the pulse, roll and loss state used by
    * the public trigger and loss methods.
    */
   private final CrtModel model = new CrtModel(new Random());
   private net.minecraft.class_5944 signal, tube, meter;
   /**
    * Uniform handles for each program, indexed like CrtModel.UNIFORMS; upload skips entries that
    * are null.
    */
   private final net.minecraft.class_284[] signalU = new net.minecraft.class_284[CrtModel.UNIFORMS.length];
   private final net.minecraft.class_284[] tubeU = new net.minecraft.class_284[CrtModel.UNIFORMS.length];
   private final net.minecraft.class_284[] meterU = new net.minecraft.class_284[CrtModel.UNIFORMS.length];

   // medidor ping-pong de 1px: a leitura anterior alimenta a nova
   private final int[] meterTex = {-1, -1};
   private final int[] meterFbo = {-1, -1};
   /**
    * Boxed texture ids handed to the samplers; cleared together with the textures in close.
    */
   private final Integer[] meterRef = new Integer[2];
   /**
    * Index of the meter texture holding the newest reading; draw flips it between 0 and 1 after
    * each meter pass.
    */
   private int meterCur;

   private net.minecraft.class_291 quad;
   /**
    * -1 means not created; ensure and close test this sentinel, as they do for the other ids.
    */
   private int noiseTex = -1;
   private Integer noiseRef;
   private Integer sigRef;
   private Integer mainRef;

   private int sigTex = -1, sigFbo = -1, sigW, sigH;
   /**
    * Once set, render returns false at once until retry clears it.
    */
   private boolean failed;
   /**
    * Declared volatile, so a write from another thread becomes visible to the next render.
    */
   private volatile boolean reloadRequested;

   /** True se desenhou; false -> o chamador cai no overlay simples. */
   public boolean render(PenumbraConfig c) {
      // These early returns happen before the try, so the finally block leaves GL state untouched.
      if (failed || !c.crtShader) {
         return false;
      }
      net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
      net.minecraft.class_276 main = mc.method_1522();
      if (main == null || main.field_1476 < 0 || main.method_30277() < 0) {
         return false;
      }
      // preserva o filtro do alvo da cena; restaurado no finally
      int oldFilter = main.field_1483;
      try {
         // Clearing the flag before closing keeps any request made during this frame for the next
         // one.
         if (reloadRequested) {
            reloadRequested = false;
            closePrograms();
         }
         // Passes the scene target's size, so a resize rebuilds only the signal target.
         ensure(mc, main.field_1482, main.field_1481);
         draw(c, main, oldFilter);
         return true;
      } catch (Throwable t) {
         // um shader inválido não pode transformar o HUD em floresta de exceções a cada frame
         failed = true;
         PenumbraClient.LOG.error("Penumbra: shader de TV antiga desligado após erro; usando o overlay simples", t);
         // A second failure while releasing is ignored, so the method still returns false and the
         // first error stays the logged one.
         try {
            close();
         } catch (Throwable ignored) {
         }
         return false;
      } finally {
         // Runs after success and after failure, restoring the filter draw changed and the blend,
         // depth, cull and depth-mask state it turned off.
         if (main.field_1483 != oldFilter) {
            main.method_58226(oldFilter);
         }
         main.method_1235(true);
         RenderSystem.enableCull();
         RenderSystem.depthMask(true);
         RenderSystem.enableDepthTest();
         RenderSystem.defaultBlendFunc();
         RenderSystem.disableBlend();
      }
   }

   private void draw(PenumbraConfig c, net.minecraft.class_276 main, int oldFilter) {
      int w = main.field_1482, h = main.field_1481;
      // Same clock and 1e9 scale as triggerPulse and triggerRoll, so the model compares times
      // taken the same way.
      double now = net.minecraft.class_156.method_648() / 1e9;
      // v holds four floats per uniform name; each pass uploads this same vector to its own
      // handles.
      float[] v = model.frame(c, now, PenumbraClient.audio().inCave(), w, h);

      RenderSystem.disableBlend();
      RenderSystem.disableDepthTest();
      RenderSystem.depthMask(false);
      RenderSystem.disableCull();

      // 1) sinal de baixa resolução
      main.method_58226(GL11.GL_LINEAR);
      GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, sigFbo);
      GlStateManager._viewport(0, 0, sigW, sigH);
      signal.method_34583("Sampler0", mainRef(main));
      signal.method_34583("Sampler1", noiseRef);
      upload(signalU, v);
      signal.method_34586();
      quad.method_1353();
      quad.method_35665();
      signal.method_34585();

      // restaura o filtro do MAIN e gera os mipmaps do sinal
      main.method_58226(oldFilter);
      GlStateManager._bindTexture(sigTex);
      // sigTex uses a mipmapped minification filter, so its mip levels must be rebuilt after every
      // write before the later passes sample it.
      GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
      GlStateManager._bindTexture(0);

      // 2) medidor da camera: lê o sinal num alvo 1px, com a leitura anterior como Sampler1
      if (CamcorderLens.on()) {
         // With meterCur 0 the pass reads texture 0 and writes framebuffer 1, then meterCur
         // becomes 1, so the next frame reads what was just written.
         int next = 1 - meterCur;
         GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, meterFbo[next]);
         GlStateManager._viewport(0, 0, 1, 1);
         meter.method_34583("Sampler0", sigRef);
         meter.method_34583("Sampler1", meterRef[meterCur]);
         upload(meterU, v);
         meter.method_34586();
         quad.method_35665();
         meter.method_34585();
         meterCur = next;
      }

      // 3) tubo: compõe a cena no framebuffer principal
      main.method_1235(true);
      tube.method_34583("Sampler0", sigRef);
      tube.method_34583("Sampler1", meterRef[meterCur]);
      upload(tubeU, v);
      tube.method_34586();
      quad.method_35665();
      tube.method_34585();

      net.minecraft.class_291.method_1354();
   }

   /** O id da textura do MAIN pode mudar; o sampler recebe o id atual. */
   private Integer mainRef(net.minecraft.class_276 main) {
      int id = main.method_30277();
      if (mainRef == null || mainRef.intValue() != id) {
         mainRef = id;
      }
      return mainRef;
   }

   /**
    * Reads v in groups of four: uniform i takes v[4i] to v[4i+3], so i = 2 reads v[8] to v[11]; v
    * must hold four floats per handle.
    */
   private static void upload(net.minecraft.class_284[] u, float[] v) {
      for (int i = 0; i < u.length; i++) {
         if (u[i] != null) {
            u[i].method_35657(v[i * 4], v[i * 4 + 1], v[i * 4 + 2], v[i * 4 + 3]);
         }
      }
   }

   private void ensure(net.minecraft.class_310 mc, int w, int h) throws Exception {
      // If any program is missing, all three are closed and rebuilt together, so the handle arrays
      // always match the current programs.
      if (signal == null || tube == null || meter == null) {
         closePrograms();
         signal = new net.minecraft.class_5944(mc.method_1478(), SIGNAL, net.minecraft.class_290.field_1592);
         tube = new net.minecraft.class_5944(mc.method_1478(), TUBE, net.minecraft.class_290.field_1592);
         meter = new net.minecraft.class_5944(mc.method_1478(), METER, net.minecraft.class_290.field_1592);
         for (int i = 0; i < CrtModel.UNIFORMS.length; i++) {
            signalU[i] = signal.method_34582(CrtModel.UNIFORMS[i]);
            tubeU[i] = tube.method_34582(CrtModel.UNIFORMS[i]);
            meterU[i] = meter.method_34582(CrtModel.UNIFORMS[i]);
         }
         PenumbraClient.LOG.info("Penumbra: shader de TV antiga carregado");
      }
      if (quad == null) {
         net.minecraft.class_289 tess = net.minecraft.class_289.method_1348();
         // Four corners spanning -1 to 1 in x and y at z 0, built once and reused by every pass.
         net.minecraft.class_287 b = tess.method_60827(net.minecraft.class_293.class_5596.field_27382, net.minecraft.class_290.field_1592);
         b.method_22912(-1, -1, 0);
         b.method_22912(1, -1, 0);
         b.method_22912(1, 1, 0);
         b.method_22912(-1, 1, 0);
         quad = new net.minecraft.class_291(net.minecraft.class_291.class_8555.field_44793);
         quad.method_1353();
         quad.method_1352(b.method_60800());
         net.minecraft.class_291.method_1354();
      }
      // ruído 256x256 enviado como GL_RGBA8
      if (noiseTex < 0) {
         noiseTex = GlStateManager._genTexture();
         GlStateManager._bindTexture(noiseTex);
         params(GL11.GL_REPEAT);
         // Off-heap buffer of 256*256 ints, one packed pixel each; freed in the finally even if
         // the upload throws.
         IntBuffer px = MemoryUtil.memAllocInt(256 * 256);
         try {
            // flip sets the limit to what was written and rewinds to 0 so the upload reads every
            // pixel.
            px.put(CrtNoise.abgr(System.nanoTime())).flip();
            GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, 256, 256,
                  0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
         } finally {
            MemoryUtil.memFree(px);
         }
         GlStateManager._bindTexture(0);
         noiseRef = noiseTex;
      }
      // medidor 1px (ping-pong)
      if (meterTex[0] < 0) {
         for (int i = 0; i < 2; i++) {
            meterTex[i] = GlStateManager._genTexture();
            GlStateManager._bindTexture(meterTex[i]);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            // Half-float 1x1 storage allocated with no initial data.
            GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, 1, 1,
                  0, GL11.GL_RGBA, GL11.GL_FLOAT, null);
            GlStateManager._bindTexture(0);
            meterFbo[i] = GlStateManager.glGenFramebuffers();
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, meterFbo[i]);
            GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                  GL11.GL_TEXTURE_2D, meterTex[i], 0);
            int status = GlStateManager.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
            if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
               // The throw reaches render's catch, which disables the effect and releases what was
               // already built.
               throw new IllegalStateException("framebuffer do medidor incompleto: " + status);
            }
            meterRef[i] = meterTex[i];
         }
      }
      // alvo de SINAL (metade da resolução)
      int sw = Math.max(1, (w + 1) / 2), sh = Math.max(1, (h + 1) / 2);
      // Recreated on first use or when the halved size changes; the old texture and framebuffer
      // are deleted first.
      if (sigTex < 0 || sw != sigW || sh != sigH) {
         deleteSignalTarget();
         sigW = sw;
         sigH = sh;
         sigTex = GlStateManager._genTexture();
         GlStateManager._bindTexture(sigTex);
         params(GL12.GL_CLAMP_TO_EDGE);
         // Replaces the plain linear minification filter set by params; draw regenerates the
         // mipmaps to match.
         GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
         GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, sw, sh,
               0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, null);
         GlStateManager._bindTexture(0);
         sigFbo = GlStateManager.glGenFramebuffers();
         GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, sigFbo);
         GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
               GL11.GL_TEXTURE_2D, sigTex, 0);
         int status = GlStateManager.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
         if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("framebuffer do sinal incompleto: " + status);
         }
         sigRef = sigTex;
      }
   }

   /**
    * Acts on whatever texture is bound, so callers bind first.
    */
   private static void params(int wrap) {
      GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
      GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
      GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrap);
      GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrap);
   }

   /**
    * Only marks the programs for rebuild; textures and targets are kept.
    */
   public void requestReload() {
      reloadRequested = true;
   }

   /**
    * After a failure close has already released everything, so the next render recreates all
    * resources; the reload flag also drops any programs left.
    */
   public void retry() {
      failed = false;
      reloadRequested = true;
   }

   public boolean failed() {
      return failed;
   }

   /** Perda de sinal calculada no ultimo quadro. */
   public float lastSignalLoss() { return model.lastLoss(); }

   /** Dispara um pulso no modelo. */
   public void triggerPulse() { model.triggerPulse(net.minecraft.class_156.method_648() / 1e9); }

   /** Dispara a rolagem do quadro no modelo. */
   public void triggerRoll() { model.triggerRoll(net.minecraft.class_156.method_648() / 1e9); }

   private void closePrograms() {
      if (signal != null) {
         signal.close();
      }
      if (tube != null) {
         tube.close();
      }
      if (meter != null) {
         meter.close();
      }
      // Nulling all three is what makes ensure rebuild them.
      signal = tube = meter = null;
   }

   private void deleteSignalTarget() {
      if (sigFbo >= 0) {
         GlStateManager._glDeleteFramebuffers(sigFbo);
      }
      if (sigTex >= 0) {
         GlStateManager._deleteTexture(sigTex);
      }
      // Reset to -1 so ensure sees the target as missing and rebuilds it.
      sigTex = sigFbo = -1;
   }

   /**
    * Releases the GL objects and resets ids and refs to their empty values, so ensure can build
    * everything again from scratch.
    */
   private void close() {
      closePrograms();
      deleteSignalTarget();
      if (noiseTex >= 0) {
         GlStateManager._deleteTexture(noiseTex);
      }
      noiseTex = -1;
      for (int i = 0; i < 2; i++) {
         if (meterFbo[i] >= 0) {
            GlStateManager._glDeleteFramebuffers(meterFbo[i]);
         }
         if (meterTex[i] >= 0) {
            GlStateManager._deleteTexture(meterTex[i]);
         }
         meterFbo[i] = meterTex[i] = -1;
         meterRef[i] = null;
      }
      if (quad != null) {
         quad.close();
      }
      quad = null;
   }
}
