package com.obnonex.client;

import com.obnonex.core.HallucinationTuning;
import com.obnonex.core.HorrorState;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.core.SanityBand;

import java.util.ArrayDeque;
import java.util.Random;

import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Alucinaciones del cliente: efectos breves y solo locales (sombra al borde de la vista,
 * HUD que miente, mira que deriva, sonidos y criaturas falsas). Lo que es del servidor
 * (bloques, entidades de verdad) no se toca aquí. Las aperturas locales por tiempo
 * necesitan un token de {@link DreadClient}.
 */
public final class HallucinationClient {

    private HallucinationClient() {
    }

    private static final Random RNG = new Random();
    private static final HallucinationTuning TUNING = new HallucinationTuning(RNG);
    /**
     * Negative infinity as an end time keeps a timed effect off: "now < end" is false and "now >=
     * end" is true for any clock value.
     */
    private static final double NEVER = Double.NEGATIVE_INFINITY;

    /**
     * Compared by reference each tick, so any change of world resets the state, including the
     * world becoming null on disconnect.
     */
    private static class_638 lastWorld; // cambio de mundo: todo vuelve a cero (estado + historial)
    private static int tick;
    private static HallucinationTuning.Hallucination pendingForced;
    private static float pendingIntensity;

    /** Reloj en segundos. Las alucinaciones locales cuentan su vida en este reloj. */
    static double now() {
        // Only differences between readings are used, so where the clock starts does not matter.
        return class_156.method_648() / 1e9;
    }

    // --- Sombra al límite del campo de visión ---
    private static double shadowStart = NEVER;
    private static double shadowEnd = NEVER;
    private static float shadowYaw;
    private static float shadowAlpha;
    private static final float SHADOW_DIST = 6.0f;

    // --- HUD que miente ---
    private static double lieStart = NEVER;
    private static double heartEnd = NEVER;
    /** Hasta cuándo se ve el nombre falso del arma (el verdadero asoma al principio y al final). */
    private static double textEnd = NEVER;

    // --- Mira traviesa ---
    private static double driftStart = NEVER;
    private static double driftEnd = NEVER;
    private static float driftDx;
    private static float driftDy;

    // --- Efectos que siguen en curso durante los ticks siguientes ---
    private static int freezeLeft;
    private static int echoLeft;
    private static double echoUntil = NEVER;
    private static float lastStepDistance;
    private static final ArrayDeque<Double> ECHOES = new ArrayDeque<>();
    private static double doorCloseAt = NEVER;
    private static double doorX, doorY, doorZ; // dónde suena la puerta

    /**
     * Punto único de entrada. Las FORCED se aplazan hasta el siguiente tick en que puedan
     * abrir; las demás abren solo si el ajuste, {@link #gateOpen} y el entorno lo admiten
     * y el reloj del tuning lo permite. Devuelve si se abrió (o quedó aplazada).
     */
    static boolean request(HallucinationTuning.Hallucination h, float intensity,
                           HallucinationTuning.Source src) {
        class_310 mc = class_310.method_1551();
        if (h == null || mc == null || mc.field_1687 == null || mc.field_1724 == null) {
            return false;
        }
        // A NaN intensity becomes 0.6. Other values are clamped to 0..1, so 1.4 becomes 1 and -0.2
        // becomes 0.
        float clamped = Float.isNaN(intensity) ? 0.6f : class_3532.method_15363(intensity, 0f, 1f);
        if (src == HallucinationTuning.Source.FORCED) {
            // A FORCED request skips the config switch, gateOpen, possible and TUNING.allow. Only
            // onTick's own checks apply before it starts.
            pendingForced = h;
            pendingIntensity = clamped;
            return true; // aplazada, no denegada; sobrescribe a la anterior
        }
        PenumbraConfig c = PenumbraClient.config();
        if (!c.hallucinations || !gateOpen(mc) || !possible(mc, h, c)) {
            return false;
        }
        double now = now();
        if (!TUNING.allow(h, src, now)) {
            return false;
        }
        // The cooldown is recorded only after a successful start, so a failed start does not delay
        // the next attempt.
        if (!start(mc, h, clamped, now, false)) {
            return false; // no pudo arrancar: no se registra
        }
        TUNING.record(h, now);
        return true;
    }

    /** El mundo admite efectos nuevos: sin pausa ni pantalla abierta, jugador vivo y sin secuencia en curso. */
    static boolean gateOpen(class_310 mc) {
        class_746 pl = mc.field_1724;
        if (mc.field_1687 == null || pl == null || mc.method_1493() || mc.field_1755 != null
                || !pl.method_5805() || pl.method_7325()) {
            return false;
        }
        // cualquier secuencia en curso manda
        return !CutsceneClient.active() && !CutsceneMixer.muting()
                && !Chapter2Client.memoryPlaying() && !Chapter3Client.memoryPlaying()
                && !HouseMemoryClient.playing() && !FinaleClient.active()
                && !JumpscareClient.active() && !ShowcaseClient.running();
    }

    /** Si el entorno actual permite esta alucinación. */
    private static boolean possible(class_310 mc, HallucinationTuning.Hallucination h, PenumbraConfig c) {
        class_746 pl = mc.field_1724;
        boolean visual = c.visualsEnabled;
        // This switch expression must cover every Hallucination value. Adding a value without a
        // case here will not compile.
        return switch (h) {
            case SHADOW_EDGE, FREEZE_FRAMES -> visual;
            // HUD_LIE and CROSSHAIR_DRIFT need mc.field_1690.field_1842 to be false. renderHud
            // checks the same flag before drawing the fake name.
            case HUD_LIE -> visual && !mc.field_1690.field_1842;
            case CROSSHAIR_DRIFT -> visual && !mc.field_1690.field_1842
                    && mc.field_1690.method_31044().method_31034(); // solo en primera persona
            // This scans 13x8x13 = 1352 blocks each time TORCH_DIM is considered.
            case TORCH_DIM -> findLight(mc.field_1687, pl.method_24515()) != null;
            case ECHO_STEPS -> walking(pl);
            case DOOR_CREAK, SIDE_WHISPER -> true;
            case FAKE_CREEPER, FAKE_SPIDER, FAKE_ZOMBIE, FAKE_ARROW, FAKE_ENDERMAN ->
                    FakeMobsClient.possible(mc, h);
        };
    }

    /** Camina de verdad: en el suelo, sin agacharse ni nadar y a más de 0.05 bloques por tick. */
    private static boolean walking(class_746 pl) {
        // Horizontal movement since the previous tick. The 0.05 threshold is compared squared,
        // which avoids a square root.
        double vx = pl.method_23317() - pl.field_6014;
        double vz = pl.method_23321() - pl.field_5969;
        return pl.method_24828() && !pl.method_5715() && !pl.method_5681()
                && vx * vx + vz * vz > 0.05 * 0.05;
    }

    public static void onTick(class_310 mc) {
        double now = now();
        if (mc.field_1687 != lastWorld) { // cambio de mundo: todo vuelve a cero
            lastWorld = mc.field_1687;
            clear();
            TUNING.reset(now);
        }
        // This check comes before the forced-request block, so a pause or a missing player leaves
        // pendingForced waiting.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1493()) {
            return; // la pausa no consume una apertura pendiente
        }
        PenumbraConfig c = PenumbraClient.config();
        class_746 pl = mc.field_1724;

        // Apertura forzada aplazada: se ejecuta en cuanto no haya pantalla abierta.
        if (pendingForced != null && mc.field_1755 == null) {
            HallucinationTuning.Hallucination h = pendingForced;
            pendingForced = null;
            // A forced request that fails to start is dropped. It has already been cleared from
            // pendingForced and is not retried.
            if (start(mc, h, pendingIntensity, now, true)) {
                TUNING.record(h, now);
            }
        }

        // Ecos y puertas ya en curso.
        tickEchoes(mc, pl, now);
        if (doorCloseAt != NEVER && now >= doorCloseAt) {
            doorCloseAt = NEVER;
            play(mc, class_3417.field_14541, class_3419.field_15245, 0.22f, 0.85f, doorX, doorY, doorZ);
        }

        // Counts only unpaused ticks that have a world and a player. Every 20th such tick runs the
        // local picker.
        if (++tick % 20 != 0) {
            return; // el reloj del alucinador marca segundos
        }
        if (!c.hallucinations || !gateOpen(mc)) {
            return;
        }
        if (!DreadClient.hasToken()) {
            return; // sin token no hay apertura local (ver DreadClient)
        }
        SanityClient s = PenumbraClient.sanity();
        // Presión según la sanidad; sin sanidad activa (o en creativo), cero.
        boolean on = c.sanityEnabled && s.known() && !pl.method_7337();
        // The pressure value also becomes the effect's intensity in start.
        double pressure = on ? SanityBand.pressure(s.value()) : 0.0;
        PenumbraDifficulty diff = HorrorState.difficulty(c.defaultDifficulty());
        HallucinationTuning.Hallucination h = TUNING.pickLocal(RNG, pressure, diff, now,
                c.hallucinationRate, t -> possible(mc, t, c));
        if (h != null) {
            if (start(mc, h, (float) pressure, now, false)) { // arrancó: se registra y se gasta el token
                TUNING.record(h, now);
                DreadClient.spendToken();
            }
            // Si no pudo arrancar, el token no se gasta.
        }
    }

    private static void clear() {
        pendingForced = null;
        // shadowStart and driftStart are left alone. With their end times at NEVER, those effects
        // already read as inactive.
        doorCloseAt = echoUntil = driftEnd = textEnd = heartEnd = lieStart = shadowEnd = NEVER;
        freezeLeft = echoLeft = 0;
        ECHOES.clear();
    }

    /**
     * Arma el efecto. Las forzadas arrancan aunque falte la luz o los pasos que pide el
     * efecto; las locales no. Devuelve si el efecto arrancó.
     */
    private static boolean start(class_310 mc, HallucinationTuning.Hallucination h, float intensity,
                                 double now, boolean forced) {
        class_746 pl = mc.field_1724;
        class_638 world = mc.field_1687;
        if (pl == null || world == null) {
            return false;
        }
        switch (h) {
            case SHADOW_EDGE -> { // cerca del borde de la vista, nunca al centro
                int side = RNG.nextBoolean() ? 1 : -1;
                double hf = horizontalHalfFov(mc);
                // Offset is 88% of the horizontal half FOV, clamped to 35..70 degrees. A 51° half
                // FOV gives about 45°. drawShadow fades the shadow under 25° and skips it past
                // 80°, so this range puts it inside the view but off-centre.
                double off = class_3532.method_15350(Math.toDegrees(hf) * 0.88, 35.0, 70.0);
                shadowYaw = (float) (pl.method_36454() + side * off);
                // Intensity 0..1 gives alpha 0.32..0.57. The shadow lasts 0.5 to 2.0 s.
                shadowAlpha = 0.32f + 0.25f * intensity;
                shadowStart = now;
                shadowEnd = now + 0.5 + RNG.nextDouble() * 1.5;
            }
            // Fotogramas congelados según la intensidad o un sorteo, lo que sea mayor.
            case FREEZE_FRAMES ->
                    freezeLeft = HallucinationTuning.freezeFrames(Math.max(intensity, RNG.nextFloat()));
            case HUD_LIE -> {
                boolean bars = mc.field_1761 != null && mc.field_1761.method_2908();
                // The fake heart needs health above 2.5, so the faked value of 2 always reads as
                // lower than the real one.
                boolean heart = bars && pl.method_6032() > 2.5f;
                // When there is no heart lie, the text lie is always on, so at least one of the
                // two always shows.
                boolean text = !heart || RNG.nextBoolean();
                lieStart = now;
                // The heart lie lasts 0.9 to 1.2 s and the text lie 1.5 s, both measured from
                // lieStart.
                heartEnd = heart ? now + 0.9 + RNG.nextDouble() * 0.3 : NEVER;
                textEnd = text ? now + 1.5 : NEVER;
            }
            case CROSSHAIR_DRIFT -> {
                float side = RNG.nextBoolean() ? 1f : -1f;
                // Horizontal drift is 3..6 px, scaled by intensity. Vertical drift is a random
                // ±1.5 px. The whole drift lasts 1.8 to 2.3 s.
                driftDx = side * (3f + 3f * intensity);
                driftDy = (RNG.nextFloat() - 0.5f) * 3f;
                driftStart = now;
                driftEnd = now + 1.8 + RNG.nextDouble() * 0.5;
            }
            case TORCH_DIM -> {
                class_2338 at = findLight(world, pl.method_24515());
                if (at == null && !forced) {
                    return false; // sin luz cerca no hay nada que atenuar
                }
                // Dims to a factor of 0.4..0.65 for 1.1 to 2.0 s. A forced start with no light
                // plays the sound at the player's eye instead of a block.
                HorrorState.dimBlockLight(0.4f + 0.25f * intensity, 1.1 + RNG.nextDouble() * 0.9);
                double x = at != null ? at.method_10263() + 0.5 : pl.method_23317();
                double y = at != null ? at.method_10264() + 0.5 : pl.method_23320();
                double z = at != null ? at.method_10260() + 0.5 : pl.method_23321();
                play(mc, class_3417.field_15102, class_3419.field_15245, 0.1f, 1.5f + RNG.nextFloat() * 0.3f, x, y, z);
            }
            case ECHO_STEPS -> {
                if (!walking(pl) && !forced) {
                    return false; // sin pasos que oír no hay eco posible
                }
                echoLeft = 2 + RNG.nextInt(3); // 2..4 pisadas fantasma siguiéndole
                echoUntil = now + 8; // las que no llegaron a sonar caducan
                // Sets the step baseline to now, so earlier walking does not count as a step.
                lastStepDistance = pl.field_5994;
                ECHOES.clear();
            }
            case DOOR_CREAK -> {
                // Crujido de puerta a unos pasos, detrás del jugador.
                double d = 3.0 + RNG.nextDouble() * 3.0;
                double yaw = Math.toRadians(pl.method_36454());
                doorX = pl.method_23317() + Math.sin(yaw) * d;
                doorZ = pl.method_23321() - Math.cos(yaw) * d;
                doorY = pl.method_23318() + 1.0;
                play(mc, class_3417.field_14664, class_3419.field_15245, 0.28f, 0.82f + RNG.nextFloat() * 0.1f,
                        doorX, doorY, doorZ);
                if (RNG.nextBoolean()) { // a veces se cierra poco después
                    doorCloseAt = now + 1.2 + RNG.nextDouble() * 0.8;
                } else {
                    // Explicitly cancels any pending close from an earlier creak.
                    doorCloseAt = NEVER;
                }
            }
            case SIDE_WHISPER -> {
                double ang = Math.toRadians(pl.method_36454())
                        + (RNG.nextBoolean() ? 1 : -1) * Math.PI / 2; // siempre al lado, nunca delante
                // Volume is 0.22..0.32, and the sound comes from 2 blocks to one side at eye
                // height.
                play(mc, class_3414.method_47908(class_2960.method_60655("penumbra", "whisper")),
                        class_3419.field_15256, 0.22f + 0.1f * intensity, 0.9f + RNG.nextFloat() * 0.1f,
                        pl.method_23317() - Math.sin(ang) * 2.0, pl.method_23320(), pl.method_23321() + Math.cos(ang) * 2.0);
            }
            // Criaturas falsas: las gestiona FakeMobsClient
            case FAKE_CREEPER, FAKE_SPIDER, FAKE_ZOMBIE, FAKE_ARROW, FAKE_ENDERMAN ->
                    { return FakeMobsClient.start(mc, h, intensity, forced); }
        }
        // Only TORCH_DIM, ECHO_STEPS and the fake mobs can report a failed start.
        return true;
    }

    /**
     * Eco de pasos: mientras quedan ecos y el jugador camina, cada bloque recorrido
     * programa una pisada fantasma poco después, que suena detrás de él.
     */
    private static void tickEchoes(class_310 mc, class_746 pl, double now) {
        if (echoLeft > 0) {
            if (now > echoUntil) {
                echoLeft = 0;
            } else if (walking(pl) && (int) pl.field_5994 != (int) lastStepDistance) {
                ECHOES.add(now + 0.35 + RNG.nextDouble() * 0.15); // el eco llega un poco después y más tenue
                echoLeft--;
            }
            // Updated every tick while echoes remain, so the same block is never counted twice.
            lastStepDistance = pl.field_5994;
        }
        // The queue keeps draining after echoLeft reaches 0 or expires, so echoes already
        // scheduled still play.
        while (!ECHOES.isEmpty() && now >= ECHOES.peekFirst()) {
            ECHOES.pollFirst();
            // The footstep sound comes from the block under the player when the echo plays, not
            // when the step was taken.
            class_2680 under = mc.field_1687.method_8320(pl.method_23312());
            if (under.method_26215()) {
                continue; // en el aire no hay pisada
            }
            class_2498 sound = under.method_26231();
            double yaw = Math.toRadians(pl.method_36454());
            // The echo uses 14% of the block's volume and 94% of its pitch, placed 1.6 blocks from
            // the player.
            play(mc, sound.method_10594(), class_3419.field_15248, sound.method_10597() * 0.14f,
                    sound.method_10599() * 0.94f,
                    pl.method_23317() + Math.sin(yaw) * 1.6, pl.method_23318(), pl.method_23321() - Math.cos(yaw) * 1.6);
        }
    }

    /** La fuente de luz (nivel 10 o más) más cercana a los pies, o null si no hay. */
    private static class_2338 findLight(class_638 world, class_2338 center) {
        if (world == null) {
            return null;
        }
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        class_2338.class_2339 cursor = new class_2338.class_2339();
        // Searches dx and dz from -6 to 6 and dy from -3 to 4. Nearest means smallest squared
        // distance, and on a tie the first block found is kept.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dy = -3; dy <= 4; dy++) {
                for (int dz = -6; dz <= 6; dz++) {
                    cursor.method_10103(center.method_10263() + dx, center.method_10264() + dy,
                            center.method_10260() + dz);
                    if (world.method_8320(cursor).method_26213() < 10) {
                        continue;
                    }
                    double dist = dx * dx + dy * dy + dz * dz;
                    if (dist < bestD) {
                        bestD = dist;
                        best = cursor.method_10062();
                    }
                }
            }
        }
        return best;
    }

    private static void play(class_310 mc, class_3414 e, class_3419 cat, float vol, float pitch,
                             double x, double y, double z) {
        // Every sound from this class is capped at volume 0.5, whatever the caller passes.
        mc.method_1483().method_4873(new class_1109(e, cat, Math.min(0.5f, vol), pitch,
                class_5819.method_43047(), x, y, z));
    }

    private static double verticalHalfFov(class_310 mc) {
        return Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2.0;
    }

    private static double horizontalHalfFov(class_310 mc) {
        // Math.max(1, ...) avoids dividing by zero when the window height is 0. For example, a 70°
        // vertical FOV at 16:9 gives a 35° vertical half, tan 0.700 × 1.778 = 1.245, which is a
        // horizontal half of about 51°.
        double aspect = (double) mc.method_22683().method_4489() / Math.max(1, mc.method_22683().method_4506());
        return Math.atan(Math.tan(verticalHalfFov(mc)) * aspect);
    }

    // --- Consultas desde el render de la cámara y el HUD ---

    /**
     * ¿Congelar este cuadro? Gasta un fotograma de la ráfaga (como mucho quedan dos);
     * no congela sin mundo o con una pantalla abierta.
     */
    public static boolean consumeFreezeFrame() {
        class_310 mc = class_310.method_1551();
        if (freezeLeft <= 0) {
            return false;
        }
        // The count is clamped to MAX_FREEZE_FRAMES before decrementing. A frame is spent even
        // when the result is false because there is no world or a screen is open.
        freezeLeft = Math.min(freezeLeft, HallucinationTuning.MAX_FREEZE_FRAMES) - 1;
        return mc.field_1687 != null && mc.field_1755 == null;
    }

    /** Vida que el HUD finge mostrar mientras dura la mentira (0 = sin mentira). */
    public static int hiddenHealth() {
        return now() < heartEnd ? 2 : 0;
    }

    /** Nombre falso del arma en pantalla. */
    public static boolean lyingName() {
        return now() < textEnd;
    }

    /** Desplazamiento de la mira (píxeles); null cuando no hay deriva. */
    public static float[] crosshairOffset() {
        double now = now();
        if (now >= driftEnd || now < driftStart) {
            return null;
        }
        // Smoothstep easing: u = 0.25 gives 0.156 and u = 0.5 gives 0.5.
        double u = (now - driftStart) / (driftEnd - driftStart);
        double ease = u * u * (3.0 - 2.0 * u); // avance suavizado al empezar y al terminar
        // The wobble is ±0.6 px, horizontal only.
        double wob = Math.sin((now - driftStart) * 5.3) * 0.6; // leve vaivén
        return new float[]{(float) (driftDx * ease + wob), (float) (driftDy * ease)};
    }

    /** Dibuja la sombra y el nombre falso del arma. */
    public static void renderHud(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return;
        }
        double now = now();
        if (now < shadowEnd) {
            drawShadow(ctx, mc, now);
        }
        if (now < textEnd && !mc.field_1690.field_1842) {
            drawLie(ctx, mc, now);
        }
    }

    private static void drawShadow(class_332 ctx, class_310 mc, double now) {
        class_746 pl = mc.field_1724;
        float rel = class_3532.method_15393(shadowYaw - pl.method_36454()); // - izquierda, + derecha
        if (Math.abs(rel) < 25.0f) { // la miraron de frente: se desvanece enseguida
            // Math.min can only shorten the remaining time, so repeated glances never extend it.
            shadowEnd = Math.min(shadowEnd, now + 0.12);
        }
        double hf = horizontalHalfFov(mc);
        double vf = verticalHalfFov(mc);
        if (Math.abs(rel) > 80.0f) { // fuera de la vista no se dibuja
            return;
        }
        int w = ctx.method_51421();
        int h = ctx.method_51443();
        // Fades in over 0.25 s and out over the last 0.3 s. The lower of the two wins.
        double fadeIn = class_3532.method_15350((now - shadowStart) / 0.25, 0.0, 1.0);
        double fadeOut = class_3532.method_15350((shadowEnd - now) / 0.3, 0.0, 1.0);
        double alpha = shadowAlpha * Math.min(fadeIn, fadeOut);
        if (alpha <= 0.01) {
            return;
        }
        // tan(rel)/tan(hf) maps the angle onto the screen, so rel equal to the half FOV lands
        // exactly on the edge.
        double cx = w / 2.0 + Math.tan(Math.toRadians(rel)) / Math.tan(hf) * (w / 2.0);
        // Alto en pantalla según la inclinación de la cámara y la distancia de la sombra
        double pitch = Math.toRadians(pl.method_36455());
        double eye = pl.method_23320() - pl.method_23318();
        // Pixels per metre at SHADOW_DIST. Each row's width in metres is multiplied by this.
        double ppm = (h / 2.0) / Math.tan(vf) / SHADOW_DIST;
        double yHead = rowY(1.9, eye, pitch, vf, h);
        double yFeet = rowY(0.0, eye, pitch, vf, h);
        int y0 = (int) Math.floor(yHead);
        int y1 = (int) Math.ceil(yFeet);
        if (y1 <= y0) {
            return;
        }
        for (int y = y0; y < y1; y++) {
            // Maps rows linearly from 1.9 m at y0 down to 0 m at y1.
            double hm = 1.9 * (y1 - y) / (y1 - y0);
            double half = halfWidth(hm) * ppm;
            if (half <= 0.2) {
                continue;
            }
            // Núcleo opaco y bordes más tenues.
            double rowA = alpha * Math.min(1.0, hm / 0.7); // se desvanece hacia los pies
            // The core is 65% of the half width. The outer band from core to outer uses 45% of the
            // row alpha.
            int core = (int) Math.round(half * 0.65);
            int outer = (int) Math.round(half);
            int xi = (int) Math.round(cx);
            ctx.method_25294(xi - core, y, xi + core, y + 1, argb(rowA));
            ctx.method_25294(xi - outer, y, xi - core, y + 1, argb(rowA * 0.45));
            ctx.method_25294(xi + core, y, xi + outer, y + 1, argb(rowA * 0.45));
        }
    }

    /** Fila de pantalla para una altura (metros) de la sombra situada a SHADOW_DIST. */
    private static double rowY(double hm, double eye, double pitch, double vf, int h) {
        double e = Math.atan((hm - eye) / SHADOW_DIST);
        // The angle to the point, e, is measured from eye level. Adding the camera pitch and
        // projecting with the vertical half FOV gives the screen row.
        return h / 2.0 - Math.tan(e + pitch) * (h / 2.0) / Math.tan(vf);
    }

    /** Semiancho de la silueta (metros) a cada altura: piernas, torso, cuello y cabeza. */
    private static double halfWidth(double hm) {
        if (hm < 0.85) return 0.15;   // piernas
        if (hm < 1.42) return 0.15 + (hm - 0.85) / 0.57 * 0.09; // torso, ensanchándose
        if (hm < 1.52) return 0.07;   // cuello
        // The head is a circle centred at 1.71 m with radius 0.19, covering 1.52 to 1.90 m, up to
        // 0.12 m wide each side.
        double u = (hm - 1.71) / 0.19; // cabeza
        return Math.abs(u) >= 1 ? 0.0 : 0.12 * Math.sqrt(1 - u * u);
    }

    private static int argb(double a) {
        int al = (int) Math.round(class_3532.method_15350(a, 0.0, 1.0) * 255.0);
        // Near-black colour with the clamped alpha in the top byte.
        return (al << 24) | 0x050505;
    }

    private static void drawLie(class_332 ctx, class_310 mc, double now) {
        double since = now - lieStart;
        double left = textEnd - now;
        class_2561 real = mc.field_1724.method_6047().method_7960() ? null : mc.field_1724.method_6047().method_7964();
        // The real item name shows during the first and last 0.2 s. With an empty hand, real is
        // null and the fake name shows throughout.
        class_2561 t = real != null && since < 0.2 || (real != null && left < 0.2)
                ? real : class_2561.method_43471("penumbra.hallucination.lie");
        // Fades in and out over 0.15 s at each end. Below alpha 8 nothing is drawn.
        int alpha = (int) Math.round(255.0 * class_3532.method_15350(Math.min(since, left) / 0.15, 0.0, 1.0));
        if (alpha < 8) {
            return;
        }
        int tw = mc.field_1772.method_27525(t);
        int x = (ctx.method_51421() - tw) / 2;
        // Drawn 59 px above the bottom of the screen, or 45 px when there are no status bars.
        int y = ctx.method_51443() - 59;
        if (mc.field_1761 != null && !mc.field_1761.method_2908()) {
            y += 14; // sin barras de estado no hay que esquivarlas
        }
        ctx.method_60649(mc.field_1772, t, x, y, tw, (alpha << 24) | 0xE8E2DA);
    }
}
