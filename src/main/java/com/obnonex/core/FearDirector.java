package com.obnonex.core;

import com.obnonex.core.lore.TomReunion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The fear director: decides when glimpses of Tom, Tom's special moments and
 * Guilberte's hunts may happen, tracks the fear progress ({@link FearProgress})
 * and the gate of the reunion, and keeps a readable log of its decisions.
 */
public final class FearDirector {

    // ------------------------------------------------------------- the pacing
    /** Seconds (scaled by {@link #lagScale()}) after the shade deadline before a glimpse is accepted anywhere. */
    public static final double ANY_LAG = 180;
    /** Seconds (scaled by {@link #lagScale()}) after a due glimpse before shade is accepted. */
    public static final double SHADE_LAG = 180;

    public static final double RETRY_NO_SPOT = 20;
    public static final double RETRY_MISSED = 25;
    public static final double RETRY_SOUND = 30;
    public static final double ATTEMPT_WAIT = 25;

    /** Seconds without glimpses after a hunt ended. */
    public static final double RELIEF_AFTER_HUNT = 60;
    /** Pause before a forced hunt is called again. */
    public static final double HUNT_RETRY = 45;
    /** Seconds into a hunt before Tom's warning may come. */
    public static final double WARN_AFTER = 2;
    public static final double WARN_RETRY = 10;

    /** A night counts only with at least this many seconds of it lived. */
    public static final double NIGHT_MIN = 300;

    public static final double HUNT_COUNTS = 3;

    // ------------------------------------------------------------ log cadence
    public static final double GATE_LOG_EVERY = 180;
    public static final double SKIP_LOG_MIN = 30;
    public static final double SKIP_LOG_REPEAT = 150;

    // ------------------------------------------------------------ light levels
    /** Light at or below which it is dark. */
    public static final int DARK_LIGHT = 7;
    /** Light at or below which it is shade. */
    public static final int SHADE_LIGHT = 11;

    // ============================================================ pacing table
    /** Every number that distinguishes one difficulty from another. */
    public enum Pacing {
        LEVE     (  4,   6,   10,  12,    7,    4,  0.85,   15,  20,    6,     9,    13, 1, 1, 1, 1),
        NORMAL   (  3,   5,    8,  11,    6,    3,  0.80,   12,  16,    4,     7,    10, 1, 1, 1, 1),
        PESADELO (1.5,   3,  4.5,   7,    4,  1.5,  0.70,    7,   9,  2.5,     4,     6, 1, 1, 1, 1);

        /** Minutes of play before any glimpse or hunt. */
        public final double calmMin;
        /** The first glimpse becomes due between this minute ... */
        public final double glimpseFromMin;
        /** ... and this one. */
        public final double glimpseDarkMin;
        /** The first glimpse is not accepted in the shade before this minute. */
        public final double glimpseShadeMin;
        /** Minutes between glimpses: {@link #gapMin} after the 1st, then it
         *  shrinks by {@link #gapShrink} down to {@link #gapFloorMin}. */
        public final double gapMin;
        public final double gapFloorMin;
        public final double gapShrink;

        /** No first hunt on the meter's call before this minute. */
        public final double huntFromMin;
        /** The first hunt is forced by this minute at the latest. */
        public final double huntForceMin;
        /** Respite after a hunt ended, in minutes. */
        public final double breathMinMin, breathMaxMin;
        /** Upper bound for the next forced hunt after one ended. */
        public final double huntGapMin;

        /** Counted hunts needed for the reunion. */
        public final int needHunts;
        /** Glimpses seen needed for the reunion. */
        public final int needGlimpses;
        /** Nights survived needed for the reunion. */
        public final int needNights;
        /** Hunts since the gate opened after which any hunt serves. */
        public final int relaxAfter;

        Pacing(double calmMin, double glimpseFromMin, double glimpseDarkMin,
               double glimpseShadeMin, double gapMin, double gapFloorMin,
               double gapShrink, double huntFromMin, double huntForceMin,
               double breathMinMin, double breathMaxMin, double huntGapMin,
               int needHunts, int needGlimpses, int needNights, int relaxAfter) {
            this.calmMin = calmMin;
            this.glimpseFromMin = glimpseFromMin;
            this.glimpseDarkMin = glimpseDarkMin;
            this.glimpseShadeMin = glimpseShadeMin;
            this.gapMin = gapMin;
            this.gapFloorMin = gapFloorMin;
            this.gapShrink = gapShrink;
            this.huntFromMin = huntFromMin;
            this.huntForceMin = huntForceMin;
            this.breathMinMin = breathMinMin;
            this.breathMaxMin = breathMaxMin;
            this.huntGapMin = huntGapMin;
            this.needHunts = needHunts;
            this.needGlimpses = needGlimpses;
            this.needNights = needNights;
            this.relaxAfter = relaxAfter;
        }

        public static Pacing of(PenumbraDifficulty d) {
            return d == null ? NORMAL : valueOf(d.name());
        }

        /** Minutes to the next glimpse after {@code seen} glimpses seen. */
        public double gap(int seen) {
            return Math.max(gapFloorMin, gapMin * Math.pow(gapShrink, Math.max(0, seen - 1)));
        }
    }

    /** The phases, in the order the player crosses them. */
    public enum Act {
        OFF("fora (sem assombração)"),
        CALM("calma"),
        OMEN("o vulto"),
        HUNTS("caçadas"),
        RECKONING("o reencontro");
        public final String pt;
        Act(String pt) { this.pt = pt; }
    }

    /** How dark the player's spot is, from light, cave, sky and time of day. */
    public enum Place {
        DARK("escuro"),
        SHADE("sombra/entardecer"),
        OPEN("claro, céu aberto");
        public final String pt;
        Place(String pt) { this.pt = pt; }
    }

    /** Verdict for a scheduled/natural glimpse attempt. */
    public enum GlimpseCall { VETO, NATURAL, FORCE }

    /** Verdict for a hunt trigger. */
    public enum HuntCall { VETO, ALLOW, FORCE }

    // =========================================================== inputs/state
    /** Everything the director asks about, once a second. */
    public static final class Inputs {
        public boolean enabled = true;
        public boolean alive = true;
        /** Whether the reunion can still happen. */
        public boolean reunionPossible = true;
        public PenumbraDifficulty difficulty = PenumbraDifficulty.NORMAL;
        public boolean overworld = true;
        public boolean nether;

        /** Whether each house has been visited; both are needed for the gate. */
        public boolean tomHouse;
        public boolean guiHouse;

        public boolean night;
        public boolean dusk;
        public boolean cave;
        /** The sky is visible from the player's position. */
        public boolean skyVisible;
        /** Light level at the player, 0–15. */
        public int light = 15;

        /** Day counter; night records are keyed by it. */
        public long day;

        public double sanity = 100;
        public SanityBand band = SanityBand.CALM;
        /** Pace factor of the group; above 1 it shortens the breath between
         *  hunts. 1.0 = neutral. */
        public double groupPace = 1;
    }

    private final Random rnd;
    private final FearProgress progress;

    private final Inputs last = new Inputs();

    private Act act;
    private SanityBand band;
    private final List<String> log = new ArrayList<>();

    // --- hunt session --------------------------------------------------------
    private boolean huntActive;
    private boolean huntForced;
    private boolean huntSeen, huntStruck, warned;
    private double huntStartAt;
    private double attemptAfter;   // next allowed glimpse attempt
    private double warnAfter;      // first moment the warning is allowed
    private double huntTryAfter;   // pause before a forced hunt is called again
    /** Whether the reunion gate was open when the hunt started. */
    private boolean huntReadyAtStart;

    private double lastGateLog = Double.NEGATIVE_INFINITY;
    private final Map<String, Double> skipLogged = new HashMap<>();
    private double lastSkipAt = Double.NEGATIVE_INFINITY;
    private double lastAskLogAt = Double.NEGATIVE_INFINITY;
    private String lastHuntWhy = "-", lastGlimpseWhy = "-";

    // --- Tom's special moments -----------------------------------------------
    /** No special moment is asked before this time. */
    private double specialTryAfter;
    private String lastSpecialWhy = "-";

    public FearDirector(Random rnd, FearProgress progress) {
        this.rnd = rnd;
        this.progress = progress;
    }

    public FearProgress progress() { return progress; }

    public Pacing pacing() { return Pacing.of(last.difficulty); }

    /** Seconds of play; the whole schedule runs on this clock. */
    private double play() { return progress.playSeconds; }

    // ============================================================ the tick
    /**
     * Advance by one second with the current {@link Inputs}; important edges
     * arrive as explicit events ({@link #onGlimpse}, {@link #onHuntStart},
     * {@link #onHuntEnd}).
     */
    public void step(Inputs in) {
        copy(in, last);
        Pacing pc = pacing();
        if (in.enabled && in.alive) progress.playSeconds += 1;

        // First draw of the first glimpse and first forced hunt deadlines.
        if (in.enabled) {
            if (Double.isNaN(progress.glimpseDueAt)) {
                progress.glimpseDueAt = 60.0
                        * lerp(pc.glimpseFromMin, pc.glimpseDarkMin, rnd.nextDouble());
            }
            if (Double.isNaN(progress.huntForceAt)) {
                double early = pc.huntFromMin + 0.6 * (pc.huntForceMin - pc.huntFromMin);
                progress.huntForceAt = 60.0
                        * lerp(early, pc.huntForceMin, rnd.nextDouble());
            }
            // First special moment, counted from the end of the calm.
            if (Double.isNaN(progress.specialDueAt)) {
                progress.specialDueAt = TomMoments.nextDue(pc.calmMin * 60.0, rnd);
            }
        }

        nether(in);
        nights(in);

        Act next = act();
        if (next != act) {
            if (act != null || next != Act.OFF) {
                say(act == null
                        ? String.format(Locale.ROOT,
                                "ato: %s (dificuldade %s, %s)",
                                next.pt, last.difficulty.id(), gateLine())
                        : String.format(Locale.ROOT, "ato: %s -> %s", act.pt, next.pt));
            }
            act = next;
        }
        SanityBand b = in.band;
        if (band != null && b != band && in.enabled) {
            say(String.format(Locale.ROOT, "sanidade: %s -> %s (%.0f)",
                    band.label, b.label, in.sanity));
        }
        band = b;
        if (in.enabled && play() - lastGateLog >= GATE_LOG_EVERY) {
            lastGateLog = play();
            say("status: " + summary());
        }
    }

    // ----------------------------------------------------- nights survived
    /** A night in the overworld counts once it ends, if the player did not die
     *  in it and lived at least {@link #NIGHT_MIN} seconds of it. */
    private void nights(Inputs in) {
        if (!in.overworld) return;
        if (in.night) {
            if (progress.nightDay != in.day) {
                // Night began: clean slate.
                progress.nightDay = in.day;
                progress.nightSeconds = 0;
                progress.nightClean = true;
                if (in.enabled) say("a noite começou");
            }
            if (in.alive) progress.nightSeconds += 1; else progress.nightClean = false;
        } else if (progress.nightDay >= 0) {
            // Leaving a night to day.
            boolean counts = progress.nightClean && progress.nightSeconds >= NIGHT_MIN;
            if (counts) progress.nightsSurvived++;
            if (in.enabled) {
                say(counts
                        ? String.format(Locale.ROOT, "noite sobrevivida (%d)", progress.nightsSurvived)
                        : String.format(Locale.ROOT, "noite não conta (%s)",
                                !progress.nightClean ? "morreu nela"
                                        : String.format(Locale.ROOT, "só %.0f s dela, dormiu ou chegou tarde",
                                                progress.nightSeconds)));
            }
            progress.nightDay = -1;
            progress.nightSeconds = 0;
            progress.nightClean = true;
        }
    }

    // --------------------------------------------------------------- Nether
    /** While the reunion is possible, a visit to the Nether resets the fear
     *  requirements on return; the houses are kept. */
    private void nether(Inputs in) {
        if (in.nether) {
            if (in.reunionPossible && !progress.netherVisit) {
                progress.netherVisit = true;
                say("entrou no Nether antes do fim do Capítulo 1: o reencontro"
                        + " não acontece lá; ao voltar, os requisitos de medo"
                        + " recomeçam (as casas ficam)");
            }
            return;
        }
        if (!progress.netherVisit) return;
        progress.netherVisit = false;
        if (!in.reunionPossible) return;
        String before = String.format(Locale.ROOT, "caçadas %d, relances %d, noites %d",
                progress.huntsSurvived, progress.glimpsesSeen, progress.nightsSurvived);
        progress.huntsSurvived = 0;
        progress.glimpsesSeen = 0;
        progress.nightsSurvived = 0;
        progress.huntsSinceReady = 0;
        progress.nightDay = -1;
        progress.nightSeconds = 0;
        progress.nightClean = true;
        say("voltou do Nether: requisitos de medo do reencontro zerados (eram "
                + before + "); casas: " + housesLine());
    }

    // ----------------------------------------------------------- events
    /** The player died: the current night does not count and a live hunt ends
     *  unsurvived. */
    public void onDeath() {
        progress.nightClean = false;
        if (huntActive) huntEnd(false, "morreu");
    }

    // ======================================================== the gates
    /** The phase the player is in right now. */
    public Act act() {
        if (!last.enabled) return Act.OFF;
        Pacing pc = pacing();
        if (play() < pc.calmMin * 60.0) return Act.CALM;
        if (last.reunionPossible && gateOpen()) return Act.RECKONING;
        return progress.hunts == 0 ? Act.OMEN : Act.HUNTS;
    }

    /** Where the player is: dark, shade or open sky in clear light. */
    public static Place place(Inputs in) {
        if (in.light <= DARK_LIGHT || (in.cave && in.light <= 10)) return Place.DARK;
        if (in.light <= SHADE_LIGHT || !in.skyVisible || in.dusk || in.night) return Place.SHADE;
        return Place.OPEN;
    }

    // ----------------------------------------------------------- the glimpse
    /** From this time a due glimpse is also accepted in the shade. */
    public double shadeAt() {
        double due = progress.glimpseDueAt;
        return progress.glimpsesSeen == 0
                ? Math.max(due, pacing().glimpseShadeMin * 60.0)
                : due + SHADE_LAG * lagScale();
    }

    /** From this time a due glimpse is accepted anywhere. */
    public double anyAt() {
        return shadeAt() + ANY_LAG * lagScale();
    }

    /** Scale of the shade/anywhere lags per difficulty. */
    public double lagScale() {
        return switch (pacing()) {
            case LEVE -> 1.0;
            case NORMAL -> 0.67;
            case PESADELO -> 0.35;
        };
    }

    /** The glimpse is due and already accepted anywhere. */
    public boolean insist() {
        double t = play();
        return t >= progress.glimpseDueAt && t >= anyAt();
    }

    public GlimpseCall glimpseCall(boolean pending) {
        if (!last.enabled || pending) return GlimpseCall.NATURAL;
        double t = play();
        if (huntActive) {
            // During a hunt the only forced glimpse is Tom's warning near Guilberte.
            if (wantsWarning()) {
                warnAfter = t + WARN_RETRY;
                attemptAfter = t + ATTEMPT_WAIT;
                lastGlimpseWhy = "aviso perto do Guilberte";
                say("relance: o Tom vai aparecer perto do Guilberte (aviso"
                        + " do reencontro)");
                return GlimpseCall.FORCE;
            }
            return GlimpseCall.NATURAL;
        }
        if (t < pacing().calmMin * 60) return skipGlimpse("calma do começo", GlimpseCall.VETO);
        if (progress.lastHuntEndAt >= 0 && t - progress.lastHuntEndAt < RELIEF_AFTER_HUNT) {
            return skipGlimpse("respiro depois da caçada", GlimpseCall.VETO);
        }

        if (t < progress.glimpseDueAt) return GlimpseCall.NATURAL;
        if (t < attemptAfter) return GlimpseCall.NATURAL;

        Place place = place(last);
        boolean ok = place == Place.DARK
                || (place == Place.SHADE && t >= shadeAt())
                || t >= anyAt();
        if (!ok) {
            return skipGlimpse(String.format(Locale.ROOT,
                    "relance devido, esperando lugar mais escuro (%s, luz %d;"
                            + " sombra em %s, qualquer lugar em %s)",
                    place.pt, last.light, clock(Math.max(t, shadeAt())),
                    clock(anyAt())), GlimpseCall.NATURAL);
        }
        attemptAfter = t + ATTEMPT_WAIT;
        lastGlimpseWhy = "garantido (" + place.pt + ")";
        // Logged at most once per SKIP_LOG_REPEAT seconds.
        if (t - lastAskLogAt >= SKIP_LOG_REPEAT) {
            lastAskLogAt = t;
            say(String.format(Locale.ROOT, "relance #%d do Tom pedido: %s, luz %d, atraso %.0f s",
                    progress.glimpsesSeen + 1, place.pt, last.light, t - progress.glimpseDueAt));
        }
        return GlimpseCall.FORCE;
    }

    private GlimpseCall skipGlimpse(String why, GlimpseCall c) {
        lastGlimpseWhy = why;
        skip("relance", why);
        return c;
    }

    /** The outcome of the last glimpse, natural or asked by the director. */
    public void onGlimpse(GlimpseDirector.Outcome o, boolean byDirector) {
        double t = play();
        String who = byDirector ? "garantido" : "natural";
        switch (o) {
            case SEEN -> {
                progress.glimpsesSeen++;
                progress.glimpsesShown++;
                progress.lastGlimpseAt = t;
                // The gap shrinks with each one seen, with a random spread.
                double gap = pacing().gap(progress.glimpsesSeen) * 60
                        * (0.80 + 0.40 * rnd.nextDouble());
                progress.glimpseDueAt = t + gap;
                attemptAfter = 0;
                lastAskLogAt = Double.NEGATIVE_INFINITY;
                say(String.format(Locale.ROOT,
                        "relance VISTO (%s): %d visto(s); próximo devido em %s",
                        who, progress.glimpsesSeen, clock(progress.glimpseDueAt)));
            }
            case MISSED -> {
                // Not looked at: shown but not seen. Tries again soon.
                progress.glimpsesShown++;
                if (byDirector) attemptAfter = t + RETRY_MISSED;
                say(String.format(Locale.ROOT,
                        "relance mostrado mas não visto (%s; não olhou) -> %s",
                        who, byDirector ? "tenta de novo em 25 s" : "nada muda"));
            }
            case SOUND_ONLY -> {
                if (byDirector) attemptAfter = t + RETRY_SOUND;
                say("relance só de som (" + who + ")");
            }
            case NO_SPOT -> {
                if (byDirector) {
                    attemptAfter = t + RETRY_NO_SPOT;
                    skip("relance", "sem lugar para o Tom aparecer; tenta de novo em 20 s");
                }
            }
            default -> {
            }
        }
    }

    // ------------------------------------------------------------ the hunt
    /** Tom appeared near Guilberte during the hunt: the warning was given. */
    public void onTomNearCrawler() {
        if (huntActive && !warned) {
            warned = true;
            say("aviso: o Tom apareceu de relance perto do Guilberte nesta caçada");
        }
    }

    /** Tom already warned in this hunt. */
    public boolean warnedThisHunt() { return huntActive && warned; }

    /** Whether Tom should appear now as the reunion warning in this hunt. */
    public boolean wantsWarning() {
        if (huntActive && !warned && last.reunionPossible && gateOpen()) {
            if (!last.nether && (nightOrCave() || relaxed())) {
                double t = play();
                return t - huntStartAt >= WARN_AFTER && t >= warnAfter;
            }
            return false;
        }
        return false;
    }

    public HuntCall huntCall(boolean meterWants, boolean ready) {
        if (!last.enabled) return HuntCall.ALLOW;
        if (huntActive) return HuntCall.ALLOW; // already on

        Pacing pc = pacing();
        double t = play();

        // Nothing during the calm of the beginning.
        if (t < pc.calmMin * 60) return vetoHunt(meterWants, "calma do começo");

        // The breath after the last hunt.
        if (t < progress.breathUntil) {
            return vetoHunt(meterWants, String.format(Locale.ROOT,
                    "respiro depois da caçada (até %s)",
                    clock(progress.breathUntil)));
        }

        // No hunt in clear daylight under open sky.
        if (!huntPlace()) {
            return vetoHunt(meterWants, String.format(Locale.ROOT,
                    "dia claro a céu aberto (luz %d)", last.light));
        }

        // Forced at the deadline, or when the reunion gate is open at night/in a cave.
        boolean due = t >= progress.huntForceAt;
        boolean moment = act() == Act.RECKONING && nightOrCave();

        if (ready && t >= huntTryAfter && (due || moment)) {
            huntTryAfter = t + HUNT_RETRY;
            lastHuntWhy = due ? "garantida (prazo)" : "momento do reencontro (noite/caverna)";
            say(String.format(Locale.ROOT, "caçada #%d chamada: %s", progress.hunts + 1, lastHuntWhy));
            return HuntCall.FORCE;
        }

        // The first hunt on the meter's call waits for huntFromMin ...
        if (progress.hunts == 0 && t < pc.huntFromMin * 60) {
            return vetoHunt(meterWants, "cedo demais para o Guilberte");
        }

        // ... and for Tom to have been seen.
        if (progress.hunts == 0 && progress.glimpsesSeen == 0) {
            return vetoHunt(meterWants, "o Tom ainda não foi visto");
        }

        if (meterWants) lastHuntWhy = "medidor";
        return HuntCall.ALLOW;
    }

    private HuntCall vetoHunt(boolean meterWants, String why) {
        if (meterWants) {
            lastHuntWhy = "segurada: " + why;
            skip("caçada", "medidor chamou, segurado: " + why);
        }
        return meterWants ? HuntCall.VETO : HuntCall.ALLOW;
    }

    /** A hunt started. Ignored while one is already active. */
    public void onHuntStart(boolean forced, String how) {
        if (huntActive) return;
        huntActive = forced || true;
        huntForced = forced;
        warned = false;
        huntStruck = false;
        huntSeen = false;
        huntStartAt = play();
        warnAfter = 0;
        huntReadyAtStart = last.reunionPossible && gateOpen() && !last.nether;
        progress.hunts++;
        say(String.format(Locale.ROOT, "caçada #%d começou (%s%s; %s, luz %d)%s",
                progress.hunts, how, forced ? ", forçada por comando" : "",
                last.nether ? "Nether" : (nightOrCave() ? (last.cave ? "caverna" : "noite") : "dia"),
                last.light, huntReadyAtStart ? " -- portão do reencontro aberto" : ""));
    }

    /** Logs a beat of the current hunt. */
    public void huntBeat(String what) {
        say(String.format(Locale.ROOT, "caçada #%d: %s", progress.hunts, what));
    }

    public void onCrawlerSeen() { if (huntActive) huntSeen = true; }

    public void onStruck() { if (huntActive) huntStruck = true; }

    public void onHuntEnd(boolean alive, String why) {
        if (huntActive) huntEnd(alive, why);
    }

    private void huntEnd(boolean alive, String why) {
        huntActive = false;
        Pacing pc = pacing();
        double t = play();
        double life = t - huntStartAt;
        // Counts as survived: alive, and Guilberte was seen, struck, or the
        // hunt lasted at least 3 s.
        boolean counts = alive && (huntSeen || huntStruck || life >= HUNT_COUNTS);
        if (counts) progress.huntsSurvived++;
        if (huntReadyAtStart && last.reunionPossible) progress.huntsSinceReady++;
        progress.lastHuntEndAt = t;
        // The group pace shortens the breath and the next forced deadline.
        double pace = Math.max(1.0, last.groupPace);
        progress.breathUntil = t + 60.0
                * lerp(pc.breathMinMin, pc.breathMaxMin, rnd.nextDouble()) / pace;
        progress.huntForceAt = t + 60.0
                * lerp(pc.breathMaxMin, pc.huntGapMin, rnd.nextDouble()) / pace;
        huntTryAfter = 0;
        say(String.format(Locale.ROOT,
                "caçada #%d acabou: %s, %.0f s, %s%s%s -> %s; respiro até %s,"
                        + " próxima garantida até %s",
                progress.hunts, why, life, huntSeen ? "visto" : "não visto",
                huntStruck ? ", golpe" : "", warned ? ", com aviso do Tom" : "",
                counts ? "sobreviveu (" + progress.huntsSurvived + ")" : (alive ? "não conta" : "não sobreviveu"),
                clock(progress.breathUntil), clock(progress.huntForceAt)));
    }

    public boolean huntActive() { return huntActive; }

    // ---------------------------------------------- Tom's special moments
    /** Gate inputs for a special moment at the current clock. */
    public TomMoments.Inputs specialInputs(boolean pending) {
        TomMoments.Inputs in = new TomMoments.Inputs();
        in.enabled = last.enabled && last.alive;
        in.calm = act() == Act.CALM;
        in.glimpsesSeen = progress.glimpsesSeen;
        in.huntActive = huntActive;
        in.pending = pending;
        in.play = play();
        in.dueAt = progress.specialDueAt;
        in.tryAfter = specialTryAfter;
        in.lastGlimpseAt = progress.lastGlimpseAt;
        in.lastHuntEndAt = progress.lastHuntEndAt;
        return in;
    }

    /** A special moment is due and nothing blocks it. */
    public boolean specialDue(boolean pending) {
        return TomMoments.gate(specialInputs(pending)) == TomMoments.Block.NONE;
    }

    /** Chooses a special moment for the given place, or null when blocked or
     *  when no moment fits there. */
    public TomMoments.Moment specialCall(TomMoments.Inputs place) {
        TomMoments.Inputs in = specialInputs(place.pending);
        in.atStation = place.atStation;
        in.ceiling = place.ceiling;
        in.crevice = place.crevice;
        in.nether = place.nether;
        if (TomMoments.gate(in) != TomMoments.Block.NONE) return null;
        TomMoments.Moment m = TomMoments.choose(in, rnd);
        if (m == null) {
            lastSpecialWhy = TomMoments.Block.NO_PLACE.pt + " -> um ato do Tom";
            return null;
        }
        double t = play();
        specialTryAfter = t + 75.0;
        lastSpecialWhy = "pedido: " + m.pt;
        say(String.format(Locale.ROOT, "momento especial do Tom pedido: %s (%s)",
                m.pt, TomMoments.describe(in)));
        return m;
    }

    public void onSpecial(TomMoments.Moment m, GlimpseDirector.Outcome o) {
        onSpecial(m.pt, o);
    }

    /** A {@link TomActs} act was asked where no moment fits. */
    public void specialAct(TomActs.Act a, String place) {
        double t = play();
        specialTryAfter = t + RETRY_MISSED * 3;
        lastSpecialWhy = "pedido: " + a.pt;
        say(String.format(Locale.ROOT,
                "momento especial do Tom pedido: %s (sem teto/fresta/mesa:"
                        + " ato que cabe em qualquer lugar; %s)", a.pt, place));
    }

    /** The outcome of a special moment or act, by its name. */
    public void onSpecial(String pt, GlimpseDirector.Outcome o) {
        double t = play();
        switch (o) {
            case SEEN, MISSED -> {
                boolean seen = o == GlimpseDirector.Outcome.SEEN;
                progress.specials++;
                progress.lastSpecialAt = t;
                progress.specialDueAt = TomMoments.nextDue(t, rnd);
                // A moment shown counts as a glimpse shown ...
                progress.glimpsesShown++;
                if (seen) {
                    // ... and, when seen, as a glimpse seen; the next glimpse
                    // is never brought forward by it.
                    progress.glimpsesSeen++;
                    progress.lastGlimpseAt = t;
                    progress.glimpseDueAt = Math.max(progress.glimpseDueAt,
                            t + pacing().gap(progress.glimpsesSeen) * 60
                                    * (0.80 + 0.40 * rnd.nextDouble()));
                }
                specialTryAfter = 0;
                lastSpecialWhy = pt + (seen ? ": VISTO" : ": não visto");
                say(String.format(Locale.ROOT,
                        "momento especial do Tom (%s) %s; %d relance(s) visto(s);"
                                + " próximo momento em %s",
                        pt, seen ? "VISTO" : "mostrado mas não visto",
                        progress.glimpsesSeen, clock(progress.specialDueAt)));
            }
            default -> {
                specialTryAfter = t + HUNT_RETRY; // the due time stays
                lastSpecialWhy = pt + ": não aconteceu (sem lugar / não olhou)";
                skip("momento do Tom", pt + ": não aconteceu; tenta de novo em 45 s");
            }
        }
    }

    // ----------------------------------------- the gate of the reunion
    /** The reunion gate: the fear requirements met and both houses visited. */
    public boolean gateOpen() { return fearDone() && housesDone(); }

    /** Hunts survived, glimpses seen and nights survived reach the pacing's needs. */
    public boolean fearDone() {
        Pacing pc = pacing();
        return progress.huntsSurvived >= pc.needHunts
                && progress.glimpsesSeen >= pc.needGlimpses
                && progress.nightsSurvived >= pc.needNights;
    }

    /** Both houses visited. */
    public boolean housesDone() { return last.tomHouse && last.guiHouse; }

    private String housesLine() {
        return String.format(Locale.ROOT, "Tom %s, Guilberte %s",
                last.tomHouse ? "sim" : "não", last.guiHouse ? "sim" : "não");
    }

    /** Enough hunts since the gate opened: the warning no longer needs night or cave. */
    public boolean relaxed() {
        return progress.huntsSinceReady >= pacing().relaxAfter;
    }

    /** A hunt may happen here: Nether, night, cave, or not in the open. */
    public boolean huntPlace() {
        return last.nether || nightOrCave() || place(last) != Place.OPEN;
    }

    /** Night in the overworld or in a cave; never in the Nether. */
    public boolean nightOrCave() {
        if (last.nether) return false;
        return last.cave || last.overworld && last.night;
    }

    /** Fills the reunion's inputs from the pacing and the progress. */
    public void fill(TomReunion.Inputs in) {
        Pacing pc = pacing();
        in.needHunts = pc.needHunts;
        in.needGlimpses = pc.needGlimpses;
        in.needNights = pc.needNights;
        in.relaxAfter = pc.relaxAfter;
        in.huntsSurvived = progress.huntsSurvived;
        in.glimpsesSeen = progress.glimpsesSeen;
        in.nightsSurvived = progress.nightsSurvived;
        in.huntsSinceReady = progress.huntsSinceReady;
        in.nightOrCave = nightOrCave();
        in.tomWarned = warnedThisHunt();
        in.tomHouse = last.tomHouse;
        in.guiHouse = last.guiHouse;
        in.netherReset = progress.netherVisit;
    }

    private String gateLine() {
        Pacing pc = pacing();
        return String.format(Locale.ROOT,
                "portão: casas (%s), caçadas %d/%d, relances %d/%d,"
                        + " noites %d/%d%s%s",
                housesLine(),
                progress.huntsSurvived, pc.needHunts, progress.glimpsesSeen, pc.needGlimpses,
                progress.nightsSurvived, pc.needNights,
                progress.netherVisit ? " [no Nether: ao voltar o medo recomeça]" : "",
                gateOpen()
                        ? (relaxed()
                                ? " ABERTO (relaxado: qualquer caçada)"
                                : " ABERTO (caçada à noite/caverna + aviso do Tom)")
                        : " fechado");
    }

    /** One line: act, clock, gate and the next deadlines. {@link #describe()}
     *  is the full version. */
    public String summary() {
        return String.format(Locale.ROOT,
                "ato %s, jogo %s, %s; próximo relance %s, próxima caçada garantida %s",
                act().pt, clock(play()), gateLine(), clock(progress.glimpseDueAt),
                huntActive ? "(caçando agora)" : clock(progress.huntForceAt));
    }

    /** Full state block, times on the play clock. */
    public List<String> describe() {
        Pacing pc = pacing();
        double t = play();
        List<String> out = new ArrayList<>();
        out.add(String.format(Locale.ROOT, "Diretor do medo: ato %s, %s de jogo, dificuldade %s",
                act().pt, clock(t), last.difficulty.id()));
        out.add(String.format(Locale.ROOT,
                "Tom: %d relance(s) visto(s) de %d mostrado(s); próximo devido em %s"
                        + " (sombra %s, qualquer lugar %s); lugar agora: %s, luz %d;"
                        + " último: %s",
                progress.glimpsesSeen, progress.glimpsesShown, clock(progress.glimpseDueAt),
                clock(shadeAt()), clock(anyAt()), place(last).pt, last.light, lastGlimpseWhy));
        out.add(String.format(Locale.ROOT,
                "Momentos do Tom (em cima, atrás, frestas): %d; próximo em %s (um a cada"
                        + " %.0f-%.0f min); agora: %s; último: %s",
                progress.specials, clock(progress.specialDueAt),
                8.0, 12.0,
                TomMoments.gate(specialInputs(false)).pt, lastSpecialWhy));
        out.add(String.format(Locale.ROOT,
                "Guilberte: %d caçada(s), %d sobrevivida(s)%s; respiro até %s;"
                        + " próxima garantida %s; última: %s",
                progress.hunts, progress.huntsSurvived,
                huntActive ? String.format(Locale.ROOT, " (caçando há %.0f s%s)",
                        t - huntStartAt, warned ? ", Tom já avisou" : "") : "",
                clock(progress.breathUntil), clock(progress.huntForceAt), lastHuntWhy));
        out.add(String.format(Locale.ROOT, "Noites sobrevividas: %d%s",
                progress.nightsSurvived, progress.nightDay >= 0
                        ? String.format(Locale.ROOT, " (esta: %.0f/%.0f s%s)",
                                progress.nightSeconds, NIGHT_MIN,
                                progress.nightClean ? "" : ", morreu nela") : ""));
        out.add(gateLine()
                + (gateOpen()
                        ? String.format(Locale.ROOT, "; caçadas desde que abriu %d/%d",
                                progress.huntsSinceReady, pc.relaxAfter)
                        : ""));
        out.add(String.format(Locale.ROOT,
                "Ritmo %s: calma %.0f min, 1º relance %.0f-%.0f min no escuro (sombra %.0f),"
                        + " 1ª caçada %.0f-%.0f min, respiro %.0f-%.0f min, caçada no máx."
                        + " a cada %.0f min",
                pc.name().toLowerCase(Locale.ROOT), pc.calmMin,
                pc.glimpseFromMin, pc.glimpseDarkMin, pc.glimpseShadeMin,
                pc.huntFromMin, pc.huntForceMin,
                pc.breathMinMin, pc.breathMaxMin, pc.huntGapMin));
        return out;
    }

    /** Log lines accumulated since the last drain. */
    public List<String> drainLog() {
        if (log.isEmpty()) return List.of();
        List<String> out = new ArrayList<>(log);
        log.clear();
        return out;
    }

    private void say(String s) { log.add(clock(play()) + " " + s); }

    private void skip(String what, String why) {
        String key = what + ":" + why.replaceAll("[0-9]", "");
        double t = play();
        if (t - lastSkipAt < SKIP_LOG_MIN) return;
        Double before = skipLogged.get(key);
        if (before != null && t - before < SKIP_LOG_REPEAT) return;
        skipLogged.put(key, t);
        lastSkipAt = t;
        say(what + ": " + why);
    }

    /** Seconds as {@code m:ss}; {@code "-"} when not finite. */
    public static String clock(double s) {
        if (!Double.isFinite(s)) return "-";
        int t = (int) Math.max(0L, Math.round(s));
        return String.format(Locale.ROOT, "%d:%02d", t / 60, t % 60);
    }

    private static void copy(Inputs a, Inputs b) {
        b.enabled = a.enabled;
        b.alive = a.alive;
        b.reunionPossible = a.reunionPossible;
        b.difficulty = a.difficulty == null ? PenumbraDifficulty.NORMAL : a.difficulty;
        b.overworld = a.overworld;
        b.nether = a.nether;
        b.tomHouse = a.tomHouse;
        b.guiHouse = a.guiHouse;
        b.night = a.night;
        b.dusk = a.dusk;
        b.cave = a.cave;
        b.skyVisible = a.skyVisible;
        b.light = a.light;
        b.day = a.day;
        b.sanity = a.sanity;
        b.band = a.band == null ? SanityBand.CALM : a.band;
        b.groupPace = a.groupPace;
    }

    static double lerp(double a, double b, double t) { return a + (b - a) * t; }
}
