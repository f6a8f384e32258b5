package com.obnonex.core;

import java.util.Arrays;

/**
 * PURA: os quatro pés do CRAWLER sobre o terreno.
 *
 * <p>Recebe a posição e a orientação do corpo a cada tick ({@link #update}) e
 * decide quando e para onde cada pé dá o passo, com o ritmo do {@link Mode}.
 * O chão vem de fora, por {@link Ground}. Expõe a posição dos pés e a altura,
 * o pitch e o roll do corpo para o visual.</p>
 */
public final class CrawlerStride {

    /**
     * The per-foot arrays and loops are sized 4 directly, not from this constant.
     */
    public static final int LIMBS = 4;

    /** Fonte da altura do chão. */
    public interface Ground {
        /** Topo de chão sólido mais alto em (x,z) entre yMax e yMin, ou NaN. */
        double top(double x, double z, double yMax, double yMin);
    }

    public enum Mode {
        /** Furtiva: um pé no ar por vez. */
        CREEP,
        /** Corrida atrapalhada: passos curtos, pés se debatendo para o lado. */
        SCRAMBLE,
        /** Parada: nenhum passo novo, os pés no ar congelam. */
        FROZEN,
        /** Bote: os pés da frente avançam mais. */
        LUNGE
    }

    /** Posição de repouso de cada pé em relação ao corpo: (lado, frente). 0 e 1 na frente, 2 e 3 atrás. */
    public static final double[][] REST = {
            {-0.50,  0.66},
            {+0.50,  0.68},
            {-0.46, -0.50},
            {+0.46, -0.48},
    };

    /**
     * The ground search window for each foot runs from 1.6 above to 2.2 below the body y.
     */
    public static final double PROBE_UP = 1.6;     // sondagem do chão acima do corpo
    public static final double PROBE_DOWN = 2.2;   // sondagem do chão abaixo do corpo

    /** Deslocamento acima disso (teleporte) reinicia a passada do zero. */
    public static final double SNAP = 2.6;
    public static final double LENGTH = 1.15;      // distância entre os pares da frente e de trás (pitch)
    public static final double WIDTH = 0.98;       // distância entre os lados (roll)

    /** Movimento a partir do qual todos os pés podem estar no ar ao mesmo tempo. */
    public static final double GALLOP = 0.26;

    private final double[][] planted = new double[4][3]; // (x, yChao, z) do pé apoiado
    private final double[][] from = new double[4][3];    // origem do passo
    private final double[][] to = new double[4][3];      // destino do passo
    private final double[][] foot = new double[4][3];    // posição atual do pé
    /**
     * Step progress in [0, 1]; it is set to 1.0 on landing.
     */
    private final double[] t = new double[4];
    private final double[] duration = new double[4];
    private final double[] lift = new double[4];
    private final double[] sinceLanding = new double[4];        // tempo desde o último pouso
    private final boolean[] stepping = new boolean[4];
    private final double[] flail = new double[4];

    private boolean started;
    private double lastTime, lastX, lastZ, lastY;
    private double velX, velZ, speed;
    private double lastYaw, yawRate;
    private double bodyY, pitch, roll;
    private int steps;
    /**
     * Steps are repeatable for the same seed and step sequence.
     */
    private long seed = 1L;

    /** Semente da variação pseudoaleatória dos passos. */
    public CrawlerStride seed(long seed) {
        this.seed = seed;
        return this;
    }

    /**
     * Atualiza um tick.
     *
     * @param time   tempo atual
     * @param yaw    orientação do corpo, em radianos
     * @param ground fonte da altura do chão
     */
    public void update(double time, double x, double y, double z, double yaw,
                       Mode mode, Ground ground) {
        // Eixos do corpo: frente (fx, fz) e lado (rx, rz).
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // With yaw 0, forward is +z and the side axis is +x.
        double rx = Math.cos(yaw), rz = Math.sin(yaw);

        if (!started) {
            started = true;
            lastTime = time; lastX = x; lastZ = z; lastY = y;
            lastYaw = yaw; bodyY = y;
            for (int i = 0; i < 4; i++) {
                home(i, x, y, z, fx, fz, rx, rz, 0, 0, ground, planted[i]);
                copy(planted[i], foot[i]);
                // Starts far above the 1.5 CREEP wait so no foot is blocked at the start.
                sinceLanding[i] = 10;
            }
            return;
        }
        double dt = time - lastTime;
        if (dt <= 1e-4) return;                 // sem tempo decorrido
        // Durations and rates use the same time unit as `time`. Capping dt at 10 stops a long
        // pause from finishing every step at once.
        if (dt > 10) dt = 10;
        lastTime = time;

        // Salto grande demais: recomeça com os pés assentados na nova posição.
        if (Math.hypot(x - lastX, z - lastZ) > SNAP || Math.abs(y - lastY) > SNAP) {
            started = false;
            speed = 0; velX = 0; velZ = 0;
            Arrays.fill(stepping, false);
            update(time, x, y, z, yaw, mode, ground);
            return;
        }

        // Velocidade suavizada.
        double vx = (x - lastX) / dt, vz = (z - lastZ) / dt;
        lastX = x; lastZ = z; lastY = y;
        // Smoothing factor: dt = 1 gives a ≈ 0.45 of the gap closed per update.
        double a = 1.0 - Math.exp(-dt * 0.6);
        velX += (vx - velX) * a;
        velZ += (vz - velZ) * a;
        speed = Math.sqrt(velX * velX + velZ * velZ);

        if (mode == Mode.FROZEN) {
            // Applied after speed is computed, so the decay shows from the next update on (dt = 1
            // keeps about 0.22).
            velX *= Math.exp(-dt * 1.5);
            velZ *= Math.exp(-dt * 1.5);
        }

        // Giro também conta como movimento.
        double dyaw = Math.IEEEremainder(yaw - lastYaw, 2 * Math.PI);
        lastYaw = yaw;
        yawRate += (dyaw / dt - yawRate) * a;
        double agile = speed + Math.abs(yawRate) * 0.8;

        double baseStep = threshold(mode, agile);
        double dur = duration(mode, agile);

        // Quanto o destino do passo se antecipa ao movimento.
        double lead = (mode == Mode.FROZEN) ? 0.0 : dur * 0.90;

        int airborne = 0;
        for (int i = 0; i < 4; i++) if (stepping[i]) airborne++;

        // Avança os passos em curso e pousa os que terminaram.
        double[] nh = new double[3];
        for (int i = 0; i < 4; i++) {
            sinceLanding[i] += dt;
            // Frozen feet in the air hold their progress, while sinceLanding still grows.
            if (!stepping[i] || mode == Mode.FROZEN) continue;
            t[i] += dt / duration[i];
            if (t[i] >= 1.0) {
                t[i] = 1.0;
                stepping[i] = false;
                copy(to[i], planted[i]);
                sinceLanding[i] = 0;
                airborne--;
            }
        }
        if (mode != Mode.FROZEN) {
            // CREEP lifts one foot at a time. Other modes lift 2, or all 4 once agile exceeds
            // GALLOP.
            int allowed = (mode == Mode.CREEP) ? 1 : (agile > GALLOP ? 4 : 2);
            // Escolhe, um por vez, o pé mais afastado do seu repouso para dar o passo.
            for (int guard = 0; guard < 4 && airborne < allowed; guard++, airborne++) {
                int pick = -1;
                // A foot must score above 1, that is beyond baseStep horizontally or more than
                // 0.55 vertically.
                double pickUrgency = 1.0;
                for (int p = 0; p < 4; p++) {
                    if (stepping[p]) continue;
                    // Dois no ar: só o par diagonal.
                    if (allowed == 2 && airborne > 0 && !partnerInAir(p)) continue;
                    // CREEP: espera o pé do mesmo lado assentar.
                    if (mode == Mode.CREEP && neighbourJustLanded(p)) continue;
                    home(p, x, y, z, fx, fz, rx, rz, velX * lead, velZ * lead, ground, nh);
                    double ddx = nh[0] - planted[p][0], ddz = nh[2] - planted[p][2];
                    double dist = Math.sqrt(ddx * ddx + ddz * ddz);
                    // Longe demais: o pé vai direto para o repouso.
                    if (dist > SNAP) { copy(nh, planted[p]); copy(nh, foot[p]); continue; }
                    // Example: baseStep 0.32 and a foot 0.4 from rest gives urgency 1.25.
                    double urgency = Math.max(dist / baseStep, Math.abs(nh[1] - planted[p][1]) / 0.55);
                    // Front feet always qualify in LUNGE whenever a slot is free.
                    if (mode == Mode.LUNGE && p < 2) urgency = Math.max(urgency, 1.5);
                    // Parada há muito tempo: ajeita o pé que ficou fora do lugar.
                    if (speed < 0.01 && dist > 0.12 && sinceLanding[p] > 14) urgency = Math.max(urgency, 1.01);
                    if (urgency > pickUrgency) { pickUrgency = urgency; pick = p; }
                }
                if (pick < 0) break;
                startStep(pick, x, y, z, fx, fz, rx, rz, lead, dur, mode, ground);
            }
        }

        for (int i = 0; i < 4; i++) {
            if (!stepping[i]) {
                copy(planted[i], foot[i]);
                continue;
            }
            double s = t[i];
            double arc = s * s * (3 - 2 * s);   // smoothstep
            // Subindo degrau: a altura chega antes do resto.
            double rise = to[i][1] > from[i][1] + 0.20 ? Math.min(1.0, s * 1.7) : arc;
            double yChao = from[i][1] + (to[i][1] - from[i][1]) * rise;
            foot[i][0] = from[i][0] + (to[i][0] - from[i][0]) * arc;
            foot[i][2] = from[i][2] + (to[i][2] - from[i][2]) * arc;
            // The lift is zero at both ends and peaks at s ≈ 0.42, early in the step.
            foot[i][1] = yChao + lift[i] * Math.sin(Math.PI * Math.pow(s, 0.8));
            if (flail[i] != 0) {
                // Desvio lateral do pé durante o passo.
                double swing = flail[i] * Math.sin(Math.PI * s);
                foot[i][0] += rx * swing;
                foot[i][2] += rz * swing;
            }
        }

        // Altura e inclinação do corpo pelo chão sob os pés: frente/trás e os dois lados.
        double az = (groundY(0) + groundY(1)) / 2, tr = (groundY(2) + groundY(3)) / 2;
        double pe = (groundY(0) + groundY(2)) / 2, le = (groundY(1) + groundY(3)) / 2;
        double follow = 1 - Math.exp(-dt * (mode == Mode.SCRAMBLE ? 0.55 : 0.35));
        // Mean of the front and back pairs, but at least 0.05 above the lower pair. Example: both
        // at 64 gives 64.05; 65 and 64 give 64.5.
        double goal = Math.max((az + tr) / 2, Math.min(az, tr) + 0.05);
        goal = Math.max(y - 0.3, Math.min(y + 0.6, goal));
        bodyY += (goal - bodyY) * follow;
        // The hard clamp is wider than the goal clamp so the smoothed height may lag a little but
        // stays near y.
        bodyY = Math.max(y - 0.45, Math.min(y + 0.8, bodyY));
        // Example: front pair 1 block above the back gives atan(1 / 1.15) ≈ 0.72 rad.
        pitch += (Math.atan2(az - tr, LENGTH) - pitch) * follow;
        roll += (Math.atan2(le - pe, WIDTH) - roll) * follow;
    }

    private void startStep(int i, double x, double y, double z, double fx, double fz,
                           double rx, double rz, double lead, double dur, Mode mode,
                           Ground ground) {
        // LUNGE: os pés da frente avançam mais.
        double reach = mode == Mode.LUNGE && i < 2 ? 0.9 : 0.0;
        // Passa um pouco do repouso para o próximo passo demorar mais.
        double spd = Math.max(speed, 1e-6);
        // Extra lead so the foot lands 0.35 * threshold beyond the leaded rest along the velocity,
        // delaying the next step. The threshold here uses speed, not agile.
        double trim = speed > 0.01 ? 0.35 * threshold(mode, speed) / spd : 0.0;
        double ox = velX * (lead + trim) + fx * reach;
        double oz = velZ * (lead + trim) + fz * reach;
        home(i, x, y, z, fx, fz, rx, rz, ox, oz, ground, to[i]);

        copy(planted[i], from[i]);
        t[i] = 0.0;
        // Non-LUNGE steps vary between 0.85 and 1.15 of dur, keyed on the step count before it is
        // incremented.
        duration[i] = mode == Mode.LUNGE ? 3.0 : dur * (0.85 + 0.3 * hash(steps, 3));
        double climb = Math.max(0, to[i][1] - from[i][1]);

        // Higher steps lift more: 0.55 per block of climb.
        lift[i] = (mode == Mode.CREEP ? 0.30 : mode == Mode.LUNGE ? 0.35 : 0.20) + climb * 0.55;
        flail[i] = mode == Mode.SCRAMBLE
                ? ((i % 2 == 0 ? -1 : 1) * (0.06 + 0.16 * hash(steps, 4)))
                : 0.0;
        stepping[i] = true;
        steps++;
    }

    private void home(int i, double x, double y, double z, double fx, double fz,
                      double rx, double rz, double ox, double oz, Ground ground, double[] out) {
        double hx = x + rx * REST[i][0] + fx * REST[i][1] + ox;
        double hz = z + rz * REST[i][0] + fz * REST[i][1] + oz;
        double ground2 = ground.top(hx, hz, y + PROBE_UP, y - PROBE_DOWN);
        // NaN means no ground in the probe window.
        if (Double.isNaN(ground2)) ground2 = y;     // sem chão: usa a altura do corpo
        out[0] = hx;
        out[1] = ground2;
        out[2] = hz;
    }

    private double groundY(int i) {
        if (!stepping[i]) return planted[i][1];
        double s = t[i];
        return from[i][1] + (to[i][1] - from[i][1]) * s;
    }

    private boolean partnerInAir(int i) { return stepping[3 - i]; }   // par diagonal
    private boolean neighbourJustLanded(int i) {
        int mate = i < 2 ? i + 2 : i - 2;               // pé do mesmo lado
        return sinceLanding[mate] < 1.5;
    }

    /** Distância do repouso a partir da qual o pé quer dar o passo. */
    public static double threshold(Mode mode, double speed) {
        double base = mode == Mode.CREEP ? 0.30 : 0.32;
        return Math.max(0.24, Math.min(mode == Mode.CREEP ? 0.80 : 0.55,
                base + speed * (mode == Mode.CREEP ? 2.0 : 0.8)));
    }

    /** Duração de um passo. */
    public static double duration(Mode mode, double speed) {
        if (mode == Mode.LUNGE) return 3.0;
        // Example: SCRAMBLE at speed 0.1 gives 3.0. At speed 0.05, CREEP and FROZEN give 4.4.
        if (mode == Mode.SCRAMBLE) return Math.max(2.2, Math.min(4.5, 0.30 / Math.max(0.05, speed)));
        return Math.max(3.5, Math.min(10.0, 0.22 / Math.max(0.02, speed)));
    }

    private static void copy(double[] src, double[] dst) {
        dst[0] = src[0]; dst[1] = src[1]; dst[2] = src[2];
    }

    /** Valor pseudoaleatório determinístico em [0, 1). */
    private double hash(int n, int salt) {
        long h = seed * 0x9E3779B97F4A7C15L + n * 0xC2B2AE3D27D4EB4FL + salt * 0x165667B19E3779B9L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        // The top 53 bits divided by 2^53 give [0, 1).
        return (h >>> 11) / (double) (1L << 53);
    }

    // ---------------- leitura para o visual ----------------

    public double[] foot(int i) { return foot[i]; }
    public double[] planted(int i) { return planted[i]; }
    public boolean stepping(int i) { return stepping[i]; }
    public double progress(int i) { return stepping[i] ? t[i] : 1.0; }
    /** Tempo desde que este pé pousou. */
    public double sinceLanding(int i) { return sinceLanding[i]; }
    public double bodyY() { return bodyY; }
    public double pitch() { return pitch; }
    public double roll() { return roll; }
    public double speed() { return speed; }
    public int steps() { return steps; }
    public boolean started() { return started; }
}
