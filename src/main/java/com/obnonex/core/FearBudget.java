package com.obnonex.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

/**
 * Orçamento de medo: o medo é tratado como recurso.
 *
 * <p>O risco do momento (escuro, caverna, noite, longe da base, sozinho) enche
 * o orçamento, e cada susto concedido o gasta. Espaçamentos mínimos, silêncio
 * depois de encontro forte, bloqueio de jumpscare depois de um avistamento,
 * cotas de pequenos sustos e o aprendizado das reações decidem se um pedido
 * passa.
 *
 * <p>Esta classe é o núcleo determinístico: sem estado global e sem I/O. A
 * integração (montar as entradas, desenrolar a cena) vive nos componentes que
 * a usam.
 */
public final class FearBudget {

    // ---------------------------------------------------------------- constantes do contrato

    /** No máximo 1 em 5 (20%) dos prelúdios é o aviso real. */
    public static final double REAL_PRELUDE_SHARE = 0.2;

    /** Depois deste tempo sem pedir de novo, um encontro em espera deixa de furar a fila. */
    public static final double VARIETY_WAIT_S = 5 * 60.0;

    /** Quanto tempo um encontro recusado pelo aprendizado fica segurado. */
    public static final double LEARNING_HOLD_S = 2 * 60.0;

    /** Carência de entrada. */
    public static final double GRACE_S = 90.0;

    /** Pequenos sustos não viram metralhadora. */
    public static final double MINOR_GAP_S = 75.0;

    /** Janela sem jumpscare depois que o monstro foi visto. */
    public static final double SEEN_BLOCK_MIN_S = 3 * 60.0;
    public static final double SEEN_BLOCK_MAX_S = 5 * 60.0;

    /** O teto do orçamento. */
    public static final double CAP = 140.0;

    /** Orçamento inicial. */
    public static final double START = 30.0;

    // ---------------------------------------------------------------- ajuste por perfil

    public enum Tuning {
        // fill, presenceGap, encounterGap, silenceMin, silenceMax,
        // halluPerHour, alarmsPerHour, dayRisk, baseNight
        LEVE      ( 0.08,  420.0, 1020.0,  300.0,  420.0,  3, 0.00, 0.00, 0.15),
        /**
         * The columns follow the constructor order. With LEVE's 0 alarms per hour, alarm tokens
         * stay at their 0.5 start, so FALSE_ALARM stays at QUOTA unless restored tokens were
         * already 1 or more.
         */
        NORMAL     (0.10,  300.0,  840.0,  240.0,  360.0,  4,    3.00, 0.030, 0.25),
        PESADELO   (0.13,  220.0,  720.0,  180.0,  300.0,  5,    4.00, 0.12,  0.45),
        ALEM       (0.14,  200.0,  660.0,  160.0,  270.0,  6,    5.00, 0.18,  0.50);

        /** Enchimento do acumulado por segundo em risco total. */
        public final double fill;
        /** Espaçamento mínimo entre presenças. */
        public final double presenceGap;
        /** Espaçamento mínimo entre encontros fortes. */
        public final double encounterGap;
        /** Calma de silêncio após um encontro forte. */
        public final double silenceMin, silenceMax;
        /** Fichas de sustos pequenos ganhas por hora (cap 1,5). */
        public final double halluPerHour, alarmsPerHour;
        /** Risco de dia, fora do escuro, da caverna e da noite. */
        public final double dayRisk;
        /** Teto do risco dentro da base à noite. */
        public final double baseNight;

        /** Perfil nulo cai no NORMAL. */
        public static Tuning of(HorrorProfile p) {
            // Every HorrorProfile constant needs a Tuning constant with the same name, because
            // valueOf throws IllegalArgumentException otherwise.
            return p == null ? NORMAL : valueOf(p.name());
        }

        Tuning(double fill, double presenceGap, double encounterGap,
               double silenceMin, double silenceMax,
               double halluPerHour, double alarmsPerHour, double dayRisk,
               double baseNight) {
            this.fill = fill;
            this.presenceGap = presenceGap;
            this.encounterGap = encounterGap;
            this.silenceMin = silenceMin;
            this.silenceMax = silenceMax;
            this.halluPerHour = halluPerHour;
            this.alarmsPerHour = alarmsPerHour;
            this.dayRisk = dayRisk;
            this.baseNight = baseNight;
        }
    }

    // ---------------------------------------------------------------- entradas observadas

    /**
     * Snapshot das condições a cada tick. O componente da integração monta isso;
     * este núcleo só calcula.
     */
    public static final class Inputs {
        public boolean enabled = true;
        public HorrorProfile profile = HorrorProfile.NORMAL;
        public GameMode mode = GameMode.HISTORIA;

        /// é noite no mundo
        public boolean night;
        /// jogador em caverna
        public boolean cave;
        /// há céu descoberto acima
        public boolean skyVisible = true;

        /// dentro da base
        public boolean inBase;
        /// sem outros jogadores por perto
        public boolean alone = true;
        /// longe de base alguma
        public boolean farFromBase;

        /// luz numa escala 0..15
        public int light = 15;
        /// sanidade 0..100 do jogador
        public double sanity = 100.0;

        /// momento de vulnerabilidade atual, ou null
        public String vulnerable;
    }

    /** Risco como fração 0..1 do tempo, para o acumulado correr nessa fração. */
    public static double risk(Inputs in) {
        if (in == null || !in.enabled) return 0.0;
        final Tuning t = Tuning.of(in.profile);

        // luz 7 ou menos conta como escuro
        final boolean dark = in.light <= 7;
        double r;
        if (in.cave) r = dark ? 1.0 : 0.8;
        else if (in.night && in.skyVisible) r = 0.75;
        else if (in.night) r = dark ? 0.55 : 0.4;
        else if (dark) r = 0.45;
        // claro: o valor vem do perfil
        else r = t.dayRisk;

        // dentro da base o risco é limitado (à noite, pelo perfil); longe de base pesa mais.
        if (in.inBase) r = Math.min(r, in.night ? t.baseNight : 0.02);
        else if (in.farFromBase) r = r + 0.1;

        // com alguém por perto enche menos; sanidade baixa puxa para cima.
        if (!in.alone) r *= 0.6;
        // The sanity bonus is added after the base cap and the company multiplier, so it can lift
        // a base above its cap.
        if (in.sanity < 30.0) r += 0.08;
        // The result is clamped to 0..1. For example, a dark cave far from base with low sanity
        // gives 1.18, which is capped at 1.
        return Math.max(0.0, Math.min(1.0, r));
    }

    // ---------------------------------------------------------------- estado

    /** Tempo de jogo acumulado (só anda enquanto enabled). */
    public double play;
    /** Acumulado de medo: 0..CAP. */
    public double budget = START;
    /** Tempo acumulado em risco, ponderado pelo risco. */
    public double riskSeconds;

    /** Fichas de sustos pequenos (cap 1,5). */
    public double halluTokens = 1.0, alarmTokens = 0.5;

    /** Contagem de prelúdios reais e falsos, para manter a proporção de reais. */
    public int preludeReal, preludeFalse;

    /** Aprendizado das reações do jogador. */
    public ScareLearning learning = new ScareLearning();

    // relógios (contra o play). NEGATIVE_INFINITY = "nunca".
    public double joinedAt = 0.0;
    /**
     * NEGATIVE_INFINITY makes play minus the stamp infinite, so every gap test passes before the
     * first event.
     */
    public double silentUntil = Double.NEGATIVE_INFINITY;
    public double noJumpUntil = Double.NEGATIVE_INFINITY;
    public double lastPresence = Double.NEGATIVE_INFINITY;
    public double lastEncounter = Double.NEGATIVE_INFINITY;
    public double lastMinor = Double.NEGATIVE_INFINITY;
    public double lastSeen = Double.NEGATIVE_INFINITY;
    public double lastStrongEnd = Double.NEGATIVE_INFINITY;
    public String lastSeenWho = "-";

    /** Risco calculado no último tick. */
    public double risk;
    public final Inputs last = new Inputs();

    /** Últimos momentos (memória curta para explicar). Mais novo primeiro. */
    public final Deque<Record> recent = new ArrayDeque<>();
    /** Últimos negados. */
    public final Deque<String> recentDenied = new ArrayDeque<>();

    /** Família do último encontro concedido; ela cede a vez às outras na fila. */
    public String lastEncounterType = "";

    /** Encontros em espera por família: último pedido e primeiro pedido. */
    public final Map<String, Double> waitingEncounters = new HashMap<>();
    public final Map<String, Double> waitingSince = new HashMap<>();

    public void waiting(String type) {
        waitingEncounters.put(family(type), play);
        // The last request is overwritten every time, but putIfAbsent keeps the first one. This
        // keeps the queue age from resetting when the same family asks again.
        waitingSince.putIfAbsent(family(type), play);
    }

    /** Família do tipo: o trecho antes do primeiro '_'. */
    public static String family(String type) {
        if (type == null) return "?";
        // For example, "hunt_cave" gives "hunt", and a type with no '_' is its own family.
        final int i = type.indexOf('_');
        return i < 0 ? type : type.substring(0, i);
    }

    /** É a vez desta família? Outra família que pediu há no máximo cinco minutos
     * passa na frente se esta foi a última concedida, se esta não está na fila
     * ou se a outra espera há mais tempo. */
    public boolean myTurn(String type) {
        final String ff = family(type);
        final Double mine = waitingSince.get(ff);
        for (final var e : waitingEncounters.entrySet()) {
            final String other = e.getKey();
            if (other.equals(ff)) continue;
            // Families whose last request is more than five minutes old no longer compete. Their
            // entries stay in the maps until they are granted.
            if (play - e.getValue().doubleValue() > 5 * 60.0) continue;
            // This falls back to the last-request time when no first-request time is stored. Among
            // competitors, the one with the smaller value has waited longer.
            final double since = waitingSince.getOrDefault(other, e.getValue());
            // Any single live competitor is enough to deny. If the family was the last one
            // granted, or it is not in the queue at all, it yields even to a newer competitor.
            if (ff.equals(lastEncounterType) || mine == null || since < mine) return false;
        }
        return true;
    }

    /** Até quando cada tipo fica segurado depois de recusado pelo aprendizado. */
    public final Map<String, Double> holds = new HashMap<>();

    /** contadores da sessão. */
    public int minors, presences, encounters, deniedCount;

    public Tuning tuning() { return Tuning.of(last.profile); }

    // ---------------------------------------------------------------- tick

    /**
     * Avança o tempo de jogo e enche o acumulado conforme o risco atual.
     */
    public void step(Inputs in, double dt) {
        // The inputs are copied before the enabled check, so check() sees a disabled snapshot and
        // answers OFF. While disabled, play stops and every clock freezes.
        copy(in, last);
        if (!in.enabled) { risk = 0.0; return; }
        play += dt;
        risk = risk(in);
        riskSeconds += risk * dt;
        final Tuning t = tuning();
        // Example: NORMAL fill 0.10 at risk 1 adds 6 per minute, so 75 points take 750 s.
        budget = Math.min(CAP, budget + t.fill * risk * dt);
        // Cotas de pequenos: enchem mesmo com pouco risco (piso 0,25).
        double wander = Math.max(0.25, risk);
        // The divisor 0.7 makes the nominal hourly rate hold at risk 0.7. Example: NORMAL 4/h at
        // the 0.25 floor gives about 1.43 tokens per hour.
        halluTokens = Math.min(1.5, halluTokens + (t.halluPerHour / 3600.0) * dt * wander / 0.7);
        alarmTokens = Math.min(1.5, alarmTokens + (t.alarmsPerHour / 3600.0) * dt * wander / 0.7);
    }

    /** Carimba o instante de entrada do jogador para a carência rodar. */
    public void joined() { joinedAt = play; }

    // ---------------------------------------------------------------- decisões

    /** Cardápio por perfil e modo. Perfil nulo conta como nível 1. */
    public static boolean onMenu(DreadKind k, HorrorProfile p, GameMode m) {
        final boolean terror = m == GameMode.TERROR;
        // The menu level is HorrorProfile's declaration order, so reordering that enum changes
        // which kinds each profile allows. A null profile counts as level 1.
        final int lvl = p == null ? 1 : p.ordinal();
        return switch (k) {
            case AMBIENT, HALLUCINATION, SIGHTING, HUNT, JUMPSCARE, STORY -> true;
            case PRESENCE, FALSE_ALARM, NIGHTMARE, BASE_WRONG -> lvl >= 1 || terror;
            case HOME -> lvl >= 2;
        };
    }

    /** Está valendo o silêncio depois do susto forte? */
    public boolean silent() { return play < silentUntil; }

    /** Está valendo o bloqueio de jumpscare depois de um avistamento? */
    public boolean seenBlocks() { return play < noJumpUntil; }

    /**
     * Avalia o pedido sem consumir nem marcar carimbos.
     */
    public Decision check(DreadKind k, double cost) {
        if (!last.enabled) return Decision.OFF;
        // STORY skips grace, silence, gaps and budget here, and request() skips learning for it.
        // grant() still charges its cost.
        if (k == DreadKind.STORY) return Decision.GRANT;
        // joinedAt starts at 0, so the first 90 s of play are in grace even if joined() is never
        // called.
        if (play - joinedAt < GRACE_S) return Decision.GRACE;
        if (silent()) return Decision.SILENCE;
        if (!onMenu(k, last.profile, last.mode)) return Decision.MENU;
        final Tuning t = tuning();

        if (k == DreadKind.JUMPSCARE) {
            // SEEN is reported before NOT_VULNERABLE when both apply.
            if (seenBlocks()) return Decision.SEEN;
            // jumpscare só em momento de vulnerabilidade
            if (last.vulnerable == null) return Decision.NOT_VULNERABLE;
        }

        switch (k.tier) {
            case MINOR -> {
                // Hallucinations and false alarms share one minor stamp, so either one spaces out
                // both.
                if (play - lastMinor < MINOR_GAP_S) return Decision.GAP;
                // Cota de fichas.
                if (k == DreadKind.HALLUCINATION && halluTokens < 1.0) return Decision.QUOTA;
                if (k == DreadKind.FALSE_ALARM  && alarmTokens < 1.0) return Decision.QUOTA;
            }
            case PRESENCE -> {
                if (play - lastPresence < t.presenceGap) return Decision.GAP;
                // A presence must also wait 60% of presenceGap after an encounter, e.g. 180 s on
                // NORMAL.
                if (play - lastEncounter < t.presenceGap * 0.6) return Decision.GAP;
            }
            case ENCOUNTER -> {
                if (play - lastEncounter < t.encounterGap) return Decision.GAP;
            }
            default -> { }
        }
        // A cost of 0 always passes the budget test.
        if (budget < cost) return Decision.BUDGET;
        return Decision.GRANT;
    }

    /**
     * Pergunta se o momento de {@code k} pode ser usado agora. {@code type}
     * identifica o cenário específico (null usa o id do tipo). Custo inválido
     * usa o custo do tipo; {@code forced} pula as verificações.
     */
    public Decision request(DreadKind k, double cost, String type, boolean forced, Random rnd) {
        // NaN, infinite or negative costs fall back to the kind's own cost.
        final double c = Double.isFinite(cost) && cost >= 0.0 ? cost : k.cost;
        Decision d = forced ? Decision.GRANT : check(k, c);

        // Aprendizado: só para o que não é pequeno nem história. Tipo segurado
        // é recusado; senão passa com chance entre 0,30 e 1 conforme o peso.
        if (d == Decision.GRANT && !forced && k != DreadKind.STORY && k.tier != DreadKind.Tier.MINOR) {
            final String t = typeOf(k, type);
            final Double held = holds.get(t);
            if (held != null && play < held) {
                d = Decision.LEARNING;
            } else {
                final double w = learning.weight(t, play);
                // Example: weight 0 gives a 30% chance, 0.5 gives 65%, and 1 or more gives 100%.
                // nextDouble is below 1, so p = 1 never denies.
                final double p = Math.min(1.0, 0.3 + 0.7 * w);
                if (rnd.nextDouble() >= p) {
                    d = Decision.LEARNING;
                    // segura o tipo por um tempo depois da recusa
                    holds.put(t, play + LEARNING_HOLD_S);
                }
            }
        }
        // Encontro barrado por orçamento ou espaçamento entra na fila; concedido
        // fora da vez é recusado.
        final String tt = typeOf(k, type);
        // Only BUDGET and GAP queue an encounter. GRACE, SILENCE, MENU and the other reasons do
        // not put it in line.
        if (k.encounter() && (d == Decision.BUDGET || d == Decision.GAP)) waiting(tt);
        // The turn check runs after learning and reuses the LEARNING reason, but it records no
        // hold. The family therefore stays queued and can ask again at once.
        if (d == Decision.GRANT && !forced && k.encounter() && !myTurn(tt)) d = Decision.LEARNING;
        // Guarda o estado anterior para refundLast.
        if (d == Decision.GRANT) {
            // The snapshot is taken only on GRANT, forced ones included, and before grant()
            // changes anything. A denial leaves the previous undo intact.
            undoBudget = budget;
            undoEncounter = lastEncounter;
            undoSilent = silentUntil;
            undoNoJump = noJumpUntil;
            undoPresence = lastPresence;
            undoKind = k;
        }
        if (d != Decision.GRANT) { deniedCount++; return d; }

        // Encontro concedido sai da fila.
        if (k.encounter()) {
            lastEncounterType = family(tt);
            waitingEncounters.remove(family(tt));
            waitingSince.remove(family(tt));
        }
        grant(k, c, type, rnd);
        return Decision.GRANT;
    }

    /** Identidade usada por fila, cota e aprendizado: o tipo dado ou, se vazio, o id do kind. */
    static String typeOf(DreadKind k, String type) {
        return type == null || type.isBlank() ? k.id() : type;
    }

    /** Desconta e marca (assume GRANT). */
    private void grant(DreadKind k, double c, String type, Random rnd) {
        // A forced grant or a STORY grant can cost more than the budget, which then floors at 0.
        budget = Math.max(0.0, budget - c);
        switch (k.tier) {
            case MINOR -> {
                lastMinor = play; minors++;
                if (k == DreadKind.HALLUCINATION) halluTokens = Math.max(0.0, halluTokens - 1.0);
                if (k == DreadKind.FALSE_ALARM)  { alarmTokens = Math.max(0.0, alarmTokens - 1.0); preludeFalse++; }
            }
            case PRESENCE -> { lastPresence = play; presences++; }
            case ENCOUNTER -> {
                lastEncounter = play; encounters++;
                strong(rnd);
                // SIGHTING/HUNT contam como avistamento: barra jumpscare por 3-5 min.
                if (k == DreadKind.SIGHTING || k == DreadKind.HUNT) {
                    // Math.max keeps a longer block already in place from being shortened by this
                    // draw.
                    noJumpUntil = Math.max(noJumpUntil, play + seenBlock(rnd));
                }
            }
            default -> { }
        }
        final Record r = new Record(play, k, typeOf(k, type));
        // The deque stays bounded at the 12 newest records.
        recent.addFirst(r);
        while (recent.size() > 12) recent.removeLast();
    }

    /** Abre o silêncio depois de um encontro forte. */
    public void strong(Random rnd) {
        final Tuning t = tuning();
        final double s = t.silenceMin + (t.silenceMax - t.silenceMin) * rnd.nextDouble();
        // Math.max stops a shorter draw from cutting an ongoing silence. On NORMAL the draw falls
        // in 240..360 s.
        silentUntil = Math.max(silentUntil, play + s);
        lastStrongEnd = play;
    }

    /**
     * This is uniform in [180, 300) seconds.
     */
    static double seenBlock(Random rnd) {
        return SEEN_BLOCK_MIN_S + (SEEN_BLOCK_MAX_S - SEEN_BLOCK_MIN_S) * rnd.nextDouble();
    }

    /**
     * O monstro foi visto: bloqueia jumpscare por 3-5 min.
     */
    public void onSeen(String who, Random rnd) {
        lastSeen = play;
        lastSeenWho = who == null ? "?" : who;
        noJumpUntil = Math.max(noJumpUntil, play + seenBlock(rnd));
    }

    // ---------------------------------------------------------------- prelúdio

    /**
     * Decide se o prelúdio é o aviso real: no máximo {@link #REAL_PRELUDE_SHARE}
     * deles, e mesmo assim só metade das vezes.
     */
    public boolean prelude(Random rnd) {
        final int total = preludeReal + preludeFalse;
        // Um real a mais passaria da proporção: falso.
        if ((preludeReal + 1.0) / (total + 1.0) > REAL_PRELUDE_SHARE) return false;
        if (rnd.nextDouble() >= 0.5) return false;
        preludeReal++;
        return true;
    }

    // ---------------------------------------------------------------- aprendizado

    /**
     * Registra a reação no aprendizado e anota no registro recente mais novo do
     * mesmo cenário que ainda não tem reação.
     */
    public void reaction(String type, double score, String why) {
        learning.learn(type, score, play);
        // recent is ordered newest first, so the first match is the newest. type must equal the
        // stored typeOf value, so a blank type is never matched.
        for (final Record r : recent) {
            if (r.type.equals(type) && Double.isNaN(r.reaction)) {
                r.reaction = score;
                r.reactionWhy = why == null ? "" : why;
                break;
            }
        }
    }

    // ---------------------------------------------------------------- textos

    /** Segundos como M:SS; não finito vira "-". */
    public static String clock(double s) {
        if (!Double.isFinite(s)) return "-";
        // Values are rounded and negatives clamped to 0. For example, 125.4 gives "2:05".
        final int v = (int) Math.max(0L, Math.round(s));
        return String.format(Locale.ROOT, "%d:%02d", v / 60, v % 60);
    }

    /** Resumo legível do estado. */
    public List<String> describe() {
        final List<String> out = new ArrayList<>();
        final Tuning t = tuning();
        out.add(String.format(Locale.ROOT,
                "Medo: orçamento %.0f/%.0f (encontro 70-80), risco agora %.2f, tempo em risco %s de %s jogados",
                budget, CAP, risk, clock(riskSeconds), clock(play)));
        // The minutes-per-encounter figure is (75 / fill) / 60 × 1.2. With NORMAL that is 750 s →
        // 12.5 min × 1.2 = 15 min.
        out.add(String.format(Locale.ROOT,
                "Perfil %s/%s: enche %.3f/s em risco total (~1 encontro a cada %.0f min em risco); silêncio %.0f-%.0f s; alucinações %.0f/h (fichas %.1f), alarmes falsos %.0f/h (fichas %.1f)",
                last.profile.name().toLowerCase(Locale.ROOT), last.mode.id(),
                t.fill, (75.0 / t.fill) / 60.0 * 1.2, t.silenceMin, t.silenceMax,
                t.halluPerHour, halluTokens, t.alarmsPerHour, alarmTokens));
        out.add(String.format(Locale.ROOT,
                "Agora: %s; jumpscare %s; vulnerável: %s; prelúdios reais %d / falsos %d",
                silent() ? "SILÊNCIO por mais " + clock(silentUntil - play) : "pode",
                seenBlocks() ? "proibido por mais " + clock(noJumpUntil - play)
                        + " (viu " + lastSeenWho + ")" : "liberado",
                last.vulnerable == null ? "não" : last.vulnerable,
                preludeReal, preludeFalse));
        out.add(String.format(Locale.ROOT,
                "Sessão: %d encontro(s), %d presença(s), %d pequeno(s), %d negado(s)",
                encounters, presences, minors, deniedCount));
        return out;
    }

    /** Linhas do registro recente (mais novo primeiro), para "explicar". */
    public List<String> describeRecent(int max) {
        final List<String> out = new ArrayList<>();
        for (final Record r : recent) {
            // A max of 0 or less returns an empty list.
            if (out.size() >= max) break;
            out.add(String.format(Locale.ROOT, "%s %s %s -> reação %s",
                    clock(r.at), r.kind.id(), r.type,
                    Double.isNaN(r.reaction) ? "?"
                            : String.format(Locale.ROOT, "%.2f %s", r.reaction, r.reactionWhy)));
        }
        return out;
    }

    // ---------------------------------------------------------------- bookkeeping

    private static void copy(Inputs src, Inputs dst) {
        dst.enabled = src.enabled;
        // Nulls are normalized here so tuning() and describe() can call methods on profile and
        // mode.
        dst.profile = src.profile == null ? HorrorProfile.NORMAL : src.profile;
        dst.mode = src.mode == null ? GameMode.HISTORIA : src.mode;
        dst.night = src.night;
        dst.cave = src.cave;
        dst.skyVisible = src.skyVisible;
        dst.inBase = src.inBase;
        dst.alone = src.alone;
        dst.farFromBase = src.farFromBase;
        dst.light = src.light;
        dst.sanity = src.sanity;
        dst.vulnerable = src.vulnerable;
    }

    /** Reconstrói o estado persistido, limitando os valores às faixas válidas. */
    static FearBudget of(double play, double budget, double risk, double hallu, double alarms, int real, int fake,
            ScareLearning learning) {
        final FearBudget b = new FearBudget();
        // Gap stamps, silence, holds and the queue are not persisted, so a restored instance
        // starts with every clock at "never" and joinedAt 0.
        b.play = Math.max(0.0, play);
        b.budget = Math.max(0.0, Math.min(CAP, budget));
        b.riskSeconds = Math.max(0.0, risk);
        b.halluTokens = Math.max(0.0, Math.min(1.5, hallu));
        b.alarmTokens = Math.max(0.0, Math.min(1.5, alarms));
        b.preludeReal = Math.max(0, real);
        b.preludeFalse = Math.max(0, fake);
        b.learning = learning == null ? new ScareLearning() : learning;
        return b;
    }

    /**
     * These keys are the save format, so renaming one drops the stored value to its default. The
     * "risk" key stores riskSeconds. The defaults match the field initializers.
     */
    public static final Codec<FearBudget> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.optionalFieldOf("play", 0.0).forGetter(b -> b.play),
            Codec.DOUBLE.optionalFieldOf("budget", 30.0).forGetter(b -> b.budget),
            Codec.DOUBLE.optionalFieldOf("risk", 0.0).forGetter(b -> b.riskSeconds),
            Codec.DOUBLE.optionalFieldOf("hallu", 1.0).forGetter(b -> b.halluTokens),
            Codec.DOUBLE.optionalFieldOf("alarms", 0.5).forGetter(b -> b.alarmTokens),
            Codec.INT.optionalFieldOf("preludeReal", 0).forGetter(b -> b.preludeReal),
            Codec.INT.optionalFieldOf("preludeFalse", 0).forGetter(b -> b.preludeFalse),
            ScareLearning.CODEC.optionalFieldOf("learning")
                    .xmap(o -> o.orElseGet(ScareLearning::new), Optional::of).forGetter(b -> b.learning))
            .apply(i, FearBudget::of));

    // ----------------------------------------------------------- desfazer o último GRANT

    private double undoBudget = Double.NaN;
    private double undoEncounter, undoSilent, undoNoJump, undoPresence;
    private DreadKind undoKind;

    /** O kind cujo gasto ainda pode ser devolvido (null = nada). */
    public DreadKind refundable() { return Double.isNaN(undoBudget) ? null : undoKind; }

    /**
     * Revoga o GRANT mais recente: volta orçamento, cadências, silêncio e
     * bloqueio de jumpscare, e tira o registro mais novo.
     */
    public boolean refundLast() {
        // This is a one-level undo, so a second call returns false. noJumpUntil is restored only
        // when no sighting happened in the last three minutes, and lastSeen >= 0 excludes the
        // "never" value. Only the encounter counter is rolled back. Minor stamps, tokens and the
        // minor and presence counts keep their granted values.
        if (Double.isNaN(undoBudget) || undoKind == null) return false;
        budget = undoBudget;
        lastEncounter = undoEncounter;
        silentUntil = undoSilent;
        // um avistamento recente mantém o bloqueio atual
        noJumpUntil = Math.max(undoNoJump,
                lastSeen >= 0 && play - lastSeen < SEEN_BLOCK_MIN_S ? noJumpUntil : undoNoJump);
        lastPresence = undoPresence;
        if (undoKind.encounter()) encounters = Math.max(0, encounters - 1);
        // This assumes the newest record is the one the last GRANT added.
        if (!recent.isEmpty()) recent.removeFirst();
        undoBudget = Double.NaN;
        undoKind = null;
        return true;
    }

    /** Registro de um momento (para explicar e para o aprendizado). */
    public static final class Record {
        public final double at;
        public final DreadKind kind;
        public final String type;
        public double reaction = Double.NaN;
        public String reactionWhy = "";
        Record(double at, DreadKind kind, String type) {
            this.at = at; this.kind = kind; this.type = type;
        }
    }

    /** Resultado de um pedido, com o motivo em português. */
    public enum Decision {
        GRANT("sim"), OFF("desligado"), GRACE("carência do começo"),
        SILENCE("silêncio depois do susto forte"),
        MENU("fora do cardápio deste modo"),
        SEEN("monstro visto há pouco: nada de jumpscare"),
        NOT_VULNERABLE("jumpscare só em momento de vulnerabilidade"),
        GAP("cedo demais desde o último"),
        BUDGET("orçamento de medo baixo"),
        QUOTA("cota de pequenos sustos desta hora"),
        LEARNING("o aprendizado preferiu outro");
        public final String pt;
        Decision(String pt) { this.pt = pt; }
    }
}
