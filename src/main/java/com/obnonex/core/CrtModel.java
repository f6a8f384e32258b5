package com.obnonex.core;

import com.obnonex.core.lore.ClearVision;
import com.obnonex.core.lore.FreezeLook;

import java.util.Random;

/**
 * Modelo puro do CRT portável. UM vetor de 17 vec4 (68 floats) alimenta
 * o shader — o pack decide quais campos usar, este modelo decide os
 * valores. Os efeitos são capados.
 */
public final class CrtModel {

    public static final String[] UNIFORMS = {
        "InSize", "Time", "Look", "Beam", "Signal", "Noise",
        "Sync", "Band", "Extra", "Lod", "Mood", "Warp",
        "Shade", "Cam", "Lens", "Meter", "Grade"
    };

    public static final int IN_SIZE = 0;
    public static final int TIME = 4;
    public static final int LOOK = 8;
    public static final int BEAM = 12;
    public static final int SIGNAL = 16;
    public static final int NOISE = 20;
    public static final int SYNC = 24;
    public static final int BAND = 28;
    public static final int EXTRA = 32;
    public static final int LOD = 36;
    public static final int MOOD = 40;
    public static final int WARP = 44;
    public static final int SHADE = 48;
    public static final int CAM = 52;
    public static final int LENS = 56;
    public static final int METER = 60;
    public static final int GRADE = 64;

    /** Taxa de campo (Hz): a cada campo novo sorteiam-se os desvios e a respiração. */
    public static final double FIELD_RATE = 60.0;
    /** Período da fase do hum, em segundos. */
    public static final double HUM_PERIOD = 1000.0 / 60.0;

    // Caps dos efeitos.
    public static final float MAX_MOOD_DESAT = 0.85F;
    public static final float MAX_MOOD_PERIPHERAL = 0.75F;
    public static final float MAX_SNOW = 0.65F;
    public static final float MAX_LUMA_NOISE = 0.22F;
    public static final float MAX_JITTER_1080 = 10.0F;
    public static final float MAX_CURVATURE = 0.08F;

    /**
     * frame() fills and returns this same array each call. Field n of UNIFORMS sits at offset 4n.
     */
    public final float[] values = new float[17 * 4];

    private final Random rnd;
    private final StaticPulses pulses;
    private final RollingBand band;
    private long lastField = Long.MIN_VALUE;
    private float fieldRnd0;
    private float fieldRnd1;
    private double breath;
    /** Perda composta do último frame. */
    private float lastLoss;

    public CrtModel(Random rnd) {
        this.rnd = rnd;
        this.pulses = new StaticPulses(rnd);
        this.band = new RollingBand(rnd);
    }

    public float[] frame(PenumbraConfig c, double now, boolean inCave, int w, int h) {
        float[] v = values;
        // Keeps the texel sizes finite for a zero-sized target.
        w = Math.max(1, w);
        h = Math.max(1, h);
        CrtPreset p = CrtPreset.parse(c.crtPreset);
        // Intensidade global, reforçada pela sanidade.
        float k = PenumbraConfig.clamp(c.crtStrength * ClearVision.crt()
            * (1.0F + SanityVisuals.crtBoost() * ClearVision.sanityBoost()), 0.0F, 1.5F);
        // Pixel amounts are authored at 1080 lines and scaled by this. At 720 lines px is about
        // 0.667.
        float px = h / 1080.0F;

        long field = (long) Math.floor(now * FIELD_RATE);
        // Deviates and breath change once per field, not per frame. Breath is a decaying random
        // walk, with steps of at most 0.175, kept in [-1, 1].
        if (field != lastField) {
            lastField = field;
            fieldRnd0 = rnd.nextFloat();
            fieldRnd1 = rnd.nextFloat();
            breath = Math.max(-1.0, Math.min(1.0, breath * 0.97
                + (rnd.nextDouble() - 0.5) * 0.35));
        }

        boolean stat = c.staticEnabled;
        AtmosphereTuning atm = HorrorState.ATMOSPHERE;
        float loss = 0;
        if (stat && c.pulses) {
            // pulseStrength reaches full effect at 0.3. A value of 0.15 halves the loss.
            loss = (float) pulses.sample(now, inCave) * Math.min(1.0F, c.pulseStrength / 0.3F);
        }
        // Eventos curtos de CrtEffects entram pelo máximo.
        if (stat) {
            // Taking the maximum keeps overlapping sources from summing past their own peaks.
            loss = Math.max(loss, CrtEffects.sample(now));
        }
        // Sem crtSignalLoss a perda só atenua; os efeitos próprios de perda ficam desligados.
        if (!c.crtSignalLoss) loss *= 0.35F;
        lastLoss = loss;
        float lossFx = c.crtSignalLoss ? loss : 0.0F;

        // InSize: source resolution + texel size.
        put(v, IN_SIZE, w, h, 1.0F / w, 1.0F / h);
        // Time: wall time, discrete field id, two per-field deviates.
        put(v, TIME, (float) (now % 1000.0), field & 0xFFFFL, fieldRnd0, fieldRnd1);
        // Look: curvature, vignette, brightness (dimming with flicker
        // folded in), haze.
        float flick = 0;
        if (c.crtFlicker) {
            flick = (float) (p.flicker * k * (0.6 * breath + 0.4 * Math.sin(now * 2.0 * Math.PI * 7.3))
                + lossFx * 0.05 * (fieldRnd1 - 0.5));
        }
        // Darkening is capped at 0.20, so brightness stays at least 0.8 before flicker.
        float bright = (1.0F - PenumbraConfig.clamp(c.darken
            * ClearVision.darken() + SanityVisuals.darken(), 0.0F, 0.20F))
            * (1.0F + flick);
        put(v, LOOK,
            c.crtCurvature ? Math.min(MAX_CURVATURE, p.curvature * k) : 0,
            PenumbraConfig.clamp(c.vignette * ClearVision.vignette()
                + SanityVisuals.vignette() + atm.vignette, 0.0F, 0.80F),
            bright,
            PenumbraConfig.clamp(c.haze * ClearVision.haze(), 0.0F, 0.20F));
        // Beam: scan depth, scanline period in source px, mask depth,
        // halation.
        int period = Math.max(2, Math.round((float) h / p.lines));
        put(v, BEAM,
            c.crtScanlines ? Math.min(0.6F, p.scanDepth * k) : 0,
            period,
            c.crtMask ? Math.min(0.35F, p.mask * k) : 0,
            c.crtHalation ? Math.min(0.3F, p.halation * k) : 0);
        // Signal: chroma blur (px, scaled to height), chroma shift,
        // saturation (degrades with loss energy), ghost weight.
        float sat = c.crtChroma ? ClearVision.saturation(1.0F - (1.0F - p.saturation) * k) : 1.0F;
        // Full signal loss removes 65% of the saturation.
        sat *= 1.0F - 0.65F * lossFx;
        sat = FreezeLook.saturation(sat);
        put(v, SIGNAL,
            c.crtChroma ? p.chromaBlurPx * k * px : 0,
            c.crtChroma ? p.chromaShiftPx * k * px : 0,
            PenumbraConfig.clamp(sat, 0.0F, 1.0F),
            c.crtGhosting ? Math.min(0.15F, p.ghost * k) : 0);
        // Noise: luma/chroma noise (raised by loss), grain size, snow.
        boolean noise = stat && c.crtNoise;
        float lumaN = noise ? p.lumaNoise * k : 0;
        float chromaN = noise
            ? p.chromaNoise * k : 0;
        // The loss term applies even with crtNoise off; film grain applies only with static on.
        lumaN += 0.12F * loss + (stat ? atm.grain : 0);
        chromaN += 0.08F * loss;
        float snow = lossFx <= 0 ? 0
            : (float) (0.6 * Math.pow(lossFx, 1.5));
        put(v, NOISE,
            Math.min(MAX_LUMA_NOISE, lumaN),
            Math.min(0.15F, chromaN),
            Math.max(1, c.grainSize),
            Math.min(MAX_SNOW, snow));
        // Sync: frame jitter, head-switch height and offset, sharpen.
        float jitter = stat && c.crtJitter
            ? p.jitterPx * k : 0;
        jitter += 6.0F * lossFx;
        // Tremor is not gated by the static flag.
        if (SanityVisuals.tremorPx() > 0.0F) {
            jitter += SanityVisuals.tremorPx() * (0.4F + 0.6F * fieldRnd0);
        }
        float hsH = stat && c.crtHeadSwitch
            ? p.headSwitchHeight * k : 0;
        float hsPx = stat && c.crtHeadSwitch
            ? p.headSwitchPx * k : 0;
        if (lossFx > 0) {
            hsH += 0.05F * lossFx;
            hsPx += 24.0F * lossFx;
        }
        // Caps are in 1080-line pixels and applied before scaling by px.
        put(v, SYNC,
            Math.min(MAX_JITTER_1080, jitter) * px,
            Math.min(0.08F, hsH),
            Math.min(40.0F, hsPx) * px,
            c.crtChroma
                ? Math.min(0.4F, p.sharpen * k) : 0);
        // Band: hum-bar phase + amplitude, rolling band position + strength.
        float humY = (float) (now / HUM_PERIOD % 1.0);
        // Amplitude do hum varia devagar pelo produto de duas senoides.
        float humAmp = 0.0F;
        if (stat && c.crtHumBar && p.hum > 0.0F) {
            // slow stays in [0, 1]. Below 0.35 the smoothstep gives zero hum, so the bar fades out
            // for stretches.
            double slow = 0.5 + 0.5 * Math.sin(now * 0.071) * Math.sin(now * 0.029 + 1.3);
            humAmp = (float) (p.hum * k * smooth(0.35, 0.75, slow));
        }
        // -1 tells the shader no band is shown. position() returns NaN when the band is idle.
        float rollY = -1.0F;
        float rollA = 0;
        if (stat && c.rollingBand) {
            double y = band.position(now);
            if (!Double.isNaN(y)) {
                rollY = (float) (1.0 - (y + 0.035));
                rollA = PenumbraConfig.clamp(c.rollStrength, 0.0F, 0.4F);
            }
        }
        put(v, BAND, humY, Math.min(0.08F, humAmp), rollY, rollA);
        // Extra: tape dropouts, a width scaled to height, composite loss and
        // a fixed 0.07.
        float drop = stat && c.crtDropouts
            ? p.dropouts * k : 0;
        drop += 0.004F * lossFx;
        put(v, EXTRA,
            Math.min(0.01F, drop),
            9.0F * px,
            loss,
            0.07F);
        // Lod: luma blur, chroma mode (>0 = blur present), a width scaled
        // to height, convergence.
        float lumaBlur = (c.crtChroma
            ? p.lumaBlurPx * Math.min(1.0F, k) : 0)
            + 1.5F * lossFx;
        float conv = c.crtConvergence
            ? Math.min(4.0F, p.convergencePx * k) * px : 0;
        put(v, LOD, Math.min(3.0F, lumaBlur) * px, c.crtChroma ? 1.0F : 0,
            14.0F * px, conv);
        // Mood: dessaturação, periferia, batida do coração e chroma em px.
        put(v, MOOD, PenumbraConfig.clamp(atm.desaturation + CameraLook.desaturation, 0.0F, MAX_MOOD_DESAT),
            PenumbraConfig.clamp(atm.peripheral + CameraLook.vignette + ShaderDark.NOW.edge, 0.0F, MAX_MOOD_PERIPHERAL), PenumbraConfig.clamp(atm.heartbeat(now), 0.0F, 0.30F),
            (Math.min(3.0F, atm.chromaPx) + Math.min(10.0F, CameraLook.chromaPx)) * px);
        put(v, WARP, atm.warpX, atm.warpY,
            PenumbraConfig.clamp(Math.max(atm.warp, CameraLook.warp), 0.0F, 0.025F), atm.warpPhase);
        ShaderDark sd = ShaderDark.NOW;
        put(v, SHADE, PenumbraConfig.clamp(sd.dim, 0.64F, 1.0F), PenumbraConfig.clamp(sd.curve, 0.0F, 1.2F), 0, 0);
        float[] cm = CamcorderLens.CAM;
        float[] ln = CamcorderLens.LENS;
        float[] mt = CamcorderLens.METER;
        put(v, CAM, cm[0], cm[1], cm[2], cm[3]);
        put(v, LENS, ln[0], ln[1], Math.max(2.0F, Math.min(8.0F, ln[2])), ln[3]);
        put(v, METER, mt[0], mt[1], mt[2], mt[3]);
        float[] gr = CamcorderLens.GRADE;
        put(v, GRADE, gr[0], gr[1], 0, 0);
        // Desgaste de fita: eleva sinal, ruído, sync, blur, hum e halação conforme CamcorderLens.tape().
        float g = (float) CamcorderLens.tape();
        // Tape wear raises values to floors and never lowers them; only saturation is scaled down.
        // The noise caps repeat the limits used above.
        if (g > 0) {
            v[SIGNAL + 0] = Math.max(v[SIGNAL + 0], 5.0F * px * g);   // chroma blur
            v[SIGNAL + 1] = Math.max(v[SIGNAL + 1], 2.5F * px * g);   // chroma shift
            v[SIGNAL + 2] *= 1.0F - 0.22F * g;                      // dessaturação
            v[SIGNAL + 3] = Math.max(v[SIGNAL + 3], 0.03F * g);      // ghost
            v[NOISE + 0] = Math.min(0.22F, Math.max(v[NOISE + 0], 0.055F * g));  // grão vivo
            v[NOISE + 1] = Math.min(0.15F, Math.max(v[NOISE + 1], 0.04F * g));   // chroma noise
            v[SYNC + 0] = Math.max(v[SYNC + 0], 1.2F * px * g);      // frame jitter
            v[SYNC + 1] = Math.max(v[SYNC + 1], 0.022F * g);         // head-switch height
            v[SYNC + 2] = Math.max(v[SYNC + 2], 8.0F * px * g);      // head-switch tear
            v[SYNC + 3] = Math.max(v[SYNC + 3], 0.22F * g);          // sharpen (realça borda)
            v[LOD + 0] = Math.max(v[LOD + 0], 1.4F * px * g);        // luma blur
            v[LOD + 1] = Math.max(v[LOD + 1], g > 0.01F ? 1.0F : 0.0F); // blur presente
            v[BAND + 1] = Math.max(v[BAND + 1], 0.02F * g);          // amplitude do hum
            v[BEAM + 3] = Math.max(v[BEAM + 3], 0.14F * g);          // halação leve
        }
        return v;
    }

    /** Última perda composta do sinal. */
    public float lastLoss() {
        return lastLoss;
    }

    /** Dispara um pulso de estática. */
    public void triggerPulse(double now) {
        pulses.trigger(now);
    }

    /** Dispara a banda rolante. */
    public void triggerRoll(double now) {
        band.trigger(now);
    }

    private static void put(float[] v, int at, float x, float y, float z, float w) {
        v[at] = x;
        v[at + 1] = y;
        v[at + 2] = z;
        v[at + 3] = w;
    }

    private static double smooth(double e0, double e1, double x) {
        double t = Math.max(0.0, Math.min(1.0, (x - e0) / (e1 - e0)));
        // Smoothstep; e0 and e1 must differ.
        return t * t * (3 - 2 * t);
    }
}
