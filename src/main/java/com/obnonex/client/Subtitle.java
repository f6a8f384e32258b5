package com.obnonex.client;

import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

/**
 * Legenda central, quebrada numa largura segura da tela, com uma tarja
 * atrás do bloco.
 */
final class Subtitle {

    /** Largura máxima da linha, em fração da tela. */
    static final double SAFE = 0.78;

    private Subtitle() {}

    /**
     * Desenha a legenda central e devolve o y do topo da tarja. O bloco pode
     * ter mais de uma linha.
     */
    static int draw(class_332 ctx, class_327 tr, class_5348 text,
            int bottomY, int alpha, int rgb) {
        int w = ctx.method_51421();
        // The wrap width never drops below 80 px on narrow screens.
        int max = Math.max(80, (int) (w * SAFE));
        List<class_5481> lines = tr.method_1728(text, max);
        int lh = tr.field_2000 + 2;
        // bottomY is the last line's y, and extra lines stack upward.
        int top = bottomY - (lines.size() - 1) * lh;

        int widest = 0;
        for (var l : lines) {
            widest = Math.max(widest, tr.method_30880(l));
        }
        // Tarja atrás do bloco, só da largura do texto.
        int x0 = (w - widest) / 2;
        // The band uses half the text alpha and runs 3 px above the first line to 11 px below
        // bottomY.
        ctx.method_25294(x0 - 4, top - 3, x0 + widest + 4, bottomY + 11, (alpha / 2) << 24);

        for (int i = 0; i < lines.size(); i++) {
            var l = lines.get(i);
            int x = (w - tr.method_30880(l)) / 2;
            ctx.method_51430(tr, l, x, top + i * lh, (alpha << 24) | rgb, false);
        }
        return top - 3;
    }
}
