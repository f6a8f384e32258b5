package com.obnonex.client;

import com.obnonex.core.CrtEffects;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.core.Nightmares;
import com.obnonex.net.NightPayloads;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;

/**
 * Pesadelo: uma sequência de PRESSÃO (batimento acelerando, respiração, sons de
 * ambiente, piscadas) desenhada por cima de tudo, seguida do jumpscare da face
 * do plano. Depois acorda: alguns segundos de respirações, pulsos de CRT e
 * sustos de piscada — aí o pesadelo termina. O plano puro vive em
 * {@link Nightmares}; aqui tocam os sons e se desenha o quadro.
 */
public final class NightmareClient {

    private NightmareClient() {}

    private static final java.util.Random RND = new java.util.Random();

    private static Nightmares.Plan plan;
    private static double start = -100, hitAt = -1, wakeAt = -1, nextBeat, nextBreath, nextAmb;
    private static boolean hitDone, hitSeen;
    private static int beatsDone, blinkSounds;
    private static long seed;

    /** Registra o receptor do pacote, o tick e o desenho por cima das Screens. */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(NightPayloads.NightmareStart.ID, (p, ctx) -> {
            var v = Nightmares.Variant.of(p.variant());
            start(v, p.seconds(), p.seed());
        });
        ClientTickEvents.END_CLIENT_TICK.register(NightmareClient::onTick);
        // Também desenhado por cima das Screens abertas.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) ->
                ScreenEvents.afterRender(screen).register((sc, ctx, mx, my, td) -> {
                    if (dreamVisible()) {
                        ctx.method_51448().method_22903();
                        // Pushed toward the viewer so the dream covers the screen's widgets. The
                        // HUD path uses a larger offset.
                        ctx.method_51448().method_46416(0, 0, 400);
                        draw(ctx);
                        ctx.method_51448().method_22909();
                    }
                }));
    }

    /**
     * Dividing by 1e9 turns nanoseconds into seconds. All times in this class are seconds.
     */
    static double now() { return class_156.method_648() / 1e9; }

    public static boolean active() { return plan != null; }

    /**
     * O sonho fica visível durante toda a viagem e, logo após o gatilho, enquanto
     * o jumpscare já está ativo mas ainda não começou a bater (no máximo 2.5s).
     */
    static boolean dreamVisible() {
        if (plan == null) return false;
        double t = now() - start;
        if (t < plan.hitAt()) return true;                   // a viagem inteira
        // Cobre o intervalo entre o gatilho e o primeiro frame do susto.
        if (hitDone && !hitSeen && JumpscareClient.active()
                && !JumpscareClient.hitting() && t < plan.hitAt() + 2.5) return true;
        return false;
    }

    /** Seed aleatória, variante escolhida (ou aleatória). */
    public static void startLocal(Nightmares.Variant variant) {
        // Without a variant, one of the first three is picked.
        var v = variant != null ? variant : Nightmares.Variant.values()[RND.nextInt(3)];
        // Local runs last 26 s with a fresh seed.
        start(v, 26, RND.nextLong());
    }

    public static void start(Nightmares.Variant variant, double seconds, long newSeed) {
        plan = Nightmares.plan(variant, seconds, newSeed);
        seed = newSeed;
        start = now();
        hitDone = hitSeen = false;
        wakeAt = -1;
        hitAt = -1;
        beatsDone = blinkSounds = 0;
        nextBeat = 2.0;        // primeiro batimento só aos 2s
        nextBreath = 1.0;
        nextAmb = 0.3;
        // Reseeding the shared generator makes breath timing, ambience choice and gaps follow from
        // the seed. startLocal has already drawn its seed from RND before this point.
        RND.setSeed(newSeed ^ 0x5deece66dL);
        PenumbraClient.LOG.info("Penumbra: pesadelo {}", plan);
    }

    static void stop() { plan = null; }

    // ---- fase ao vivo: som + gatilho ----------------------------------------

    private static void onTick(class_310 mc) {
        if (plan == null) return;
        // Leaving the world ends the nightmare at once.
        if (mc.field_1724 == null || mc.field_1687 == null) { stop(); return; }
        double t = now() - start;

        if (t < plan.hitAt()) {
            double p = plan.progress(t);
            if (t >= nextBeat) {
                play(class_3417.field_38068, 0.5f + 0.5f * (float) p, 0.9f + 0.25f * (float) p);
                // The gap is 1.5 s at p=0 and shrinks by 1.10 s per unit of progress. It reaches
                // the 0.42 s floor near p=0.98.
                nextBeat = t + Math.max(0.42, 1.5 - 1.10 * p);    // acelera com o progresso
            }
            if (t >= nextBreath) {
                play(own("breath"), 0.35f + 0.35f * (float) p, 0.85f + 0.3f * (float) p);
                // The gap is 3.2–4.2 s at p=0 and 1.6–2.6 s at p=1.
                nextBreath = t + 3.2 - 1.6 * p + RND.nextDouble();
            }
            if (t >= nextAmb) ambience(t, p);
            int b = plan.blinksBy(t);
            // If several blinks pass within one tick, the loop catches up with one sound each. k
            // counts from 1, so each blink is louder than the one before.
            while (blinkSounds < b) { blinkSounds++; stepSound(blinkSounds); }   // um som por piscada
            return;
        }

        // ---- chegou a hora: o jumpscare da face do plano ----
        if (!hitDone) {
            // Set before triggering so the jumpscare fires once. hitAt records the real trigger
            // time, which can lag plan.hitAt() by up to a tick.
            hitDone = true;
            hitAt = t;
            boolean face = JumpscareClient.trigger(plan.face(), false);
            if (!face) {                                  // sem jumpscare: só o baque + pulso
                CrtEffects.pulse(1.0f, 18);
                play(own("rumble"), 0.6f, 1.4f);
            }
            PenumbraClient.LOG.info("Penumbra: pesadelo acabou em {} ({})", plan.face().id,
                    face ? "jumpscare" : "sem jumpscare");
            return;
        }

        // Depois do susto: o "despertar" — três respirações em ~3s, ou no máximo
        // 12s depois do gatilho.
        if (JumpscareClient.hitting()) hitSeen = true;
        // The wake phase waits for the jumpscare to finish. wakeAt is then taken once, and the
        // breaths are timed from it.
        if (JumpscareClient.active()) return;
        if (wakeAt < 0) wakeAt = t;
        double after = t - wakeAt;

        // beatsDone only counts wake breaths and is reset in start. The pressure phase never
        // touches it.
        if (beatsDone == 0) {
            beatsDone = 1;
            BlinkClient.scare();
            CrtEffects.pulse(0.7f, 16);
            play(own("breath"), 1.0f, 1.35f);
        } else if (beatsDone == 1 && after > 1.4) {
            beatsDone = 2;
            play(own("breath"), 0.9f, 1.25f);
        } else if (beatsDone == 2 && after > 2.8) {
            beatsDone = 3;
            play(own("breath"), 0.7f, 1.1f);
            BlinkClient.scare();
        }

        // The 12 s cap counts from the trigger, but it is only checked after the jumpscare ends,
        // because the tick returns at 140 while the jumpscare is active.
        if ((beatsDone >= 3 && after > 3.5) || t - hitAt > 12.0) stop();
    }

    /** Ambiência da fase de pressão, conforme a variante. */
    private static void ambience(double t, double p) {
        switch (plan.variant()) {
            case CASA -> {
                if (RND.nextDouble() < 0.5) play(own("creak"), 0.4f, 0.7f + RND.nextFloat() * 0.2f);
                else play(own("drip"), 0.35f, 0.7f);
                if (p > 0.6 && RND.nextDouble() < 0.4)
                    play(own("tom_v_snicker_ghost"), 0.25f + 0.3f * (float) p, 0.9f);
            }
            case PORTAS -> {
                if (RND.nextDouble() < 0.55)
                    play(own("knock"), 0.3f + 0.4f * (float) p, 0.8f + RND.nextFloat() * 0.3f);
                else play(class_3417.field_14664, 0.35f, 0.6f);
            }
            case QUEDA -> {
                play(own("crevice_whoosh"), 0.5f + 0.4f * (float) p, 0.7f + 0.5f * (float) p);
                if (RND.nextDouble() < 0.3) play(own("rumble"), 0.4f, 0.6f);
            }
        }
        // The gap is 2.6–4.1 s at p=0 and 1.2–2.7 s at p=1.
        nextAmb = t + 2.6 - 1.4 * p + RND.nextDouble() * 1.5;
    }

    /** Som de cada piscada, cada vez mais alto, conforme a variante. */
    private static void stepSound(int k) {
        switch (plan.variant()) {
            case CASA -> play(own("creak"), 0.7f + 0.05f * k, 0.6f);
            case PORTAS -> play(class_3417.field_14541, 0.6f + 0.06f * k, 0.55f);
            case QUEDA -> play(own("scrape"), 0.6f + 0.05f * k, 0.7f);
        }
    }

    record Box(int x0, int y0, int x1, int y1) {}

    static class_3414 own(String id) {
        return class_3414.method_47908(class_2960.method_60655("penumbra", id));
    }

    static void play(class_3414 ev, float vol, float pitch) {
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(ev, pitch, vol));
    }

    static void play(class_6880<class_3414> ev, float vol, float pitch) {
        play(ev.comp_349(), vol, pitch);
    }

    // ---- o quadro: HUD ------------------------------------------------------

    public static void render(class_332 ctx) {
        if (!dreamVisible()) return;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 6700);
        // The finally keeps push and pop balanced even if draw throws.
        try { draw(ctx); } finally { ctx.method_51448().method_22909(); }
    }

    static void draw(class_332 ctx) {
        // The plan is read once, so the whole frame uses a single plan.
        var dream = plan;
        if (dream == null) return;
        int w = ctx.method_51421(), h = ctx.method_51443();
        // Clamped just before hitAt, so frames drawn between the trigger and the jumpscare's first
        // frame freeze on the last pressure instant. progress and depth never run past the end of
        // the plan.
        double t = Math.min(now() - start, dream.hitAt() - 0.01);
        // granulação que muda a cada ~1/24s
        var r = new java.util.Random(seed ^ (long) (t * 24));
        ctx.method_25294(0, 0, w, h, 0xff000000);

        switch (dream.variant()) {
            case CASA -> corridor(ctx, w, h, t, dream, false, r);
            case PORTAS -> corridor(ctx, w, h, t, dream, true, r);
            case QUEDA -> fall(ctx, w, h, t, dream, r);
        }

        // pálpebras nas piscadas do plano
        lids(ctx, w, h, t, dream);
        tape(ctx, w, h, t, dream, r);

        // o fade-in: a visão sobe de uma escuridão uniforme
        double fadeIn = Math.max(0, 1 - t / 1.6);
        if (fadeIn > 0) ctx.method_25294(0, 0, w, h, argb(fadeIn, 0x000000));
    }

    // ---- CASA / PORTAS: corredor em perspectiva -----------------------------

    /** Fatias do corredor encolhendo para o fundo (1/z), com névoa, luz piscando e a figura. */
    private static void corridor(class_332 ctx, int w, int h, double t, Nightmares.Plan dream, boolean doors,
                                 java.util.Random r) {
        double p = dream.progress(t);
        double sway = Math.sin(t * 0.7) * w * 0.012 + Math.sin(t * 1.9) * w * 0.004 * p;
        double cx = w / 2.0 + sway;
        double cy = h * 0.47 + Math.sin(t * 0.5) * h * 0.01;
        double halfW = w * 0.62, halfH = h * 0.7;
        double speed = doors ? 0.9 + 0.9 * p : 0.18;      // portas: o corredor corre
        double scroll = (t * speed) % 1.0;
        double flick = 0.75 + 0.25 * Math.sin(t * 13 + Math.sin(t * 3.1) * 4);
        if (r.nextDouble() < 0.03 + 0.15 * p) flick *= 0.45;   // queda de luz
        int slices = 14;
        // Slices are drawn far to near, so nearer ones paint over farther ones.
        for (int i = slices; i >= 0; i--) {
            double zNear = (1 + i) - scroll, zFar = zNear + 1;
            // scroll is in [0,1), so only slice 0 can come this close. It is skipped once scroll
            // exceeds 0.65, before halfW/zNear grows past the screen.
            if (zNear < 0.35) continue;
            // Fog is 1 at z=0.35 and 0 at z=12.35.
            double fog = Math.max(0, 1 - (zNear - 0.35) / 12.0);
            double lit = fog * flick;
            Box nb = box(cx, cy, halfW / zNear, halfH / zNear);
            Box fb = box(cx, cy, halfW / zFar, halfH / zFar);
            int wall = shade(doors ? 0x4a3e34 : 0x4a4038, lit);
            int wallDark = shade(doors ? 0x382e27 : 0x3a322c, lit);
            int floor = shade(0x5a4a3c, lit * 1.1);
            int ceil = shade(0x2a2420, lit * 0.8);
            // Ceiling, floor and walls are the rectangles between the near and far boxes of each
            // slice.
            ctx.method_25294(nb.x0, nb.y0, nb.x1, fb.y0, ceil);
            ctx.method_25294(nb.x0, fb.y1, nb.x1, nb.y1, floor);
            ctx.method_25294(nb.x0, fb.y0, fb.x0, fb.y1, (i & 1) == 0 ? wall : wallDark);
            ctx.method_25294(fb.x1, fb.y0, nb.x1, fb.y1, (i & 1) == 0 ? wallDark : wall);
            ctx.method_25294(nb.x0, fb.y1, nb.x1, fb.y1 + 1, shade(0x0c0a08, 1.0));   // rodapé
            if (doors) door(ctx, nb, fb, i, lit, t, dream);
            else if (i == 3) frame(ctx, nb, fb, lit);
        }
        // A black cap at z=slices+1 hides the far end beyond the last slice.
        Box end = box(cx, cy, halfW / (slices + 1.0), halfH / (slices + 1.0));
        ctx.method_25294(end.x0, end.y0, end.x1, end.y1, 0xff000000);
        double depth = dream.depth(t);
        // The figure sits at z=11.4 when depth is 1 and at z=0.9 when depth is 0.
        double z = 0.9 + depth * 10.5;
        // Light never drops below 0.6, so fog and flicker cannot hide the figure.
        figure(ctx, cx, cy, halfW, halfH, z, dream.face(), t, Math.max(0.6, fogAt(z)) * Math.max(0.6, flick), r);
        // lâmpada no teto
        double bz = 2.5 - scroll * (doors ? 1 : 0);
        Box bulb = box(cx, cy - halfH / bz * 0.92, 2.5 / bz * 3.0, 2.5 / bz * 3.0);
        ctx.method_25294(bulb.x0, bulb.y0, bulb.x1, bulb.y1, argb(Math.min(1.0, flick), 0xe8d9a8));
    }

    private static double fogAt(double z) {
        // The factor is 1 for z≤1 and falls linearly to the 0.05 floor at z≈11.45.
        return Math.max(0.05, Math.min(1.0, 1.0 - (z - 1.0) / 11.0));
    }

    /** Portas nas duas paredes de uma fatia; algumas ficam abertas (pretas). */
    private static void door(class_332 ctx, Box nb, Box fb, int i, double lit, double t, Nightmares.Plan dream) {
        // The door width is 55% of the wall's horizontal span and at least 1.
        int dx = (int) Math.max(1, (nb.x1 - nb.x0 - (fb.x1 - fb.x0)) / 2.0 * 0.55);
        int y0 = fb.y0 + (fb.y1 - fb.y0) / 5, y1 = fb.y1;
        // The state changes every 1/0.9 s, about 1.1 s, with one slice in three open. The right
        // wall uses a different offset, so the two sides differ.
        boolean open = Math.floorMod(i * 7 + (int) (t * 0.9), 3) == 0;
        int col = open ? 0xff000000 : shade(0x3b2a1e, lit);
        ctx.method_25294(nb.x0 + dx / 3, y0, nb.x0 + dx, y1, col);
        ctx.method_25294(nb.x1 - dx, y0, nb.x1 - dx / 3, y1,
                Math.floorMod(i * 5 + 1 + (int) (t * 0.9), 3) == 0 ? 0xff000000 : col);
        if (!open)    // maçaneta
            ctx.method_25294(nb.x0 + dx - 3, (y0 + y1) / 2, nb.x0 + dx - 1, (y0 + y1) / 2 + 2, shade(0xb08850, lit));
    }

    /** Quadro pendurado na parede esquerda. */
    private static void frame(class_332 ctx, Box nb, Box fb, double lit) {
        int x0 = nb.x0 + (fb.x0 - nb.x0) / 4, x1 = nb.x0 + (fb.x0 - nb.x0) * 3 / 4;
        int y0 = fb.y0 + (fb.y1 - fb.y0) / 4, y1 = fb.y0 + (fb.y1 - fb.y0) / 2;
        ctx.method_25294(x0, y0, x1, y1, shade(0x4a3a28, lit));
        ctx.method_25294(x0 + 2, y0 + 2, x1 - 2, y1 - 2, shade(0x101010, lit));
    }

    /** Silhueta de um personagem feita só de retângulos, de pé no chão do corredor.
     *  Todas as medidas escalam com s = halfH / z, então a figura cresce ao se aproximar. */
    private static void figure(class_332 ctx, double cx, double cy, double halfW,
                               double halfH, double z, JumpscareSequence.Face face,
                               double t, double light, java.util.Random r) {
        // floorY = cy + halfH/z is the floor edge of a box at depth z, so the feet line up with
        // the corridor floor.
        double s = halfH / z;             // escala da figura
        double floorY = cy + s;           // pés no chão
        // tremida horizontal, mais forte de perto
        double jx = (r.nextDouble() - .5) * 2.0 * (z < 3.0 ? 1.5 : 0.4);
        // lit is the base RGB of the figure, not a flag.
        int black = 0xff000000, lit;
        double h, wFac;
        switch (face) {
            case GUI -> { lit = 0xa8aa9c; h = 1.25; wFac = 0.75; }
            case DEAN -> { lit = 0x7a3a2a; h = 1.60; wFac = 0.32; }
            case KEV -> { lit = 0xb8b0a2; h = 0.90; wFac = 0.28; }
            case KAILAN -> { lit = 0x151218; h = 2.00; wFac = 0.26; }
            default -> { lit = 0xd8d2c8; h = 1.85; wFac = 0.24; }
        }
        int c = shade(lit, Math.min(1.0, light * 1.3));
        double H = s * h, W = s * wFac;
        double x = cx + jx, top = floorY - H;

        if (face == JumpscareSequence.Face.GUI) {     // corpo largo e baixo sobre quatro pernas
            fillD(ctx, x - W, floorY - H * 0.45, x + W, floorY - H * 0.2, c);
            fillD(ctx, x - W * 0.25, floorY - H * 0.62, x + W * 0.25, floorY - H * 0.4, c);
            fillD(ctx, x - W * 0.12, floorY - H * 0.4, x + W * 0.12, floorY - H * 0.28, black);
            for (int k = 0; k < 4; k++) {
                // k=3 puts the last leg at x+0.98W, so its right edge reaches just past the body.
                double lx = x - W + k * W * 0.66;
                fillD(ctx, lx, floorY - H * 0.25, lx + W * 0.12, floorY, c);
            }
            eyes(ctx, x, floorY - H * 0.55, W * 0.25, s, t);
            return;
        }

        // Os demais são humanoides: cabeça, pescoço, tronco, braços, pernas; muda a PROPORÇÃO.
        double head = H * 0.12;                                            // cabeça quadrada
        double headW = W * 0.55;
        double tilt = (face == JumpscareSequence.Face.TOM) ? headW * 0.45 : 0;  // cabeça tombada
        fillD(ctx, x - headW + tilt, top + head * 0.15, x + headW + tilt, top + head * 1.15, c);
        fillD(ctx, x - W * 0.14, top + head, x + W * 0.14, top + head * 1.5, c); // pescoço
        double bodyTop = top + head * 1.5, hip = top + H * 0.55;
        fillD(ctx, x - W * 0.42, bodyTop, x + W * 0.42, hip, c);           // tronco
        // Tom: braços compridos; os outros: mais curtos.
        double armLen = (face == JumpscareSequence.Face.TOM) ? H * 0.62 : H * 0.42;
        double aw = Math.max(1, W * 0.14);
        fillD(ctx, x - W * 0.62 - aw, bodyTop + 1, x - W * 0.62, bodyTop + armLen, c);   // braço E
        fillD(ctx, x + W * 0.62, bodyTop + 1, x + W * 0.62 + aw, bodyTop + armLen, c);   // braço D
        for (int k = 0; k < 3; k++) {                                      // dedos
            double fx = k * aw * 0.45;
            fillD(ctx, x - W * 0.62 - aw + fx, bodyTop + armLen, x - W * 0.62 - aw + fx + Math.max(1, aw * .22), bodyTop + armLen + H * .06, c);
            fillD(ctx, x + W * 0.62 + fx, bodyTop + armLen, x + W * 0.62 + fx + Math.max(1, aw * .22), bodyTop + armLen + H * .06, c);
        }
        fillD(ctx, x - W * 0.38, hip, x - W * 0.1, floorY, c);             // perna E
        fillD(ctx, x + W * 0.1, hip, x + W * 0.38, floorY, c);             // perna D
        // Tom: quatro cintas escuras atravessando o corpo.
        if (face == JumpscareSequence.Face.TOM) {
            int strap = shade(0x3a2a2a, light);
            for (double yy : new double[]{bodyTop + 2, hip - 2, bodyTop + armLen * 0.5, hip + (floorY - hip) * 0.5})
                fillD(ctx, x - W * 0.8, yy, x + W * 0.8, yy + Math.max(1, s * .01), strap);
        }
        if (face == JumpscareSequence.Face.DEAN)
            for (int k = 0; k < 5; k++) {   // pontos laranja espalhados pelo tronco
                double ex = x + (r.nextDouble() - .5) * W, ey = bodyTop + r.nextDouble() * (hip - bodyTop);
                fillD(ctx, ex, ey, ex + Math.max(1, s * .02), ey + Math.max(1, s * .02), argb(0.8 * light + 0.2, 0xff7020));
            }
        double eyeY = top + head * 0.6;
        eyes(ctx, x + tilt, eyeY, headW, s, t);
    }

    /** Dois olhos pequenos: pretos, ou lilás na face Kailan. */
    private static void eyes(class_332 ctx, double x, double y, double headW, double s, double t) {
        double e = Math.max(1, s * 0.018);
        // The eye colour comes from the current plan's face, not from a parameter.
        boolean kai = plan != null && plan.face() == JumpscareSequence.Face.KAILAN;
        int eye = kai ? 0xffc070ff : 0xff000000;
        fillD(ctx, x - headW * 0.55, y, x - headW * 0.55 + e * 2, y + e, eye);
        fillD(ctx, x + headW * 0.55 - e * 2, y, x + headW * 0.55, y + e, eye);
    }

    // ---- QUEDA: a câmera acelera túnel abaixo -------------------------------

    private static void fall(class_332 ctx, int w, int h, double t, Nightmares.Plan dream, java.util.Random r) {
        double p = dream.progress(t);
        // Speed is 1.5 at p=0 and 7.5 at p=1.
        double speed = 1.5 + 6.0 * p * p;                 // acelera perto do fim
        double cx = w / 2.0 + Math.sin(t * 2.3) * w * 0.01 * (1 + 3 * p);   // balanço crescente
        double cy = h / 2.0;
        // túnel de anéis convergindo (1/z)
        int rings = 16;
        double scroll = (t * speed) % 1.0;
        for (int i = rings; i >= 0; i--) {
            double z = (1 + i) - scroll;
            if (z < 0.3) continue;
            double fog = Math.max(0, 1 - z / 12.0);
            int c = shade((i & 1) == 0 ? 0x24211e : 0x1a1816, fog);
            // Each ring is the band between the box at z and the box at z+1.
            Box b = box(cx, cy, w * 0.75 / z, h * 0.75 / z);
            double zN = z + 1;
            Box in = box(cx, cy, w * 0.75 / zN, h * 0.75 / zN);
            // o anel: as 4 faixas de borda
            ctx.method_25294(b.x0, b.y0, b.x1, in.y0, c);
            ctx.method_25294(b.x0, in.y1, b.x1, b.y1, c);
            ctx.method_25294(b.x0, in.y0, in.x0, in.y1, c);
            ctx.method_25294(in.x1, in.y0, b.x1, in.y1, c);
            // três riscos na borda de cima do anel
            for (int k = 0; k < 3; k++) {
                int sx = (int) (in.x0 + r.nextDouble() * (in.x1 - in.x0));
                ctx.method_25294(sx, in.y0 - 1, sx + 2, in.y0 + 1, shade(0x3a342e, fog));
            }
        }
        // ventania: fiapos verticais
        int streaks = (int) (10 + 40 * p);
        for (int k = 0; k < streaks; k++) {
            int sx = r.nextInt(w), sy = r.nextInt(h), len = (int) (6 + 30 * p * r.nextDouble());
            ctx.method_25294(sx, sy, sx + 1, sy + len, argb(0.08 + 0.12 * p, 0xbfb8b0));
        }
        // o rosto no fundo do buraco, crescendo conforme se aproxima
        double depth = dream.depth(t);
        // The radius is 0.04h at depth 1 and 0.49h at depth 0. Light follows the same curve, from
        // 0.25 to 1.
        double rad = h * 0.04 + (1 - depth) * h * 0.45;
        double light = 0.25 + 0.75 * (1 - depth);
        int skin = shade(dream.face() == JumpscareSequence.Face.KAILAN ? 0x18141c : 0xc8c0b4, light);
        fillD(ctx, cx - rad * 0.7, cy - rad, cx + rad * 0.7, cy + rad, skin);
        double er = Math.max(1, rad * 0.16);
        int ec = dream.face() == JumpscareSequence.Face.KAILAN ? 0xffc070ff : 0xff000000;
        fillD(ctx, cx - rad * 0.42, cy - rad * 0.3, cx - rad * 0.42 + er * 1.6, cy - rad * 0.3 + er, ec);
        fillD(ctx, cx + rad * 0.42 - er * 1.6, cy - rad * 0.3, cx + rad * 0.42, cy - rad * 0.3 + er, ec);
        // boca, mais aberta quanto mais perto
        fillD(ctx, cx - rad * 0.3, cy + rad * 0.35, cx + rad * 0.3, cy + rad * 0.35 + er * (1 + 2 * (1 - depth)), 0xff000000);
    }

    // ---- pálpebras + tape ----------------------------------------------------

    private static void lids(class_332 ctx, int w, int h, double t, Nightmares.Plan dream) {
        double c = 0;
        for (double b : dream.blinks()) {
            double u = (t - b) / 0.35;
            // Over 0.35 s the lid closes during the first 40%, stays shut for 20%, then opens
            // during the last 40%. Overlapping blinks take the maximum.
            if (u >= 0 && u <= 1) c = Math.max(c, u < 0.4 ? u / 0.4 : u < 0.6 ? 1 : (1 - u) / 0.4);
        }
        // sonolência do começo: some nos primeiros 4s
        c = Math.max(c, 0.25 * Math.max(0, 1 - t / 4.0) * (0.5 + 0.5 * Math.sin(t * 2.2)));
        if (c <= 0.01) return;
        // The +1 keeps a visible edge. At c=1 each lid covers h/2+1, so the two overlap.
        int lid = (int) Math.round(h / 2.0 * c) + 1;
        ctx.method_25294(0, 0, w, lid, 0xff000000);
        ctx.method_25294(0, h - lid, w, h, 0xff000000);
    }

    private static void tape(class_332 ctx, int w, int h, double t, Nightmares.Plan dream, java.util.Random r) {
        double p = dream.progress(t);
        // tintura vermelho-escura crescendo
        ctx.method_25294(0, 0, w, h, argb(0.04 + 0.12 * p, 0x400000));
        // linhas de varredura
        for (int y = 0; y < h; y += 3) ctx.method_25294(0, y, w, y + 1, 0x22000000);
        // barra de "tracking" rolando
        int band = (int) ((t * 70) % (h + 40)) - 20;
        ctx.method_25294(0, band, w, band + 14, 0x28000000);
        // granulação
        int grains = (w * h) / 70;
        for (int i = 0; i < grains; i++) {
            int gx = r.nextInt(w), gy = r.nextInt(h), a = 20 + r.nextInt(70);
            ctx.method_25294(gx, gy, gx + 1, gy + 1, (a << 24) | (r.nextBoolean() ? 0xffffff : 0x000000));
        }
        // risco claro na fita (mais frequente no fim)
        if (r.nextDouble() < 0.04 + 0.10 * p) {
            int ty = r.nextInt(h);
            ctx.method_25294(0, ty, w, ty + 2 + r.nextInt(4), 0x66d8d8d8);
        }
        // vinheta apertada
        int edge = Math.max(8, w / 7);
        for (int i = 0; i < edge; i += 2) {
            // Alpha is 200 at the edge and falls quadratically to 0 at width/7.
            int a = (int) (200 * Math.pow(1 - i / (double) edge, 2.0));
            int c = (a << 24);
            ctx.method_25294(i, 0, i + 2, h, c);
            ctx.method_25294(w - i - 2, 0, w - i, h, c);
            // i*h/w scales the top and bottom bands so they keep the screen's proportion.
            ctx.method_25294(0, i * h / w, w, i * h / w + 2, c);
            ctx.method_25294(0, h - i * h / w - 2, w, h - i * h / w, c);
        }
    }

    // ---- helpers de pixel ----------------------------------------------------

    static Box box(double cx, double cy, double hw, double hh) {
        return new Box((int) Math.round(cx - hw), (int) Math.round(cy - hh),
                (int) Math.round(cx + hw), (int) Math.round(cy + hh));
    }

    static void fillD(class_332 ctx, double x0, double y0, double x1, double y1, int argb) {
        int a = (int) Math.round(Math.min(x0, x1)), b = (int) Math.round(Math.min(y0, y1));
        int c = (int) Math.round(Math.max(x0, x1)), d = (int) Math.round(Math.max(y0, y1));
        // Rounding can collapse a rectangle, so each side is forced to at least 1 px. Swapped
        // corners are put back in order first.
        if (c == a) c++;
        if (d == b) d++;
        ctx.method_25294(a, b, c, d, argb);
    }

    static int shade(int rgb, double k) {
        // k is clamped to [0,1.4] and each channel is capped at 255. For example, 0x5a at 1.1
        // gives 99. The result is always opaque.
        k = Math.max(0, Math.min(1.4, k));
        int r = (int) Math.min(255, ((rgb >> 16) & 0xff) * k);
        int g = (int) Math.min(255, ((rgb >> 8) & 0xff) * k);
        int b = (int) Math.min(255, (rgb & 0xff) * k);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    static int argb(double a, int rgb) {
        // Alpha is clamped to [0,1] before scaling: 0.5 gives 128.
        return ((int) Math.round(Math.max(0, Math.min(1, a)) * 255) << 24) | (rgb & 0xffffff);
    }
}
