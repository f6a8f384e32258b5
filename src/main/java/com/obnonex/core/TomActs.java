package com.obnonex.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Os "atos" do Tom: cenas encenadas no cliente (aproximar a cada piscada, o
 * giro no escuro, a corrida, o imitador, a base, a casa...). Aqui ficam o
 * catálogo, a escolha pela situação e as regras puras que o cliente consulta
 * a cada tick; nada de Minecraft.
 */
public final class TomActs {

    /** Os cue kinds dos atos começam aqui (0/1 relance, 2-4 momentos). */
    public static final int CUE_BASE = 10;

    /** Flag do cue: o ato termina em jumpscare. */
    public static final int JUMP_FLAG = 0x10;

    /** Chance de um relance devido virar ato, por linha de perfil. */
    static final double[] ACT_CHANCE = {0.35, 0.5, 0.65, 0.75};

    private TomActs() { }

    public enum Act {
        CREEP("mais perto a cada piscada", false, true, true),
        TURN("o giro rápido no escuro", false, true, true),
        RUSH("a corrida até você", false, true, true),
        MIMIC("o imitador: passos atrás", false, false, false),
        BASE("parado na base", false, false, false),
        CORRIDOR("no fim do corredor", true, false, false),
        LIGHT("do outro lado da luz", false, false, false),
        WINDOW("rosto na janela", true, false, false),
        CHEST("atrás de você no baú", true, true, true),
        DOOR("do outro lado da porta", true, true, true),
        BED("de pé ao lado da cama", true, true, true),
        REFLECT("o reflexo no vidro", true, false, true);

        public final String pt;
        private final boolean home;
        private final boolean strong;
        private final boolean jump;

        Act(String pt, boolean home, boolean strong, boolean jump) {
            this.pt = pt;
            this.home = home;
            this.strong = strong;
            this.jump = jump;
        }

        /** Literal de comando e sufixo de "tom_". */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Ato do arco da casa (a âncora vem do TomHome). */
        public boolean home() {
            return home;
        }

        /** Susto forte: a perda de sanidade pesa x1,5. */
        public boolean strong() {
            return strong;
        }

        /**
         * The cue kind is tied to enum order. CREEP is 10 and REFLECT is 21, so reordering acts
         * changes the kinds sent.
         */
        public int cueKind() {
            return CUE_BASE + ordinal();
        }

        public static Act ofCue(int kind) {
            int index = kind - CUE_BASE;
            Act[] acts = values();
            // Kinds outside 10 to 10 + acts - 1 give null.
            return index >= 0 && index < acts.length ? acts[index] : null;
        }
    }

    /** O que o servidor sabe do lugar do jogador na hora da escolha. */
    public static final class Situation {
        public boolean night;
        public boolean dark;
        public boolean cave;
        /** Perto da cama/ponto de nascimento (48 blocos). */
        public boolean nearBase;
        /** Perto o bastante para um ato ancorado na base (64 blocos). */
        public boolean baseAnchor;
    }

    /**
     * A null profile counts as row 1. Ordinals above 3 share row 3, the last ACT_CHANCE entry.
     */
    static int row(HorrorProfile p) {
        return p == null ? 1 : Math.min(3, p.ordinal());
    }

    /**
     * Um ato para um relance devido, ou null (fica o relance comum). Só entram
     * os atos que cabem na situação: o giro e a luz pedem escuro, a base pede
     * a base por perto, os olhares da casa pedem noite perto da base; porta,
     * baú e cama dependem de um gesto do jogador e nunca são sorteados.
     */
    public static Act choose(HorrorProfile profile, Situation sit, Random rnd) {
        int r = row(profile);
        // The roll comes first. With probability 1 - ACT_CHANCE[r], the ordinary glimpse stays.
        if (rnd.nextDouble() >= ACT_CHANCE[r]) return null;
        boolean gloom = sit.dark || sit.night || sit.cave;
        int[] w = new int[Act.values().length];
        w[Act.CREEP.ordinal()] = 3;
        // RUSH weight equals the row, so row 0 never rushes.
        w[Act.RUSH.ordinal()] = r;
        w[Act.MIMIC.ordinal()] = sit.cave ? 3 : 2;
        w[Act.TURN.ordinal()] = sit.dark ? 2 : 0;
        w[Act.LIGHT.ordinal()] = gloom ? 2 : 0;
        w[Act.BASE.ordinal()] = sit.baseAnchor ? 2 : 0;
        // CHEST, DOOR and BED keep weight 0 here and are never drawn. The house looks need both
        // night and nearBase.
        int look = sit.nearBase && sit.night ? 1 : 0;
        w[Act.CORRIDOR.ordinal()] = look;
        w[Act.WINDOW.ordinal()] = look;
        w[Act.REFLECT.ordinal()] = look;
        // CREEP always weighs 3, so pick() never returns null here.
        return pick(w, rnd);
    }

    /**
     * Um ato forte que cabe em qualquer lugar: a piscada, a corrida e, no
     * escuro, o giro. Nunca null.
     */
    public static Act chooseStrong(HorrorProfile profile, Situation sit, Random rnd) {
        int[] w = new int[Act.values().length];
        w[Act.CREEP.ordinal()] = 3;
        // RUSH weighs 1, 1, 2, 2 for rows 0-3. CREEP's 3 keeps the result non-null.
        w[Act.RUSH.ordinal()] = 1 + row(profile) / 2;
        w[Act.TURN.ordinal()] = sit.dark ? 3 : 0;
        return pick(w, rnd);
    }

    private static Act pick(int[] w, Random rnd) {
        int total = 0;
        for (int v : w) total += v;
        if (total <= 0) return null;
        // K falls in [0, total) and is spent in enum order. With CREEP 3 and RUSH 1, k 0-2 gives
        // CREEP and 3 gives RUSH.
        int k = rnd.nextInt(total);
        for (Act a : Act.values()) {
            k -= w[a.ordinal()];
            if (k < 0) return a;
        }
        return null;
    }

    /** O cue pede jumpscare (0x10) e o ato sabe terminar num. */
    public static boolean endsInJump(Act act, int flags) {
        // Both must hold: the cue flag and the act's own jump capability.
        return (flags & JUMP_FLAG) != 0 && act.jump;
    }

    /** O prelúdio de luz do ato (um id do HorrorFx), ou null. */
    public static String lightCue(Act act) {
        return switch (act) {
            case LIGHT, CORRIDOR, WINDOW -> "lights_flicker";
            default -> null;
        };
    }

    public static float lightCueIntensity(Act act) {
        return switch (act) {
            case LIGHT -> 0.6f;
            case CORRIDOR -> 0.4f;
            default -> 0.3f;
        };
    }

    /** Distância depois de um passo de piscada: nunca mais perto que {@link Creep#CLOSEST}. */
    public static double nextDistance(double from, double advance) {
        // For example, from 4 with an advance of 3, the result is 2.0 and not 1.
        return Math.max(Creep.CLOSEST, from - advance);
    }

    /** No apagão ele chega a pouco mais da metade da distância, não menos de 3 blocos. */
    public static double darkStep(double dist) {
        // For example, 10 gives 5.5 and 4 gives 3.0.
        return Math.max(3.0, dist * 0.55);
    }

    // ---- sons ---------------------------------------------------------

    /** Um som pontual (um passo), trazido para a distância audível. */
    public static ContextSoundScheduler.Cue sound(String ruleKey, String soundId, float vol, float pitch,
                                                  double dx, double dy, double dz, int delay) {
        // The step position goes through GlimpseSounds.audible first, and the cue sounds from that
        // returned point.
        double[] p = GlimpseSounds.audible(dx, dy, dz);
        return new ContextSoundScheduler.Cue(ruleKey, soundId, true, vol, pitch,
                p[0], p[1], p[2], delay, false, ContextSoundScheduler.Kind.MAIN,
                1, -1, 0, 1.0f, p[0], p[1], p[2], SoundSequencer.PRIO_HIGH);
    }

    /**
     * O imitador: passos no chão do jogador vindo de trás, de 7 a 3 blocos na
     * direção (backX, backZ); depois, se {@code speak}, a fala dele de onde o
     * último passo parou.
     */
    public static List<ContextSoundScheduler.Cue> mimic(Random rnd, double backX, double backZ, double dy,
                                                        String stepSound, boolean speak, String line) {
        List<ContextSoundScheduler.Cue> out = new ArrayList<>();
        // 4 or 5 steps, so steps - 1 is never zero.
        int steps = 4 + rnd.nextInt(2);
        int delay = 2;
        for (int i = 0; i < steps; i++) {
            // Evenly from 7 to 3 along the back direction. Four steps give 7, 5.67, 4.33 and 3.
            double d = 7.0 - 4.0 * i / (steps - 1);
            float vol = 0.35f + 0.05f * i;
            out.add(sound("tom_mimic_step", stepSound == null ? GlimpseSounds.STONE : stepSound,
                    vol, 0.9f + 0.1f * rnd.nextFloat(), backX * d, dy + 0.1, backZ * d, delay));
            // Each further step is 8-10 ticks later, with volume rising 0.05 per step.
            delay += 8 + rnd.nextInt(3);
        }
        if (speak && line != null) {
            // The line comes 18-20 ticks after the last step, 1.6 above the floor at 3 blocks.
            out.add(TomVoice.line(line, backX * 3.0, dy + 1.6, backZ * 3.0, delay + 10));
        }
        return out;
    }

    // ---- regras por tick ----------------------------------------------

    /** Visto de fato: olhar a até 25 graus com linha de visão por 3 ticks seguidos. */
    public static final class Seen {
        public static final double SEEN_DEG = 25.0;
        public static final int SEEN_TICKS = 3;

        private int run;
        private boolean seen;

        public void reset() {
            run = 0;
            seen = false;
        }

        /** Verdadeiro enquanto ele está sendo visto. */
        public boolean tick(double angleDeg, boolean lineOfSight) {
            // Any tick outside the cone or without line of sight restarts the count.
            run = angleDeg <= SEEN_DEG && lineOfSight ? run + 1 : 0;
            // Seen stays latched until reset(), even after the gaze leaves.
            if (run >= SEEN_TICKS) seen = true;
            return run >= SEEN_TICKS;
        }

        /** Já foi visto desde o último reset. */
        public boolean seen() {
            return seen;
        }
    }

    public enum Step {
        SEEN, ADVANCE, WAIT, REPOSITION, STING, LUNGE, GIVE_UP, DONE
    }

    /**
     * Mais perto a cada piscada: visto, ele espera; desviado o olhar (ou numa
     * piscada encarando) ele dá um passo. Perto demais some num susto, ou, se
     * ousado, avança. Nunca olhado, é recolocado na vista algumas vezes.
     */
    public static final class Creep {
        /** Distância mínima de um passo. */
        public static final double CLOSEST = 2.0;
        /** Visto a esta distância, some num susto. */
        public static final double STING_AT = 3.0;
        /** O ousado avança já a esta distância. */
        public static final double LUNGE_AT = 5.0;
        /** Olhar além disto (ou sem linha de visão) por {@link #AWAY_TICKS} encerra a olhada. */
        public static final double AWAY_DEG = 50.0;
        public static final int AWAY_TICKS = 4;
        /** Ticks sem ser visto até recolocar. */
        public static final int REPOSITION_EVERY = 200;
        public static final int MAX_REPOSITIONS = 3;

        private final Seen seen = new Seen();
        private final boolean bold;
        private final Random rnd;
        private final double step;
        private final int maxHops;
        private int hops;
        private int staring;
        private boolean looking;
        private boolean everSeen;
        private int away;
        private int unseen;
        private int repositions;

        public Creep(double startDistance, boolean bold, Random rnd) {
            this.bold = bold;
            this.rnd = rnd;
            // Bold creepers plan 3-4 hops, others 4-6.
            int planned = bold ? 3 + rnd.nextInt(2) : 4 + rnd.nextInt(3);
            // Planned hops cover the start down to 0.5 short of STING_AT. From 20 with 5 hops, the
            // step is (20 - 3 + 0.5) / 5 = 3.5. It is never under 1.5.
            this.step = Math.max(1.5, (startDistance - STING_AT + 0.5) / planned);
            // Three spare hops allow for short random advances.
            this.maxHops = planned + 3;
        }

        public Step tick(double angleDeg, boolean los, double dist) {
            // The first seen tick of a glance reports SEEN once. Later seen ticks report LUNGE,
            // STING or WAIT.
            if (seen.tick(angleDeg, los)) {
                away = 0;
                unseen = 0;
                if (!looking) {
                    looking = true;
                    everSeen = true;
                    staring = 0;
                    return Step.SEEN;
                }
                staring++;
                // Lunge is checked before sting, so a bold creeper at 5 or less never stings.
                if (bold && dist <= LUNGE_AT) return Step.LUNGE;
                if (dist <= STING_AT) return Step.STING;
                return Step.WAIT;
            }
            unseen++;
            if (looking) {
                // The gaze must stay past 50° (or out of sight) for 4 ticks in a row. Anywhere
                // between 25° and 50° with sight resets the count.
                away = angleDeg > AWAY_DEG || !los ? away + 1 : 0;
                if (away < AWAY_TICKS) return Step.WAIT;
                looking = false;
                staring = 0;
                away = 0;
                unseen = 0;
                // With hops spent, the glance ending finishes the act instead of advancing.
                if (hops >= maxHops) return Step.DONE;
                hops++;
                return Step.ADVANCE;
            }
            if (unseen >= REPOSITION_EVERY) {
                unseen = 0;
                // The fourth repositioning ends the act: DONE if he was ever seen, GIVE_UP if not.
                if (++repositions > MAX_REPOSITIONS) return everSeen ? Step.DONE : Step.GIVE_UP;
                return Step.REPOSITION;
            }
            return Step.WAIT;
        }

        /** Uma piscada encarando vale um passo (conta o passo). */
        public boolean blink() {
            // A blink spends a hop just like an ADVANCE.
            if (!looking || hops >= maxHops) return false;
            hops++;
            staring = 0;
            return true;
        }

        /** Quanto o próximo passo encurta a distância. */
        public double advance() {
            // Each advance is 0.85-1.15 times the planned step.
            return step * (0.85 + 0.3 * rnd.nextDouble());
        }

        public boolean everSeen() {
            return everSeen;
        }

        public int hops() {
            return hops;
        }

        /** Ticks encarando nesta olhada. */
        public int staring() {
            return staring;
        }
    }

    /** Giro rápido: o yaw varre {@link #DEGREES} graus em até {@link #WINDOW} ticks. */
    public static final class Turn {
        public static final int WINDOW = 5;
        public static final double DEGREES = 90.0;

        private final double[] deltas;
        private final double degrees;
        private int next;
        private float last;
        private boolean primed;

        public Turn() {
            this(WINDOW, DEGREES);
        }

        Turn(int window, double degrees) {
            this.deltas = new double[window];
            this.degrees = degrees;
        }

        public void reset() {
            Arrays.fill(deltas, 0.0);
            primed = false;
        }

        /** Verdadeiro uma vez por giro. */
        public boolean tick(float yaw) {
            // After construction or reset(), the first yaw only primes last and never fires.
            if (!primed) {
                primed = true;
                last = yaw;
                return false;
            }
            // The yaw change is wrapped into [-180, 180). From 350 to 10 it gives +20, not -340.
            double d = ((yaw - last) % 360.0 + 540.0) % 360.0 - 180.0;
            last = yaw;
            deltas[next] = d;
            next = (next + 1) % deltas.length;
            double sum = 0.0;
            for (double v : deltas) sum += v;
            // Signed sum over the last window: turning back and forth cancels out.
            if (Math.abs(sum) < degrees) return false;
            // The window is cleared after firing, so one sweep fires once.
            Arrays.fill(deltas, 0.0);
            return true;
        }
    }
}
