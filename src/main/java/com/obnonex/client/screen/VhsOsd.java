package com.obnonex.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.obnonex.client.PenumbraClient;
import com.obnonex.core.VhsScreens;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Registers the logo and the OSD font textures from the mod's own files on
 * first use and draws text with the bitmap font. If the files fail to load,
 * these draws are skipped for the rest of the session.
 */
public final class VhsOsd {

    public static final class_2960 LOGO = class_2960.method_60655("penumbra", "dynamic/vhs_logo");
    public static final class_2960 FONT = class_2960.method_60655("penumbra", "dynamic/vhs_osd");
    private static final int FONT_W = 96;
    private static final int FONT_H = 32;

    /** 0 = untried, 1 = ready, -1 = disabled for this session. */
    private static int state;

    private VhsOsd() {
    }

    public static boolean ready() {
        if (state == 0) {
            try {
                register(LOGO, "assets/penumbra/textures/gui/penumbra_logo.png");
                register(FONT, "assets/penumbra/textures/gui/vhs_osd.png");
                state = 1;
            } catch (Exception | LinkageError e) {
                // a bundled file failing to load must never reach the menu
                state = -1;
                PenumbraClient.LOG.warn("Penumbra: texturas da fita não carregaram; "
                        + "tela de carregamento fica a do jogo", e);
            }
        }
        return state == 1;
    }

    private static void register(class_2960 id, String path) throws Exception {
        Optional<Path> p = FabricLoader.getInstance()
                .getModContainer("penumbra").flatMap(c -> c.findPath(path));
        try (InputStream in = p.isPresent() ? Files.newInputStream(p.get())
                : VhsOsd.class.getResourceAsStream("/" + path)) {
            if (in == null) throw new IllegalStateException("missing " + path);
            class_1011 img = class_1011.method_4309(in);
            class_310.method_1551().method_1531()
                    .method_4616(id, new class_1043(img));
        }
    }

    public static int width(String s, int scale) {
        return s.length() * VhsScreens.OSD_CELL_W * scale - scale;
    }

    /** Draws text with a one-pixel dark shadow; the alpha byte of
     * {@code argb} scales both. */
    public static void draw(class_332 ctx, String s, int x, int y, int scale, int argb) {
        if (!ready() || s.isEmpty()) return;
        float alpha = (argb >>> 24) / 255f;
        if (alpha <= 0.004f) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(0f, 0f, 0f, alpha * 0.7f);
        glyphs(ctx, s, x + scale, y + scale, scale);
        RenderSystem.setShaderColor(
                ((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f,
                (argb & 0xFF) / 255f, alpha);
        glyphs(ctx, s, x, y, scale);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private static void glyphs(class_332 ctx, String s, int x, int y, int scale) {
        int cw = VhsScreens.OSD_CELL_W;
        int ch = VhsScreens.OSD_CELL_H;
        for (int i = 0; i < s.length(); i++) {
            int idx = VhsScreens.osdIndex(s.charAt(i));
            // index 0 is blank
            if (idx == 0) continue;
            int u = (idx % VhsScreens.OSD_COLS) * cw;
            int v = (idx / VhsScreens.OSD_COLS) * ch;
            ctx.method_25293(FONT, x + i * cw * scale, y,
                    cw * scale, ch * scale, u, v, cw, ch, FONT_W, FONT_H);
        }
    }
}
