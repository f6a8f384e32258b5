package com.obnonex.core;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Inesperados — sustos entregues AO ACASO, a qualquer hora, no meio de mineração,
 * fabrico, plantio ou absolutamente nada.
 *
 * Atrás dos tipos, um RELÓGIO de carga: enche a cada passo (mais depressa logo a seguir
 * a um susto forte ou durante tarefas) e, quando chega ao alvo sorteado, escolhe um tipo
 * por pesos do perfil, com COOLDOWN por susto e NUNCA o mesmo duas seguidas:
 * <ul>
 *   <li>nada com {@code quiet}, nem nos primeiros {@link #GRACE_S} s;</li>
 *   <li>nunca em cascata — pausa mínima de {@link #APART_S} s desde o último susto;</li>
 *   <li>um inesperado que não encontre lugar REAGENDA em pouco, sem se contar.</li>
 * </ul>
 *
 * Puro e testável: recebe o que observou e devolve um {@link Pick}. Não avalia o mundo,
 * não faz trigger — quem chama executa o susto escolhido.
 */
public final class UnexpectedScares {

    /** Os tipos (a ordem indexa as colunas de {@link #WEIGHTS}). */
    public enum Kind {
        /**
         * Declaration order is the column order of WEIGHTS and the order pick() walks. Cooldowns
         * are in seconds and are scaled by the profile's scareCooldownScale() in eligible().
         */
        TOM_INVENTORY("tom atrás do inventário", 600),
        FACE_IN_BLOCK("rosto no bloco minerado", 900),
        GUI_TUNNEL("Guilberte no fundo do túnel", 900),
        DOOR_REOPENS("a porta fechada abre", 720),
        KNOCK("batida na porta", 900);

        public final String pt;
        public final double cooldownS;

        Kind(String pt, double cooldownS) {
            this.pt = pt;
            this.cooldownS = cooldownS;
        }

        public String id() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        /**
         * Accepts the enum name or the lowercase id, case-insensitive and trimmed. Null or an
         * unknown value gives null.
         */
        public static Kind parse(String s) {
            if (s == null) {
                return null;
            }
            for (Kind k : values()) {
                if (k.name().equalsIgnoreCase(s.trim()) || k.id().equalsIgnoreCase(s.trim())) {
                    return k;
                }
            }
            return null;
        }
    }

    /** Média do intervalo entre clamores do relógio, em segundos, por linha de perfil. */
    static final double[] MEAN_GAP_S = {1800, 1200, 720, 540};

    /** Pesos por linha de perfil por {@link Kind} (ordem do enum). */
    static final int[][] WEIGHTS = {
        {3, 1, 0, 2, 3},
        {3, 2, 2, 3, 3},
        {4, 3, 4, 3, 3},
        {4, 4, 5, 3, 3},
    };

    // ── parâmetros (tunáveis num sítio só) ──────────────────────────────────
    /** Tempo inicial sem inesperados. */
    public static final double GRACE_S = 300;
    /** Pausa mínima desde o último susto. */
    public static final double APART_S = 15;
    /**
     * A sinceStrong between 20 and 60 s inclusive boosts the fill rate ×6, once per strong scare.
     * Mining, crafting or planting doubles it, so a task inside the window fills 12 per step.
     */
    public static final double RELAX_FROM = 20, RELAX_TO = 60;
    public static final double RELAX_RATE = 6.0, TASK_RATE = 2.0;

    /** Estado observado num passo — o servidor monta-o. */
    public static final class Inputs {
        public HorrorProfile profile = HorrorProfile.NORMAL;
        public boolean enabled = true;
        /** Silêncio imposto: o relógio não enche nem dispara. */
        public boolean quiet;
        public boolean tomHaunts = true;
        public boolean guiHaunts = true;
        public boolean night;
        public boolean cave;
        public boolean inBase;
        public boolean tunnel;
        public boolean mining;
        public boolean crafting;
        public boolean planting;
        public boolean closedDoor;
        public boolean baseDoor;
        /** Segundos desde o último susto (grande; usa-se 1e9 para “nunca”). */
        public double sinceScare = 1e9;
        /** Segundos desde o último susto forte. */
        public double sinceStrong = 1e9;
    }

    /** O susto escolhido e o seu porquê. */
    public record Pick(Kind kind, String why) {
    }

    private final Random rnd;
    /**
     * Holds the step time of each kind's last firing. A missing entry means the kind never fired,
     * so no cooldown applies.
     */
    private final Map<Kind, Double> lastAt = new EnumMap<>(Kind.class);
    private final List<String> log = new ArrayList<>();
    private double now;
    /** Relógio do clamor, em carga: fire quando {@code charge >= need}. */
    private double charge;
    private double need = Double.NaN; // NaN = ainda não armado (o 1.º step arma)
    private Kind last;
    private int fired;

    // anti-relaxamento de RELAX_RATE: já se gastou a taxa forte deste sinceStrong?
    private boolean relaxUsed;
    private double relaxStrongAt = Double.NaN;

    public UnexpectedScares(Random rnd) {
        this.rnd = rnd;
    }

    /**
     * A null profile uses row 1. Ordinals above 3 share the last row.
     */
    static int row(HorrorProfile p) {
        return p == null ? 1 : Math.min(3, p.ordinal());
    }

    /** Um passo (1 s). {@code null} = o relógio não clamou OU o susto deste
     *  clamor não coube (neste caso o relógio reconta em pouco). */
    public Pick step(Inputs in) {
        if (!in.enabled) {
            return null;
        }
        // Time advances even while quiet or in grace. Only a disabled step freezes the clock and
        // every cooldown.
        now += 1.0;
        if (Double.isNaN(need)) {
            need = nextGap(in.profile);
        }
        // rate() is called before the quiet and grace return so the strong-scare anchor is tracked
        // every step. A strong scare during silence still frees the boost.
        double rate = rate(in);
        if (in.quiet || now < GRACE_S) {
            return null;
        }
        charge += rate;
        // Charge keeps growing during the APART_S pause and can pass need. The scare fires on the
        // first step after the pause.
        if (charge < need || in.sinceScare < APART_S) {
            return null;
        }
        Kind k = pick(in);
        if (k == null) {
            // clamou mas nada coube: reagenda em pouco
            charge = need - 10.0;
            return null;
        }
        // A rate of 6 or more can only come from the relax boost. Spending it here stops a second
        // boosted fire inside the same window.
        if (rate >= RELAX_RATE && in.sinceStrong >= RELAX_FROM && in.sinceStrong <= RELAX_TO) {
            relaxUsed = true; // gastou a taxa forte desta janela de 40 s
        }
        return fire(k, why(in), in.profile);
    }

    /** Taxa de preenchimento deste passo (anti-relaxamento incluído). */
    public double rate(Inputs in) {
        // janela do susto forte anterior mudou ⇒ deixa a taxa forte de novo
        if (!Double.isNaN(relaxStrongAt) && Math.abs(now - in.sinceStrong - relaxStrongAt) > 2) {
            relaxUsed = false;
        }
        relaxStrongAt = now - in.sinceStrong;
        double r = 1.0;
        // The multipliers combine, so the rate is 1, 2, 6 or 12.
        if (!relaxUsed && in.sinceStrong >= RELAX_FROM && in.sinceStrong <= RELAX_TO) {
            r *= RELAX_RATE;
        }
        if (in.mining || in.crafting || in.planting) {
            r *= TASK_RATE;
        }
        return r;
    }

    /** Intervalo até ao próximo clamor, em segundos (0.6·μ … 1.4·μ). */
    double nextGap(HorrorProfile p) {
        double mean = MEAN_GAP_S[row(p)];
        return mean * (0.6 + 0.8 * rnd.nextDouble());
    }

    /** Ambiente satisfaz o gatilho PRÓPRIO do tipo (independente dos pesos). */
    public static boolean fits(Kind k, Inputs in) {
        return switch (k) {
            case TOM_INVENTORY -> in.tomHaunts;
            case FACE_IN_BLOCK -> in.tomHaunts && (in.mining || in.cave);
            case GUI_TUNNEL -> in.guiHaunts && in.cave && in.tunnel;
            case DOOR_REOPENS -> in.closedDoor;
            case KNOCK -> in.inBase && in.baseDoor;
        };
    }

    /** Elegível agora: peso do perfil>0, não o mesmo de novo, fora do cooldown, e fits. */
    public boolean eligible(Kind k, Inputs in) {
        if (k == last) {
            return false;
        }
        if (WEIGHTS[row(in.profile)][k.ordinal()] <= 0) {
            return false;
        }
        Double l = lastAt.get(k);
        // With a scale of 1, KNOCK stays ineligible for 900 s after it fires.
        if (l != null && now - l < k.cooldownS * in.profile.scareCooldownScale()) {
            return false;
        }
        return fits(k, in);
    }

    /**
     * Weighted draw over eligible kinds. Ineligible kinds keep weight 0 and can never be chosen. r
     * is reduced in enum order, and the first kind that takes it below zero wins.
     */
    private Kind pick(Inputs in) {
        int[] w = WEIGHTS[row(in.profile)];
        int total = 0;
        int[] k = new int[w.length];
        for (Kind x : Kind.values()) {
            if (eligible(x, in)) {
                int v = w[x.ordinal()];
                // nudges: mineração puxa a rosto; fabrico-plantio a Tom; a batida de dia pesa o dobro
                if (x == Kind.FACE_IN_BLOCK && in.mining) {
                    v *= 3;
                }
                if (x == Kind.TOM_INVENTORY && (in.crafting || in.planting)) {
                    v *= 2;
                }
                if (x == Kind.KNOCK && !in.night) {
                    v *= 2;
                }
                k[x.ordinal()] = v;
                total += v;
            }
        }
        if (total <= 0) {
            return null;
        }
        int r = rnd.nextInt(total);
        for (Kind x : Kind.values()) {
            r -= k[x.ordinal()];
            if (r < 0) {
                return x;
            }
        }
        return null;
    }

    /**
     * Every fire resets the charge and draws a fresh need from the current profile.
     */
    private Pick fire(Kind k, String why, HorrorProfile p) {
        last = k;
        lastAt.put(k, now);
        fired++;
        charge = 0;
        need = nextGap(p);
        note("INESPERADO %s (%s)", k.pt, why);
        return new Pick(k, why);
    }

    private String why(Inputs in) {
        List<String> w = new ArrayList<>();
        w.add(in.night ? "noite" : "dia");
        if (in.inBase) {
            w.add("na base");
        }
        if (in.cave) {
            w.add("caverna");
        }
        if (in.mining) {
            w.add("minerando");
        }
        if (in.crafting) {
            w.add("fabricando");
        }
        if (in.planting) {
            w.add("plantando");
        }
        if (in.sinceStrong >= RELAX_FROM && in.sinceStrong <= RELAX_TO) {
            w.add(String.format(Locale.ROOT, "%.0fs depois de um susto forte", in.sinceStrong));
        }
        return String.join(", ", w);
    }

    /** Dispara um susto por comando: ignora relógio e salvaguardas, regista igual. */
    public Pick force(Kind k, HorrorProfile prof) {
        // Bypasses enabled, quiet, grace, APART_S, cooldown and repetition checks. It still sets
        // the cooldown, counts the scare and restarts the clock.
        Kind keep = last;
        Pick p = fire(k, "comando", prof);
        if (keep == k) {
            last = k;
        }
        return p;
    }

    /** O susto escolhido não coube: reagenda em pouco e desfaz a contagem. */
    public void onFailed(Kind k, String why) {
        // Backdates the last fire so the remaining cooldown is 120 s when the scale is 1. Clearing
        // last lets any kind, including k, come next. fired-- undoes the count added by fire().
        lastAt.put(k, now - k.cooldownS + 120.0);
        fired--;
        last = null;
        charge = need - 10.0;
        note("inesperado %s falhou (%s)", k.pt, why);
    }

    public int fired() {
        return fired;
    }

    public double now() {
        return now;
    }

    /**
     * need shows as 0 before the first step arms it.
     */
    public String describe() {
        return String.format(Locale.ROOT,
                "inesperados: %d, relógio %.0f/%.0f, último %s",
                fired, charge, Double.isNaN(need) ? 0 : need, last == null ? "-" : last.pt);
    }

    private void note(String fmt, Object... args) {
        log.add(String.format(Locale.ROOT, "%s %s", FearDirector.clock(now),
                String.format(Locale.ROOT, fmt, args)));
    }

    /**
     * Returns the pending lines and empties the log. An empty log returns an immutable empty list.
     */
    public List<String> drainLog() {
        if (log.isEmpty()) {
            return List.of();
        }
        List<String> out = new ArrayList<>(log);
        log.clear();
        return out;
    }
}
