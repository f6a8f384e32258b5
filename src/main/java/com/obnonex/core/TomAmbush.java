package com.obnonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Emboscada do Tom (só no Terror, perfil Pesadelo ou acima): um relógio ARMA a
 * emboscada e, armada, o próximo momento clássico de distração (minerar,
 * colocar um bloco, abrir uma porta, fechar uma tela, virar de costas, comer,
 * andar em linha reta) pode ser ele, por sorte do momento. Se nenhum momento
 * vier dentro da janela, ele vem assim mesmo ({@link #step}).
 *
 * Puro: quem chama monta os {@link Inputs}, executa o susto e confirma com
 * {@link #fired} ou devolve com {@link #refund}.
 */
public final class TomAmbush {

    public static final String FX_PREFIX = "unx_amb_";
    /** Tamanho máximo do tipo no payload de efeito. */
    public static final int FX_MAX = 32;

    /** Média do intervalo até armar, em segundos, por linha de perfil. */
    static final double[] MEAN_GAP_S = {2400, 1800, 1200, 900};
    /** Quanto tempo armada esperando um momento, por linha de perfil. */
    static final double[] WINDOW_S = {600, 480, 360, 300};
    /** Pausa mínima desde o último susto. */
    public static final double APART_S = 45;
    /** Depois de um momento devolvido, espera antes de aceitar outro. */
    public static final double RETRY_S = 20;

    public enum Moment {
        MINE("minerando", false, 0.06),
        PLACE("colocando um bloco", false, 0.06),
        DOOR("abrindo uma porta", true, 0.5),
        CLOSE_SCREEN("fechando uma tela", true, 0.3),
        TURN_BACK("olhando para trás", true, 0.25),
        EAT("comendo", false, 0.4),
        WALK("andando em linha reta", false, 0.35),
        /** Nenhum momento veio na janela. */
        QUIET("do nada", true, 1.0);

        public final String pt;
        /** Ele aparece de pé antes do rosto; false = corte seco para o rosto. */
        public final boolean placed;
        private final double chance;

        Moment(String pt, boolean placed, double chance) {
            this.pt = pt;
            this.placed = placed;
            this.chance = chance;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Moment parse(String s) {
            if (s == null) {
                return null;
            }
            for (Moment m : values()) {
                if (m.name().equalsIgnoreCase(s.trim()) || m.id().equalsIgnoreCase(s.trim())) {
                    return m;
                }
            }
            return null;
        }
    }

    /** Estado observado — o servidor monta-o. */
    public static final class Inputs {
        public HorrorProfile profile = HorrorProfile.NORMAL;
        /** Modo, perfil, jogador vivo e assombrado, jumpscares ligados. */
        public boolean allowed;
        /** Cena ou silêncio imposto, ou dormindo. */
        public boolean quiet;
        /** Outra ameaça em curso ou por perto. */
        public boolean threat;
        /** Um amigo perto está ocupado com outro evento. */
        public boolean friendBusy;
        /** Segundos desde o último susto (1e9 = nunca). */
        public double sinceScareS = 1e9;
    }

    private final Random rnd;
    private final List<String> log = new ArrayList<>();
    private double now;
    private boolean armed;
    private boolean guaranteed;
    private double armedAt;
    private double deadline;
    private double retryAt;
    private double nextArm = Double.NaN; // NaN = o relógio ainda não sorteou
    /** O momento em curso: aceito, esperando fired/refund. */
    private Moment flight;
    private Moment last;
    private int fired;

    public TomAmbush(Random rnd) {
        this.rnd = rnd;
    }

    static int row(HorrorProfile p) {
        return p == null ? 1 : Math.min(3, p.ordinal());
    }

    /** Só Terror, com perfil Pesadelo ou acima. */
    public static boolean allowed(GameMode mode, PenumbraDifficulty d) {
        return mode != null && !mode.story() && HorrorProfile.forMode(mode, d).nightmare();
    }

    /** Pode acontecer agora: permitido, sem quietude, ameaça, amigo ocupado nem susto recente. */
    public static boolean safe(Inputs in) {
        return in.allowed && !in.quiet && !in.threat && !in.friendBusy && in.sinceScareS >= APART_S;
    }

    public boolean armed() {
        return armed && flight == null;
    }

    /** Um momento aconteceu: true = é ele (o momento fica em curso). */
    public boolean onMoment(Moment m, Inputs in) {
        if (!armed() || now < retryAt || !safe(in)) {
            return false;
        }
        double chance = Math.min(1.0, m.chance * (row(in.profile) >= 3 ? 1.3 : 1.0));
        if (!guaranteed && rnd.nextDouble() >= chance) {
            return false;
        }
        flight = m;
        note("momento %s: é ele%s", m.pt, guaranteed ? " (garantido)" : "");
        return true;
    }

    /** O momento não aconteceu: continua armada e espera um pouco. */
    public void refund(Moment m, String why) {
        flight = null;
        retryAt = now + RETRY_S;
        note("momento %s devolvido (%s)", m.pt, why);
    }

    /** O susto saiu: desarma e sorteia a próxima armação. */
    public void fired(Moment m, HorrorProfile p) {
        armed = false;
        guaranteed = false;
        flight = null;
        last = m;
        fired++;
        nextArm = now + nextGap(p);
        note("EMBOSCADA %s; arma de novo em %s", m.pt, FearDirector.clock(nextArm - now));
    }

    /**
     * Um passo (1 s). Fora do permitido o relógio para. Armada e vencida a
     * janela sem momento, devolve {@link Moment#QUIET} quando for seguro.
     */
    public Moment step(Inputs in) {
        if (!in.allowed) {
            return null;
        }
        now += 1.0;
        if (flight != null) {
            return null;
        }
        if (!armed) {
            if (Double.isNaN(nextArm)) {
                nextArm = now + nextGap(in.profile);
            }
            if (now >= nextArm) {
                arm(in.profile, false, "relógio");
            }
            return null;
        }
        if (now < deadline || now < retryAt || !safe(in)) {
            return null;
        }
        flight = Moment.QUIET;
        note("nenhum momento em %.0f s: ele vem assim mesmo", now - armedAt);
        return Moment.QUIET;
    }

    public void armNow(HorrorProfile p) {
        armNow(p, false);
    }

    /** Arma já; garantida, o próximo momento seguro é ele sem sorteio. */
    public void armNow(HorrorProfile p, boolean guaranteed) {
        arm(p, guaranteed, "comando");
    }

    private void arm(HorrorProfile p, boolean sure, String why) {
        armed = true;
        guaranteed = sure;
        flight = null;
        armedAt = now;
        retryAt = now;
        deadline = now + WINDOW_S[row(p)];
        note("emboscada armada%s (%s): janela de %.0f s", sure ? " e garantida" : "", why, deadline - now);
    }

    /** Intervalo até armar (0.6·μ … 1.4·μ). */
    double nextGap(HorrorProfile p) {
        return MEAN_GAP_S[row(p)] * (0.6 + 0.8 * rnd.nextDouble());
    }

    public String describe() {
        String state;
        if (flight != null) {
            state = "em curso (" + flight.pt + ")";
        } else if (armed) {
            state = String.format(Locale.ROOT, "armada%s há %.0f s, sem momento vem em %.0f s",
                    guaranteed ? " e garantida" : "", now - armedAt, Math.max(0.0, deadline - now));
        } else {
            state = "desarmada, arma em " + (Double.isNaN(nextArm) ? "-" : FearDirector.clock(nextArm - now));
        }
        return String.format(Locale.ROOT, "emboscada: %s, disparos %d, última %s",
                state, fired, last == null ? "-" : last.pt);
    }

    private void note(String fmt, Object... args) {
        log.add(String.format(Locale.ROOT, "%s %s", FearDirector.clock(now),
                String.format(Locale.ROOT, fmt, args)));
    }

    public List<String> drainLog() {
        if (log.isEmpty()) {
            return List.of();
        }
        List<String> out = new ArrayList<>(log);
        log.clear();
        return out;
    }

    // ---- o efeito no cliente -------------------------------------------------

    /**
     * O tipo do efeito: {@code unx_amb_<momento>}, mais {@code _x_y_z} em base 36
     * quando há bloco. Passando de 32 caracteres o bloco fica de fora (ele
     * aparece à frente).
     */
    public static String fx(Moment m, int[] xyz) {
        String base = FX_PREFIX + m.id();
        if (xyz == null) {
            return base;
        }
        String s = base + "_" + Integer.toString(xyz[0], 36) + "_" + Integer.toString(xyz[1], 36)
                + "_" + Integer.toString(xyz[2], 36);
        return s.length() <= FX_MAX ? s : base;
    }

    /** O inverso de {@link #fx}: {Moment, int[] ou null}; null se não for emboscada. */
    public static Object[] parseFx(String type) {
        if (type == null || !type.startsWith(FX_PREFIX)) {
            return null;
        }
        String rest = type.substring(FX_PREFIX.length());
        for (Moment m : Moment.values()) {
            if (rest.equals(m.id())) {
                return new Object[] {m, null};
            }
            if (rest.startsWith(m.id() + "_")) {
                String[] c = rest.substring(m.id().length() + 1).split("_");
                if (c.length != 3) {
                    return null;
                }
                try {
                    return new Object[] {m, new int[] {Integer.parseInt(c[0], 36),
                            Integer.parseInt(c[1], 36), Integer.parseInt(c[2], 36)}};
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Ticks em que ele fica de pé à vista antes do rosto (0,6–1,15 s). */
    public static int holdTicks(Random rnd) {
        return 12 + rnd.nextInt(12);
    }

    /** Deslocamento {dx, dz} a {@code dist} blocos à frente do olhar; sem olhar horizontal, +Z. */
    public static double[] front(double lookX, double lookZ, double dist) {
        double h = Math.sqrt(lookX * lookX + lookZ * lookZ);
        if (h < 1.0e-6) {
            return new double[] {0.0, dist};
        }
        return new double[] {lookX / h * dist, lookZ / h * dist};
    }

    // ---- detectores por tick ---------------------------------------------------

    /** Virar de costas: o yaw varre 135 graus em até 15 ticks. */
    public static final class BackTurn {
        private final TomActs.Turn turn = new TomActs.Turn(15, 135.0);

        public void reset() {
            turn.reset();
        }

        public boolean tick(float yaw) {
            return turn.tick(yaw);
        }
    }

    /**
     * Andar em linha reta: passos no chão (por tick) sem desviar mais de 20
     * graus da direção inicial, até somar 20–40 blocos sorteados.
     */
    public static final class StraightWalk {
        public static final double MIN_STEP = 0.1;
        public static final double MAX_STEP = 1.5;
        public static final double COS_DEV = Math.cos(Math.toRadians(20.0));
        public static final int IDLE_TICKS = 20;

        private final Random rnd;
        private double ux, uz;
        private double run;
        private double need;
        private int idle;

        public StraightWalk(Random rnd) {
            this.rnd = rnd;
            this.need = draw();
        }

        private double draw() {
            return 20.0 + 20.0 * rnd.nextDouble();
        }

        /** Verdadeiro quando completa uma reta. */
        public boolean tick(double dx, double dz) {
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > MAX_STEP) { // teleporte
                run = 0.0;
                return false;
            }
            if (len < MIN_STEP) {
                if (++idle > IDLE_TICKS) {
                    run = 0.0;
                }
                return false;
            }
            idle = 0;
            if (run <= 0.0 || (dx * ux + dz * uz) / len < COS_DEV) {
                ux = dx / len;
                uz = dz / len;
                run = len;
                return false;
            }
            run += len;
            if (run < need) {
                return false;
            }
            run = 0.0;
            need = draw();
            return true;
        }
    }
}
