package com.obnonex.client.screen;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.obnonex.client.PenumbraClient;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.MenuGlitchDirector;
import com.obnonex.core.MenuLook;
import com.obnonex.core.NoiseField;
import com.obnonex.core.PenumbraConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3414;
import net.minecraft.class_364;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * All the draw work for the title screen and the dark backgrounds of the other menu rooms.
 *
 *   The logo, the figure and the noise frames are plain textures; nothing in here
 *   knows what they depict.
 */
public final class MenuFx {
  public static final class_2960 LOGO        = class_2960.method_60655("penumbra", "textures/gui/penumbra_logo.png");
  // Silhouette occasionally shown behind the menu.
  public static final class_2960 FIGURE      = class_2960.method_60655("penumbra", "textures/gui/menu_figure.png");

  public static final int LOGO_W = 160, LOGO_H = 32;
  public static final int FIG_W = 32, FIG_H = 96;

  /** Tileable signal noise, baked once: a few frames, one picked at random per draw,
   *  so the static keeps moving. */
  private static final int NOISE = 256, NOISE_FRAMES = 4;

  private static final Random RND = new Random();

  /** Decides when the menu's glitches (figure, signal loss, roll, label swap) happen. */
  private static final MenuGlitchDirector DIRECTOR = new MenuGlitchDirector(RND);
  /** Scratch config filled by {@link MenuLook#crtConfig} for the menu's CRT pass. */
  private static final PenumbraConfig CRT_CFG = new PenumbraConfig();

  private static final class_2960[] NOISE_TEX = new class_2960[NOISE_FRAMES];
  private static boolean noiseReady;

  // ── lifecycle ──────────────────────────────────────────────────────────────

  /** Set by {@link #fail}: a render-path fault turns this whole layer off
   *  for the rest of the process instead of failing again every frame. */
  private static boolean failed;

  /** Effective look, recomputed from the mod config and the game options by
   *  {@link #refreshSettings}. */
  private static MenuLook.Mode mode = MenuLook.Mode.FULL;
  private static boolean flashes = true;
  private static int splash = -1;
  /** {@link MenuGlitchDirector#losses} seen so far: a new signal loss is detected
   *  off the cumulative count, so reopening the menu cannot replay an old burst. */
  private static int lossesSeen;

  /** End of the current logo glitch and start of the next one. */
  private static double glitchUntil, nextGlitch;
  private static final int SLICES = 8;
  private static final float[] sliceShift = new float[SLICES];
  private static int sliceGone = -1;

  /** Logo tremor offset, re-rolled once per 1/20 s field. */
  private static float tremX, tremY;
  private static long tremField;

  /** Whether the per-button title effects below are on for this frame. */
  private static boolean titleActive, widgetFx;
  /**
   * Valid only between the background and the overlay of one frame.
   */
  private static class_339 swapTarget;
  private static class_2561 swapText;
  private static final List<class_339> BUTTONS = new ArrayList<>();

  // ── lifecycle ──────────────────────────────────────────────────────────────

  public static double now() { return class_156.method_648() / 1e9; }

  /** Distortion scale and hidden lightning flashes are read off the game options on every
   *  call; a change of the effective look reopens the director. */
  static void refreshSettings() {
    class_310 mc = class_310.method_1551();
    PenumbraConfig cfg = PenumbraClient.config();
    // With no options yet, distortion counts as 1.0 and flashes are not hidden.
    double distortion = mc.field_1690 == null ? 1.0 : mc.field_1690.method_42453().method_41753();
    boolean hideFlash = mc.field_1690 != null && mc.field_1690.method_41784().method_41753();
    MenuLook.Mode m = MenuLook.effective(cfg, distortion);
    boolean f = MenuLook.flashes(cfg, hideFlash);
    // The director reopens only when the look changes, not on every call.
    if (m != mode || f != flashes) {
      mode = m;
      flashes = f;
      DIRECTOR.open(now(), mode, flashes);
    }
  }

  public static MenuLook.Mode mode() { return mode; }
  public static boolean flashes()    { return flashes; }
  public static boolean failed()     { return failed; }

  // ── title: background ──────────────────────────────────────────────────────

  static void widgetFx(boolean on) { widgetFx = on; }

  public static void onTitleInit() {
    refreshSettings();
    // One splash per title visit. It stays -1, and so hidden, until this runs.
    splash = RND.nextInt(MenuLook.SPLASH_COUNT);
    DIRECTOR.open(now(), mode, flashes);
    // This syncs with the director's count so a loss counted before this open is not treated as
    // new.
    lossesSeen = DIRECTOR.losses();
  }

  public static void drawTitleBackground(class_437 screen, class_332 ctx, float alpha) {
    if (failed) return;
    try {
      refreshSettings();
      // Wall-clock time, so the effects' rate never changes with the tick rate.
      final double t = now();
      DIRECTOR.update(t);
      final int w = screen.field_22789, h = screen.field_22790;
      final class_310 mc = class_310.method_1551();

      // Haze, then darkening, over the whole screen.
      fillAlpha(ctx, 0, 0, w, h, 0x5A5D63, MenuLook.panoramaHaze(mode) * alpha);
      fillAlpha(ctx, 0, 0, w, h, 0x050506, MenuLook.panoramaDarken(mode) * alpha);
      ctx.method_51452();

      if (mode != MenuLook.Mode.OFF && DIRECTOR.takeGhost()) drawFigure(ctx, w, h);

      int scale = logoScale(w);
      drawLogo(ctx, LOGO, w / 2 - LOGO_W * scale / 2, 22, scale, t, alpha, DIRECTOR.loss(t));

      if (!mc.field_1690.method_54581().method_41753() && splash >= 0) {
        drawSplash(ctx, mc.field_1772, w, t, alpha);
      }
      ctx.method_51452();

      // ── signal loss ────────────────────────────────────────────────────
      // The front edge is read off the director's count, not off a latch here.
      if (DIRECTOR.losses() != lossesSeen) {
        lossesSeen = DIRECTOR.losses();
        // The pulse length is the remaining loss in 1/20 s steps, rounded up and never below 1.
        // For example, 0.37 s left gives 8.
        CrtEffects.pulse(DIRECTOR.lossStrength(), Math.max(1, (int) Math.ceil(DIRECTOR.lossRemaining(t) * 20)));
        lossSound(mc, true);
      } else if (lossSound != null && DIRECTOR.lossRemaining(t) <= 0) lossSound(mc, false);

      // ── signal roll ──────────────────────────────────────────────────
      if (DIRECTOR.takeRoll()) PenumbraClient.crt().triggerRoll();

      crtPass(ctx, w, h, true);

      // The title is the one screen where a button label may be swapped for a moment.
      BUTTONS.clear();
      // The list is rebuilt every frame from visible buttons only, so the index from takeSwap
      // matches this frame's list.
      for (class_364 child : screen.method_25396())
        if (child instanceof class_4264 b && b.field_22764) BUTTONS.add(b);
      // OFF quiets everything: no swapped labels.
      int i = mode == MenuLook.Mode.OFF ? -1 : DIRECTOR.takeSwap(BUTTONS.size());
      swapTarget = i >= 0 ? BUTTONS.get(i) : null;
      // The label text is re-rolled whenever a target is picked.
      swapText = swapTarget == null ? null
          : class_2561.method_43471("penumbra.menu.glitch." + RND.nextInt(MenuLook.GLITCH_COUNT));

      widgetFx = true;
      titleActive = true;
    } catch (RuntimeException e) { fail(e); }
  }

  /** The signal-loss sound's own instance, stopped when the loss ends. */
  private static class_1113 lossSound;

  /**
   * Any running instance is stopped first, so at most one loss sound plays. A false argument only
   * stops it.
   */
  private static void lossSound(class_310 mc, boolean start) {
    if (lossSound != null) mc.method_1483().method_4870(lossSound);
    lossSound = null;
    if (!start) return;
    lossSound = class_1109.method_4757(
        class_3414.method_47908(
            class_2960.method_60655("penumbra", "menu_signal_loss")), 0.94f + RND.nextFloat() * 0.12f, 0.4f);
    mc.method_1483().method_4873(lossSound);
  }

  // ── title: overlay (runs AFTER every widget draws) ─────────────────────────

  public static void drawTitleOverlay(class_437 screen, class_332 ctx) {
    // These are cleared before the early return, so the per-button hooks stay off on failed or OFF
    // frames. The background sets them again each frame.
    widgetFx = false; titleActive = false; swapTarget = null;
    if (failed || mode == MenuLook.Mode.OFF) return;
    try {
      final int w = screen.field_22789, h = screen.field_22790;
      final double t = now();
      final float loss = DIRECTOR.loss(t);

      // Slowly scrolling scanlines.
      if (mode == MenuLook.Mode.FULL) {
        // The offset steps through 0, 1, 2 every 1/9 s, so the 3-row pattern loops every third of
        // a second.
        int off = (int) (t * 9.0 % 3.0);
        for (int y = off; y < h; y += 3) ctx.method_25294(0, y, w, y + 1, 0x0E000000);
      }

      if (loss > 0f) {
        // The grain alpha is capped at 0.32 in FULL and 0.15 otherwise. For example, loss 0.5
        // gives 0.225, which becomes 0.15 outside FULL.
        float a = Math.min(mode == MenuLook.Mode.FULL ? 0.32f : 0.15f, loss * 0.45f);
        // Broken lines first, then the grain on top.
        for (int i = 0; i < 4; i++) {
          // max(1, h) because nextInt(0) throws.
          int y = RND.nextInt(Math.max(1, h));
          ctx.method_25294(0, y, w, y + 1 + RND.nextInt(3), argb(0x9A9A9A, a * 0.6f));
        }
        ctx.method_51452();
        drawNoise(ctx, 0, 0, w, h, a, 2);
      } else ctx.method_51452();
    } catch (RuntimeException e) { fail(e); }
    finally { RenderSystem.setShaderColor(1, 1, 1, 1); }
  }

  // ── title: per-button FX hooks ─────────────────────────────────────────────

  public static float hoverJitterX(class_339 w) {
    // Up to ±0.8 px, only for an active, hovered button in FULL.
    return widgetFx && mode == MenuLook.Mode.FULL && w instanceof class_4264 && w.method_49606()
        && w.field_22763 ? (float) ((RND.nextDouble() - 0.5) * 1.6) : 0f;
  }

  public static float hoverJitterY(class_339 w) {
    // Half a pixel up or down on about one frame in six.
    return widgetFx && mode == MenuLook.Mode.FULL && w instanceof class_4264 && w.method_49606()
        && w.field_22763 ? (RND.nextInt(6) == 0 ? (RND.nextBoolean() ? 1 : -1) * 0.5f : 0f) : 0f;
  }

  /** Non-null ONLY for the button picked for this frame's label swap. */
  public static class_2561 swapFor(class_339 w) {
    // titleActive keeps the swap from leaking outside the title frame.
    return titleActive && w == swapTarget ? swapText : null;
  }

  /** Static over a hovered button's box, and an occasional horizontal cut line. */
  public static void drawHoverStatic(class_339 w, class_332 ctx) {
    if (!widgetFx || mode == MenuLook.Mode.OFF || !(w instanceof class_4264) || !w.method_49606()
        || !w.field_22764 || failed) return;
    try {
      float a = mode == MenuLook.Mode.FULL ? 0.20f : 0.08f;
      drawNoise(ctx, w.method_46426(), w.method_46427(),
          w.method_46426() + w.method_25368(), w.method_46427() + w.method_25364(), a, 1);
      if (mode == MenuLook.Mode.FULL && RND.nextInt(3) == 0) {
        int y = w.method_46427() + RND.nextInt(Math.max(1, w.method_25364()));
        ctx.method_25294(w.method_46426(), y, w.method_46426() + w.method_25368(),
            y + 1, 0x50D8D8D8);
      }
    } catch (RuntimeException e) { fail(e); }
    finally { RenderSystem.setShaderColor(1, 1, 1, 1); }
  }

  // ── create room: background only ───────────────────────────────────────────

  /** False when the layer could not draw: the caller then paints its own
   *  fallback instead. */
  public static boolean drawCreateBackground(class_437 screen, class_332 ctx, int headerH) {
    return drawDarkBackground(screen, ctx, headerH, 0.09f);
  }

  /** Shared dark backdrop: dark field, bottom-up haze, header strip, faint wordmark
   *  (logoAlpha sets how faint) and the CRT pass.
   *  False when the layer could not draw — the caller must paint its own
   *  fallback. */
  static boolean drawDarkBackground(class_437 screen, class_332 ctx, int headerH, float logoAlpha) {
    if (failed) return false;
    try {
      refreshSettings();
      final int w = screen.field_22789, h = screen.field_22790;
      fillAlpha(ctx, 0, 0, w, h, 0x08080A, 0.78f);
      fillAlpha(ctx, 0, headerH, w, h, 0x5A5D63, 0.08f);
      // There are 24 bands, each h/48 tall, rising from the bottom. For example, at h = 480 they
      // are 10 px each and fill the lower half. Alpha falls from 0.288 at the bottom to 0.012 at
      // the top.
      for (int i = 0; i < 24; i++) {
        int rowH = Math.max(1, h / 48);
        int y0 = h - (i + 1) * rowH;
        ctx.method_25294(0, y0, w, y0 + rowH, argb(0x1A0606, 0.012f * (24 - i)));
      }
      // Header strip with a thin bottom line.
      if (headerH > 0) {
        ctx.method_25294(0, 0, w, headerH, 0xF0070708);
        // The line sits on the strip's last row, inside headerH.
        ctx.method_25294(0, headerH - 1, w, headerH, 0x70401414);
      }
      ctx.method_51452();

      // Faint wordmark centred in the area below the header.
      int ls = w >= 420 && h >= 260 ? 2 : 1;
      int lw = LOGO_W * ls, lh = LOGO_H * ls;
      int lcy = headerH + (h - headerH) / 2 - lh / 2;
      RenderSystem.enableBlend();
      RenderSystem.defaultBlendFunc();
      RenderSystem.setShaderColor(1f, 1f, 1f, logoAlpha);
      ctx.method_25293(LOGO, w / 2 - lw / 2, lcy, lw, lh, 0f, 0f,
          LOGO_W, LOGO_H, LOGO_W, LOGO_H);
      RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

      crtPass(ctx, w, h, false);
      return true;
    } catch (RuntimeException e) { fail(e); return false; }
    finally { RenderSystem.setShaderColor(1, 1, 1, 1); }
  }

  // ── shared: CRT grade ──────────────────────────────────────────────────────

  /**
   * Flushes the batch and runs the CRT grade over what was drawn so far. When the
   * grade did not run but the look is not OFF and visuals are enabled, coarse
   * scanlines and noise are drawn instead.
   *
   * @param title whether the title screen's CRT settings apply
   */
  static void crtPass(class_332 ctx, int w, int h, boolean title) {
    ctx.method_51452();
    PenumbraConfig user = PenumbraClient.config();
    // render runs only when crtConfig returns true. Either one failing leads to the fallback
    // below.
    boolean ran = MenuLook.crtConfig(user, mode, title, CRT_CFG)
        && PenumbraClient.crt().render(CRT_CFG);
    if (!ran && mode != MenuLook.Mode.OFF && user.visualsEnabled) {
      for (int y = 0; y < h; y += 2) ctx.method_25294(0, y, w, y + 1, 0x16000000);
      ctx.method_51452();
      drawNoise(ctx, 0, 0, w, h, mode == MenuLook.Mode.FULL ? 0.10f : 0.05f, 2);
    }
    // Leave the default blend state for whatever draws next.
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
  }

  // ── shared: the figure ─────────────────────────────────────────────────────

  /** The silhouette at a random x, around the horizon line. */
  private static void drawFigure(class_332 ctx, int w, int h) {
    // The figure is at least 60 px tall and keeps its 1:3 texture ratio. For example, h = 480
    // gives 201 × 67.
    int fh = Math.max(60, (int) (h * 0.42));
    int fw = fh * FIG_W / FIG_H;
    // Centred between 8% and 92% of the width.
    int x = (int) (w * (0.08 + 0.84 * RND.nextDouble())) - fw / 2;
    // A third of the figure rises above the 52% line, then it drops by up to h/10 more.
    int y = (int) (h * 0.52) - fh / 3 + RND.nextInt(Math.max(1, h / 10));
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    RenderSystem.setShaderColor(1f, 1f, 1f, 0.82f);
    ctx.method_25293(FIGURE, x, y, fw, fh, 0f, 0f, FIG_W, FIG_H, FIG_W, FIG_H);
    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
  }

  // ── shared: the logo ───────────────────────────────────────────────────────

  /** Integer scale of the wordmark for a screen width. */
  public static int logoScale(int w) { return w >= 380 ? 2 : 1; }

  static void drawLogo(class_332 ctx, class_2960 tex, int x, int y, int s, double t, float alpha, float loss) {
    int lw = LOGO_W * s, lh = LOGO_H * s;
    final boolean full = mode == MenuLook.Mode.FULL;
    final boolean calm = mode == MenuLook.Mode.OFF;

    // A small tremor, re-rolled once per 1/20 s field, FULL only.
    final long field = (long) (t * 20);
    if (field != tremField) {
      tremField = field;
      tremX = full && RND.nextInt(3) == 0 ? RND.nextInt(3) - 1 : 0f;
      tremY = full && RND.nextInt(5) == 0 ? RND.nextInt(3) - 1 : 0f;
    }
    // nextGlitch starts at 0, so the first non-OFF draw starts a tear at once. A tear lasts
    // 0.08–0.30 s in FULL (0.08–0.16 s otherwise). The gap before the next one is 0.6–4.0 s in
    // FULL, 3–11 s otherwise.
    if (!calm && t >= nextGlitch) {
      glitchUntil = t + 0.08 + RND.nextDouble() * (full ? 0.22 : 0.08);
      nextGlitch = glitchUntil + (full ? 0.6 + RND.nextDouble() * 3.4 : 3.0 + RND.nextDouble() * 8.0);
      // A band moves in 1 of 3 tears by up to ±8 px in FULL, and in 1 of 6 tears by up to ±3 px
      // otherwise.
      for (int i = 0; i < SLICES; i++) sliceShift[i] = RND.nextInt(full ? 3 : 6) == 0 ? (RND.nextFloat() - 0.5f) * (full ? 16 : 6) : 0f;
      // Only FULL removes a whole band, in about one tear in three; -1 means none.
      sliceGone = full && RND.nextInt(3) == 0 ? RND.nextInt(SLICES) : -1;
    }
    final boolean glitch = !calm && t < glitchUntil;

    // Chromatic split in pixels: 1.5 in FULL or 0.8 otherwise, plus 3 or 1 during a tear, plus 6 ×
    // loss, and 0 in OFF so both colour copies are skipped. For example, a FULL tear at loss 0.5
    // gives 7.5, which rounds to an 8 px offset on each side.
    float split = calm ? 0f : (full ? 1.5f : 0.8f) + (glitch ? (full ? 3f : 1f) : 0f) + loss * 6f;
    int bx = x + Math.round(tremX), by = y + Math.round(tremY);
    RenderSystem.enableBlend();
    if (split > 0f) {
      // The red and cyan copies are blended additively. The default blend must come back before
      // the main copy, or the logo itself would brighten instead of cover.
      RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
      RenderSystem.setShaderColor(1f, 0.15f, 0.12f, 0.55f * alpha);
      logoSlices(ctx, tex, bx - Math.round(split), by, s, glitch);
      RenderSystem.setShaderColor(0.1f, 0.75f, 1f, 0.45f * alpha);
      logoSlices(ctx, tex, bx + Math.round(split), by, s, glitch);
    }
    RenderSystem.defaultBlendFunc();
    RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
    logoSlices(ctx, tex, bx, by, s, glitch);
    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

    if (glitch && full) { // a scan line across the logo, during the tear only
      int ly = by + RND.nextInt(lh);
      ctx.method_25294(bx - 6, ly, bx + lw + 6, ly + 1, argb(0x050505, 0.69f * alpha));
      ctx.method_51452();
    }
  }

  private static void logoSlices(class_332 ctx, class_2960 tex, int x, int y, int s, boolean glitch) {
    // 32 / 8 gives 4 texel rows per band. LOGO_H must stay a multiple of SLICES, or the bottom
    // rows are never drawn.
    final int sh = LOGO_H / SLICES;
    for (int i = 0; i < SLICES; i++) {
      if (glitch && i == sliceGone) continue; // one band torn clean out
      int dx = glitch ? Math.round(sliceShift[i]) : 0;
      ctx.method_25293(tex, x + dx, y + i * sh * s, LOGO_W * s, sh * s,
          0f, i * sh, LOGO_W, sh, LOGO_W, LOGO_H);
    }
  }

  // ── shared: the splash ─────────────────────────────────────────────────────

  private static void drawSplash(class_332 ctx, class_327 tr, int w, double t, float alpha) {
    class_2561 text = class_2561.method_43471("penumbra.splash." + splash);
    int s = logoScale(w);
    class_4587 m = ctx.method_51448();
    m.method_22903();
    // Next to the logo, tilted by -17°.
    float jx = mode == MenuLook.Mode.FULL && RND.nextInt(7) == 0 ? (RND.nextFloat() - 0.5f) : 0f;
    // The anchor sits right of centre, near the logo's lower edge.
    m.method_46416(w / 2f + LOGO_W * s * 0.42f + jx, 22 + LOGO_H * s * 0.9f, 0f);
    m.method_22907(class_7833.field_40718.rotationDegrees(-17f));
    // It pulses, around 1.3 Hz.
    float size = (1.6f - (float) Math.abs(Math.sin(t * Math.PI * 1.3)) * 0.08f) * 100f / (tr.method_27525(text) + 32);
    m.method_22905(size, size, size);
    // In FULL mode it occasionally dims for a frame.
    int a = (int) (255 * alpha * (mode == MenuLook.Mode.FULL && RND.nextInt(40) == 0 ? 0.35f : 1f));
    // Alpha is floored at 8 because the game's text renderer draws near-zero alpha as fully
    // opaque. Without the floor, a dim frame could flash the splash at full strength.
    a = Math.max(8, a);
    ctx.method_27534(tr, text, 0, -8, (a << 24) | 0xC9BFA8);
    m.method_22909();
  }

  // ── shared: the noise ──────────────────────────────────────────────────────

  /**
   * Builds the {@value #NOISE_FRAMES} static frames once, lazily, as opaque
   * grey textures from {@link NoiseField}.
   */
  private static void ensureNoise() {
    if (noiseReady) return;
    class_310 mc = class_310.method_1551();
    // Each frame gets its own seed, so the frames differ from each other and from run to run.
    long seed = System.nanoTime();
    for (int f = 0; f < NOISE_FRAMES; f++) {
      byte[] lum = NoiseField.frame(NOISE, seed + f * 104729L);
      class_1011 img = new class_1011(class_1011.class_1012.field_4997, NOISE, NOISE, false);
      for (int y = 0; y < NOISE; y++)
        for (int x = 0; x < NOISE; x++) {
          // Bytes are signed in Java, so each one is widened to 0..255 before it becomes a grey
          // level.
          int v = NoiseField.unsigned(lum[y * NOISE + x]);
          // All three channels are equal, so the channel order of the image format cannot change
          // the result. The alpha byte is always 0xFF.
          img.method_4305(x, y, 0xFF000000 | (v << 16) | (v << 8) | v);
        }
      NOISE_TEX[f] = class_2960.method_60655("penumbra", "dynamic/menu_noise_" + f);
      mc.method_1531().method_4616(NOISE_TEX[f], new class_1043(img));
    }
    // This is set only after every frame is registered.
    noiseReady = true;
  }

  /**
   * A patch of static over a rect at alpha {@code a}, from a random frame at a
   * random offset, {@code px} screen pixels per noise texel.
   */
  static void drawNoise(class_332 ctx, int x0, int y0, int x1, int y1, float a, int px) {
    // An empty rect or non-positive alpha returns before any texture is built.
    if (a <= 0f || x1 <= x0 || y1 <= y0) return;
    ensureNoise();
    class_2960 tex = NOISE_TEX[RND.nextInt(NOISE_FRAMES)];
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    RenderSystem.setShaderColor(1f, 1f, 1f, a);
    int w = x1 - x0, h = y1 - y0;
    // The source region is w/px by h/px texels at a random origin. For example, a 400 px wide rect
    // at px = 2 samples 200 texels.
    ctx.method_25293(tex, x0, y0, w, h,
        RND.nextInt(NOISE), RND.nextInt(NOISE), Math.max(1, w / px),
        Math.max(1, h / px), NOISE, NOISE);
    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
  }

  // ── shared: colour helpers ─────────────────────────────────────────────────

  /** Fills with {@code rgb} at alpha {@code a}, blending over what is behind;
   *  nothing is drawn when {@code a} is not positive. */
  static void fillAlpha(class_332 ctx, int x0, int y0, int x1, int y1, int rgb, float a) {
    if (a <= 0f) return;
    ctx.method_25294(x0, y0, x1, y1, argb(rgb, a));
  }

  static int argb(int rgb, float a) {
    // Alpha is clamped to 0..255. For example, 0.78 gives 199.
    int al = Math.max(0, Math.min(255, Math.round(a * 255f)));
    // Any high byte in rgb is discarded.
    return (al << 24) | (rgb & 0xFFFFFF);
  }

  static void fail(RuntimeException e) {
    // The hook flags are reset too, so buttons draw plainly from now on.
    failed = true;
    widgetFx = false; titleActive = false; swapTarget = null;
    PenumbraClient.LOG.error(
        "Penumbra: efeitos do menu desligados após erro", e);
  }
}
