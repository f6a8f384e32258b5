package com.obnonex.core;

import java.util.Locale;
import java.util.Random;

/**
 * <h2>A espreita do crawler</h2>
 *
 * <p>Máquina de estados por tick: recebe do servidor os fatos ({@link Inputs})
 * e devolve a próxima <b>ordem</b> ({@link Cmd}). Não decide onde a criatura
 * fica; o servidor executa a ordem e confirma o resultado
 * ({@link #intoViewDone}, {@link #reappeared}).</p>
 *
 * <h3>Uma passada</h3>
 * <ol>
 *   <li><b>ESPREITA</b>: a criatura fica parada, longe, esperando ser vista.
 *       Sem ser vista por tempo demais (ou num lugar claro demais), pede para
 *       voltar à vista.</li>
 *   <li><b>ENCARADA</b>: o jogador olha direto ou a mantém na tela; ela
 *       congela por um instante e então sorteia o desfecho ({@link Outcome}).</li>
 *   <li><b>SUMIDA</b>: no avanço, ela some e só volta mais perto quando o
 *       jogador desvia o olhar ou pisca.</li>
 *   <li><b>PERSEGUIÇÃO</b> ou <b>CORRIDA</b>: desfechos que terminam a espreita.</li>
 * </ol>
 */
public final class CrawlerStalk {

    // =====================================================================
    //  Interface de saída — O QUE O SERVIDOR FAZ AGORA
    // =====================================================================

    public enum Cmd {
        /** Sem mudança. */
        WATCH,
        /** Acabou de ser vista e entra na ENCARADA. */
        SEEN,
        /** Pede ao servidor um lugar à vista do jogador para onde levá-la. */
        INTO_VIEW,
        /** Some do mundo (avanço). */
        HIDE,
        /** Continua sumida. */
        WAIT_HIDDEN,
        /** Pede ao servidor que ela reapareça mais perto, a {@link #nextDistance()}. */
        REAPPEAR_CLOSER,
        /** As luzes se apagam enquanto ela está sumida. */
        BLACKOUT,
        /** Fim da escuridão do blackout: reaparece mais perto, no escuro. */
        DARK_REVEAL,
        /** Teleporta para trás do jogador. */
        TELEPORT_BEHIND,
        /** Segue perseguindo. */
        CHASE,
        /** Segue correndo na direção do jogador. */
        RUSH,
        /** Some de vez. */
        VANISH
    }

    // =====================================================================
    //  Fases
    // =====================================================================

    public enum Phase {
        /** Espreitando, ainda não encarada. */
        WATCH,
        /** ENCARADA: congelada, esperando o fim da pausa para decidir. */
        HELD,
        /** SUMIDA: fora da vista, esperando para voltar mais perto. */
        HIDDEN,
        /** Perseguindo o jogador. */
        CHASE,
        /** Correndo na direção do jogador. */
        RUSH,
        /** A criatura sumiu de vez. Terminal. */
        DONE
    }

    // =====================================================================
    //  Parâmetros
    // =====================================================================

    public static final int SEEN_TICKS = 8;             // ~0,4 s de olhar direto
    /**
     * Tick counts here assume 20 ticks per second, the same factor `step` uses for every seconds
     * constant (8 ticks = 0.4 s).
     */
    public static final int NOTICE_TICKS = 30;          // ~1,5 s na tela
    /**
     * The hold is drawn uniformly between MIN and MAX seconds. The shy pair applies when shy, the
     * bold pair otherwise.
     */
    public static final double HOLD_MIN = 1.0;          public static final double HOLD_MAX = 3.0; // s de encarada (tímida)
    public static final double BOLD_HOLD_MIN = 0.5;     public static final double BOLD_HOLD_MAX = 1.0; // s de encarada (ousada)
    public static final double VIEW_PATIENCE = 7.0;     // s sem ser vista → volta para a vista
    public static final int MAX_INTO_VIEW = 3;          // vezes que pode voltar para a vista
    /**
     * A stalking creature gets ADVANCE_MAX + 1 advances (see advanceMax).
     */
    public static final int ADVANCE_MAX = 3;            // avanços por espreita (um a mais se espreitando)
    /**
     * Worked example: seen at 20 blocks, it comes back at 20 * 0.60 = 12 blocks. Seen at 6 blocks,
     * it comes back at max(4.5, 3.6) = 4.5 blocks.
     */
    public static final double ADVANCE_SHARE = 0.60;    // fração da distância ao voltar
    public static final double ADVANCE_NEAREST = 4.5;   // distância mínima ao voltar
    /**
     * In HELD, a distance at or below this takes ADVANCE out of the draw, so the outcome is BEHIND
     * or RUSH.
     */
    public static final double ADVANCE_FINAL = 7.0;     // a esta distância ou menos não avança mais
    public static final int AWAY_TICKS = 6;             // 0,3 s fora da tela → pode voltar
    public static final int BLINK_MIN_TICKS = 10;       // espera mínima antes de uma volta engatilhada na piscada
    public static final double HIDDEN_MAX = 25.0;       // s sumida no máximo
    public static final double CHASE_MAX = 22.0;        // s de perseguição
    public static final double RUSH_END = 3.0;          // blocos: a corrida termina aqui
    public static final double RUSH_MAX = 6.0;          // s de corrida no máximo
    public static final double STALK_MAX = 90.0;        // s de espreita no máximo

    // =====================================================================
    //  Blackout
    // =====================================================================

    public static final int BLACKOUT_AFTER = 30;        // ~1,5 s sumida antes de poder apagar as luzes
    public static final int BLACKOUT_DARK = 8;          // ticks no escuro antes de revelar

    public static final float BLACKOUT_INTENSITY = 0.60f;
    public static final int REVEAL_LIT_TICKS = 60;      // 3 s em que a luz não a faz recuar após voltar no escuro

    // =====================================================================
    //  Estado
    // =====================================================================

    private final Random rnd;
    private final HorrorProfile profile;
    // Espreitando: mais avanços permitidos e avanço mais provável no sorteio.
    private boolean stalking;
    private final boolean shy;
    /** Ticks até a luz poder fazê-la recuar para a sombra de novo. */
    private int litWait;

    private Phase phase = Phase.WATCH;
    private int phaseTicks;
    private int totalTicks;

    private int lookTicks;          // ticks seguidos com o jogador olhando direto
    private int unseenTicks;        // ticks sem ninguém olhar (espreita)
    private int awayTicks;          // ticks seguidos fora da tela (sumida)
    private int holdLeft;           // ticks de encarada que faltam
    private int screenTicks;        // ticks seguidos na tela
    private int intoView;           // vezes que voltou para a vista
    private int advances;           // avanços feitos
    private boolean pendingIntoView;    // pediu a vista: servidor ainda não reportou
    private boolean pendingReappear;    // pediu para voltar: servidor ainda não reportou

    private boolean blackoutUsed;
    /** Ticks restantes da escuridão do blackout. -1 = fora do blackout. */
    private int darkLeft = -1;
    private boolean darkReveal;     // o reaparecimento corrente é o do escuro

    private double nextDistance;    // alvo da próxima volta
    private Outcome outcome;        // último desfecho sorteado
    private int firstSeenTick = -1; // tick em que foi vista pela 1ª vez

    private String endReason = "";
    private String beat;

    public CrawlerStalk(Random rnd, HorrorProfile profile, boolean stalking) {
        // With no shy flag given, the creature is shy.
        this(rnd, profile, stalking, true);
    }

    public CrawlerStalk(Random rnd, HorrorProfile profile, boolean stalking, boolean shy) {
        this.shy = shy;
        this.rnd = rnd;
        this.profile = profile == null ? HorrorProfile.NORMAL : profile;
        // Only a shy creature can be stalking. A bold one ignores the flag here and in
        // setStalking.
        this.stalking = stalking && shy;
    }

    public void setStalking(boolean on) {
        stalking = on && shy;
    }

    public enum Outcome {
        /** Some e volta mais perto quando o jogador desvia o olhar. */
        ADVANCE,
        /** Teleporta para trás do jogador e persegue. */
        BEHIND,
        /** Corre na direção do jogador. */
        RUSH
    }

    // =====================================================================
    //  Inputs por tick
    // =====================================================================

    public static final class Inputs {
        /** As luzes estão acesas (condição do blackout). */
        public boolean lights;
        /** O jogador olha direto para a criatura. */
        public boolean looking;
        /** A criatura está na tela do jogador. */
        public boolean onScreen;
        /** A criatura está num lugar iluminado. */
        public boolean lit;
        public double distance;
        /** O jogador acabou de piscar. */
        public boolean blinked;
    }

    /** Avança um tick e devolve a próxima ordem. */
    public Cmd step(Inputs in) {
        // totalTicks counts every step in every phase, including DONE. STALK_MAX and firstSeenTick
        // are measured on it.
        totalTicks++;
        phaseTicks++;

        switch (phase) {
            case WATCH:
                // While the server has not answered INTO_VIEW, no counter moves and no end check
                // runs. Only intoViewDone releases this.
                if (pendingIntoView) return Cmd.WATCH;          // esperando o servidor achar o lugar
                // Iluminada: recua para a sombra, com um intervalo entre recuos.
                if (litWait > 0) litWait--;
                if (in.lit && litWait <= 0) {
                    // 40 ticks = 2 s before the light can push it back again. litWait only counts
                    // down in this phase, after the pending check.
                    litWait = 40;
                    // The exhausted check comes after litWait is rearmed, so the request count
                    // decides between repositioning and ending.
                    if (intoView >= MAX_INTO_VIEW)
                        return end("claro demais, sem sombra à vista");
                    return intoView("recuou para a sombra");
                }
                // Vista: olhar direto por SEEN_TICKS ou na tela por NOTICE_TICKS.
                lookTicks = in.looking ? lookTicks + 1 : 0;
                screenTicks = in.onScreen ? screenTicks + 1 : 0;
                boolean vigilance = lookTicks >= SEEN_TICKS;
                boolean noticed = screenTicks >= NOTICE_TICKS;
                // Either counter is enough. Both reset to 0 on the first tick without looking or
                // on-screen, so the ticks must be consecutive.
                if (vigilance || noticed) {
                    // Set only on the first sighting, so seenAfter reports the earliest one.
                    if (firstSeenTick < 0) firstSeenTick = totalTicks;
                    set(Phase.HELD);
                    double h0 = shy ? HOLD_MIN : BOLD_HOLD_MIN;
                    double h1 = shy ? HOLD_MAX : BOLD_HOLD_MAX;
                    double s = h0 + (h1 - h0) * rnd.nextDouble();
                    // Seconds to ticks, at least 1. Example: shy with nextDouble() = 0.5 gives 2.0
                    // s = 40 ticks; bold ranges over 10..20 ticks.
                    holdLeft = Math.max(1, (int) Math.round(s * 20));
                    beat = String.format(Locale.ROOT,
                            "visto em %.1f s (%s, a %.0f blocos)", totalTicks / 20.0,
                            vigilance ? "olhou direto" : "na borda da tela", in.distance);
                    // Cleared so that after a return to WATCH a new sighting needs a fresh run of
                    // ticks.
                    screenTicks = 0;
                    lookTicks = 0;
                    return Cmd.SEEN;
                }
                if (!in.looking && !in.onScreen) { // ninguém olha
                    // 7.0 s * 20 = 140 consecutive unwatched ticks.
                    if (++unseenTicks >= VIEW_PATIENCE * 20) {
                        if (intoView >= MAX_INTO_VIEW) return end("não visto depois de 3 reposicionamentos");
                        return intoView("não visto em 7 s, voltou para a vista");
                    }
                    // STALK_MAX (1800 ticks) is only checked on ticks when nobody is looking,
                    // against total ticks since creation.
                    if (totalTicks >= STALK_MAX * 20) return end("espreita longa demais");
                    return Cmd.WATCH;
                } else unseenTicks = 0;
                return Cmd.WATCH;

            case HELD:
                // Pre-decrement: with holdLeft = 40 it returns WATCH 39 times and decides on the
                // 40th tick after SEEN.
                if (--holdLeft > 0) return Cmd.WATCH;
                // Esgotados os avanços ou já perto demais, o avanço sai do sorteio.
                boolean last = advances >= advanceMax() || in.distance <= ADVANCE_FINAL;
                // A bold creature never gets ADVANCE: advanceAllowed also needs shy.
                outcome = pick(profile, stalking, shy && !last, rnd.nextDouble());
                switch (outcome) {
                    case RUSH:
                        set(Phase.RUSH);
                        beat = "correu na ponta dos pés na direção do jogador";
                        return Cmd.RUSH;
                    case ADVANCE:
                        advances++;
                        // Volta a uma fração da distância atual, nunca mais perto que ADVANCE_NEAREST.
                        nextDistance = Math.max(ADVANCE_NEAREST, in.distance * ADVANCE_SHARE);
                        set(Phase.HIDDEN);
                        // Cleared so the off-screen count for the return starts from this hide.
                        awayTicks = 0;
                        beat = String.format(Locale.ROOT,
                                "anjo: sumiu encarado (passo %d/%d, volta a %.0f blocos)",
                                advances, advanceMax(), nextDistance);
                        return Cmd.HIDE;
                    case BEHIND:
                    default:
                        set(Phase.CHASE);
                        beat = "teleportou atrás e persegue";
                        return Cmd.TELEPORT_BEHIND;
                }

            case HIDDEN:
                // Checked before the pending wait, so even an unanswered reappear request ends
                // after 500 hidden ticks.
                if (phaseTicks >= HIDDEN_MAX * 20) return end("anjo: o jogador não desviou o olhar");
                if (pendingReappear) return Cmd.WAIT_HIDDEN;    // esperando o servidor
                // Escuridão do blackout: espera BLACKOUT_DARK ticks e revela no escuro.
                if (darkLeft >= 0) {
                    // Post-decrement: with darkLeft = 8 it waits 8 ticks and reveals on the 9th.
                    // It leaves darkLeft at -1, so this branch runs once.
                    if (darkLeft-- > 0) return Cmd.WAIT_HIDDEN;
                    pendingReappear = true;
                    // Tells reappeared that this return is the dark one, which then arms litWait.
                    darkReveal = true;
                    return Cmd.DARK_REVEAL;
                }
                // Encarada no claro por tempo suficiente: apaga as luzes, uma vez só.
                if (!blackoutUsed && in.lights && in.onScreen && phaseTicks >= BLACKOUT_AFTER) {
                    blackoutUsed = true;
                    darkLeft = BLACKOUT_DARK;
                    beat = "anjo: encarado no claro, as luzes apagam";
                    return Cmd.BLACKOUT;
                }
                // Volta quando fica fora da tela por AWAY_TICKS ou numa piscada depois de BLINK_MIN_TICKS.
                awayTicks = in.onScreen ? 0 : awayTicks + 1;
                // Returns after 6 consecutive off-screen ticks, or on a blink once at least 10
                // ticks have passed in HIDDEN.
                if (awayTicks < AWAY_TICKS && (!in.blinked || phaseTicks < BLINK_MIN_TICKS)) return Cmd.WAIT_HIDDEN;
                // Phase stays HIDDEN until reappeared confirms.
                pendingReappear = true;
                // The blink line is only written when the off-screen count alone would not have
                // triggered the return.
                if (in.blinked && awayTicks < AWAY_TICKS) beat = "anjo: voltou mais perto na piscada";
                return Cmd.REAPPEAR_CLOSER;

            case CHASE:
                // 22 s = 440 ticks in CHASE.
                if (phaseTicks >= CHASE_MAX * 20)
                    return end("perseguição acabou (22 s)");
                return Cmd.CHASE;

            case RUSH:
                if (in.distance <= RUSH_END) return end("sumiu a 3 blocos com um estalo");
                // 6 s = 120 ticks.
                if (phaseTicks >= (int) (RUSH_MAX * 20)) return end("corrida sem chegar, sumiu");
                return Cmd.RUSH;

            default:
                // DONE answers VANISH on every later tick.
                return Cmd.VANISH;             // DONE
        }
    }

    // =====================================================================
    //  Confirmações do servidor
    // =====================================================================

    /** O servidor achou (ou não) um lugar à vista. */
    public void intoViewDone(boolean ok) {
        pendingIntoView = false;
        // Watch counters restart whether or not a spot was found. The intoView count already went
        // up on the request, so failures also use up MAX_INTO_VIEW.
        unseenTicks = 0;
        lookTicks = 0;
        if (!ok) beat = "sem lugar à vista para voltar (" + intoView + "/" + MAX_INTO_VIEW + ")";
    }

    /** Reapareceu (ou o servidor não achou lugar). */
    public void reappeared(boolean ok, double distance) {
        pendingReappear = false;
        boolean dark = darkReveal;
        // Cleared even on failure, so a retry after a failed dark reveal is an ordinary
        // REAPPEAR_CLOSER. The blackout stays spent.
        darkReveal = false;
        if (dark && ok) litWait = REVEAL_LIT_TICKS;
        // On failure it stays HIDDEN, and another return needs 6 fresh off-screen ticks or a
        // blink.
        if (!ok) { awayTicks = 0; return; }
        set(Phase.WATCH);
        unseenTicks = 0;
        lookTicks = 0;
        beat = String.format(Locale.ROOT,
                dark ? "anjo: no escuro, voltou mais perto (%.0f blocos)"
                     : "anjo: voltou mais perto (%.0f blocos)", distance);
    }

    /** Encerrada por fora. Terminal. */
    public void finished(String why) {
        // Idempotent. Unlike end(), it leaves beat untouched.
        if (phase == Phase.DONE) return;
        phase = Phase.DONE;
        endReason = why;
    }

    // =====================================================================
    //  Transições
    // =====================================================================

    private Cmd intoView(String why) {
        // Counted on request, before the server answers.
        intoView++;
        pendingIntoView = true;
        beat = why + " (" + intoView + "/" + MAX_INTO_VIEW + ")";
        return Cmd.INTO_VIEW;
    }

    private Cmd end(String why) {
        phase = Phase.DONE;
        endReason = why;
        beat = "desfecho: " + why;
        return Cmd.VANISH;
    }

    private void set(Phase p) {
        phase = p;
        // Every phase change restarts phaseTicks, which all phase timeouts read.
        phaseTicks = 0;
    }

    /** Espreitando, aguenta mais um avanço. */
    private int advanceMax() { return stalking ? ADVANCE_MAX + 1 : ADVANCE_MAX; }

    // =====================================================================
    //  Dados
    // =====================================================================

    /** Sorteia o desfecho de uma encarada pelos pesos do perfil; {@code r} em [0, 1). */
    public static Outcome pick(HorrorProfile p, boolean stalking, boolean advanceAllowed, double r) {
        // advance / behind / rush
        double a, b, c;
        switch (p == null ? HorrorProfile.NORMAL : p) {
            case LEVE:     a = 60; b = 15; c = 25; break;
            case PESADELO: a = 25; b = 45; c = 30; break;
            case ALEM:     a = 20; b = 50; c = 30; break;
            case NORMAL:
            default:       a = 45; b = 30; c = 25; break;
        }
        // Stalking doubles the advance weight. Example NORMAL: 90/30/25 out of 145, so r = 0.5
        // gives t = 72.5 and ADVANCE.
        if (stalking) a *= 2;
        // With advance barred, NORMAL draws from 55: t < 30 is BEHIND, else RUSH.
        if (!advanceAllowed) a = 0;
        double t = r * (a + b + c);
        if (t < a) return Outcome.ADVANCE;
        if (t < a + b) return Outcome.BEHIND;
        return Outcome.RUSH;
    }

    /** Entrega (e limpa) a última frase descritiva. */
    public String drainBeat() {
        String b = beat;
        // A second call with no new event returns null.
        beat = null;
        return b;
    }

    /** Força um blackout determinístico, para testes. */
    public void forceBlackout(double dist) {
        set(Phase.HIDDEN);
        // Primed at BLACKOUT_AFTER, so the next step (phaseTicks 31) triggers BLACKOUT if the
        // lights are on and it is on screen. Advances is not counted.
        phaseTicks = BLACKOUT_AFTER;
        outcome = Outcome.ADVANCE;
        nextDistance = Math.max(ADVANCE_NEAREST, dist);
        blackoutUsed = false;
        darkLeft = -1;
        pendingIntoView = false;
        pendingReappear = false;
        beat = "teste: blackout forçado (volta a " + Math.round(nextDistance) + " blocos)";
    }

    public boolean blackoutUsed() { return blackoutUsed; }
    public boolean shy() { return shy; }
    public Phase phase() { return phase; }
    public Outcome outcome() { return outcome; }
    public double nextDistance() { return nextDistance; }
    public int advances() { return advances; }
    public int intoViewCount() { return intoView; }
    /**
     * Seconds from creation to the first sighting, or -1 if never seen.
     */
    public double seenAfter() { return firstSeenTick < 0 ? -1 : firstSeenTick / 20.0; }
    public String endReason() { return endReason; }
    /** Ainda na espreita (espreitando, encarada ou sumida). */
    public boolean stalkingPhase() {
        return phase == Phase.WATCH || phase == Phase.HELD || phase == Phase.HIDDEN;
    }

    public String describe() {
        return String.format(Locale.ROOT,
                "espreita %s%s anjo=%d/%d volta=%d/%d%s",
                phase.name().toLowerCase(Locale.ROOT),
                outcome == null ? "" : " (" + outcome.name().toLowerCase(Locale.ROOT) + ")",
                advances, advanceMax(), intoView, MAX_INTO_VIEW,
                firstSeenTick < 0 ? " não visto"
                        : String.format(Locale.ROOT, " visto em %.1fs", seenAfter()));
    }
}
