package com.obnonex.core;

import com.obnonex.core.lore.StoryGate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Núcleo puro do minigame "Sobreviver noites".
 *
 * <p>
 * Isento de plataforma: eventos procedurais sorteados por pressão, visitas
 * em horários fixos da noite e o estado persistente da run.
 */
public final class SurviveNights {
    private SurviveNights() {
    }

    /** Ativo fora do modo história. */
    public static boolean active(GameMode mode) {
        return !StoryGate.story(mode);
    }

    // -- JANELA --
    public static final int RAMP_NIGHTS = 12;

    // -- FLAGS DE FASE --
    /** Sem fim marcado. */
    public static final boolean ENDLESS = true;
    public static final boolean ENABLED = false;

    // -- JANELA NOTURNA (13000..23000) --
    public static final long DUSK = 13000L;
    public static final long DAWN = 23000L;

    // -- META POR PERFIL --
    /** Meta em noites a sobreviver por perfil (10 sem perfil). */
    public static int goal(HorrorProfile p) {
        if (p == null) return 10;
        return switch (p) {
            case LEVE -> 7;
            case NORMAL -> 10;
            case PESADELO -> 15;
            case ALEM -> 20;
        };
    }

    /** Checagem da janela noturna sobre o tempo do mundo. */
    public static boolean isNight(long timeOfDay) {
        // floorMod keeps negative times in 0..23999. Example: 37000 maps to 13000, which is night.
        // DAWN itself is not night.
        long t = Math.floorMod(timeOfDay, 24000L);
        return t >= DUSK && t < DAWN;
    }

    /** Dia absoluto (contador de dias do servidor) para comparação de noite. */
    public static long nightId(long timeOfDay) {
        // floorDiv gives the day count. Example: 37000 is day 1, so the night spanning
        // 13000..23000 of a day shares that day's id.
        return Math.floorDiv(timeOfDay, 24000L);
    }

    // -- CRESCIMENTO --

    /**
     * Pressão 0.0..1.0; a rampa é linear na meta. Meta ≤ 1 satura (não
     * divide por zero).
     */
    public static double pressure(int night, int goal) {
        if (goal <= 1) return 1.0;
        // Night 1 gives 0 and the goal night gives 1. Example: goal 10, night 4 gives 3/9 ≈ 0.33.
        return Math.max(0, Math.min(1, (night - 1) / (double) (goal - 1)));
    }

    /**
     * Intervalo do procedural em segundos: de 240 s a 70 s conforme a
     * pressão. Abaixo de 0.1 devolve infinito: nenhum extra dispara.
     */
    public static double extraGapS(double pressure) {
        if (pressure < 0.1) return Double.POSITIVE_INFINITY;
        // Example: pressure 0.5 gives 155 s. Night 1 always has pressure 0, so it gets no extras.
        return 240.0 - 170.0 * Math.min(1, pressure);
    }

    // -- EVENTOS PROCEDURAIS --
    public enum Extra {
        FLICKER,
        SANITY,
        TOM,
        GUILBERTE,
        BLACKOUT
    }

    /**
     * Sorteio por pesos, crescendo com a noite. Faixas da pressão:
     * < 0.35 só FLICKER+SANITY; < 0.7 entram TOM+BLACKOUT; acima sai
     * FLICKER e entra GUILBERTE. Determinístico por roll.
     */
    public static Extra pickExtra(double pressure, double roll) {
        // Clamped into 0..0.9999. With a uniform roll the shares are 60/40, then 35/25/25/15, then
        // 20/20/30/30.
        double r = Math.max(0, Math.min(0.9999, roll));
        if (pressure < 0.35) {
            return r < 0.60 ? Extra.FLICKER : Extra.SANITY;
        }
        if (pressure < 0.70) {
            return r < 0.35 ? Extra.FLICKER
                    : r < 0.60 ? Extra.SANITY
                    : r < 0.85 ? Extra.TOM : Extra.BLACKOUT;
        }
        return r < 0.20 ? Extra.BLACKOUT
                : r < 0.40 ? Extra.SANITY
                : r < 0.70 ? Extra.TOM : Extra.GUILBERTE;
    }

    // -- VISITAS-ÂNCORA --
    public enum Visitor { TOM, GUILBERTE, KEV, DEAN, KAILAN }

    /** Segundos de noite em que cada visitante chama (índice = ordem). */
    public static final double[] FINAL_AT = {25, 85, 150, 215, 280};
    /** Faixa de repetição das visitas, em segundos. */
    public static final double FINAL_REPEAT_MIN_S = 45;
    public static final double FINAL_REPEAT_MAX_S = 80;

    /**
     * Visitante devido na idade atual da noite, ou null. Um por vez, na
     * ordem de {@link #FINAL_AT}, contando os que já vieram.
     */
    public static Visitor finalDue(double secondsIntoNight, int alreadyCame) {
        // Out-of-range counts return null, including after all five have come.
        if (alreadyCame < 0 || alreadyCame >= FINAL_AT.length) return null;
        // Visitor order and FINAL_AT must match index for index.
        return secondsIntoNight >= FINAL_AT[alreadyCame]
                ? Visitor.values()[alreadyCame]
                : null;
    }

    // -- STATS --
    public static final class Stats {
        public int nights;
        public int scares;
        public int jumpscares;
        public int caught;
        public int deaths;

        /**
         * This order is the saved format. of() reads the same order, and missing trailing entries
         * stay 0.
         */
        int[] toArray() {
            return new int[] {nights, scares, jumpscares, caught, deaths};
        }

        static Stats of(int[] a) {
            Stats s = new Stats();
            if (a == null) return s;
            if (a.length > 0) s.nights = a[0];
            if (a.length > 1) s.scares = a[1];
            if (a.length > 2) s.jumpscares = a[2];
            if (a.length > 3) s.caught = a[3];
            if (a.length > 4) s.deaths = a[4];
            return s;
        }
    }

    /**
     * Resumo do amanhecer: a contagem global cresce só se ao menos um
     * jogador sobreviveu à noite.
     */
    public record Dawn(int night, boolean counted, Set<UUID> survivors,
                       Set<UUID> died, boolean finished, boolean wasFinal) {
    }

    // -- ESTADO MUTÁVEL do run --
    /** Estado vivo da run de sobrevivência de um servidor. */
    public static final class State {
        /**
         * Counts only nights that had at least one survivor.
         */
        public int survived;
        public boolean completed;
        /** Meta fixada; 0 usa a meta do perfil. */
        public int goalOverride;

        // NOITE CORRENTE
        /** Id de dia (tempo/24000) da noite em andamento, ou -1 fora dela. */
        public long nightId = -1;
        /** Segundos decorridos da noite corrente. */
        public double nightSeconds;
        /** Quantas visitas devidas já chamaram. */
        public int finalCame;
        /** Próxima repetição de visita (segundos). */
        public double finalNextRepeat;
        /** Jogadores vistos durante a noite. */
        public final Set<UUID> present = new HashSet<>();
        /** Mortos na noite: não contam como sobreviventes ao amanhecer. */
        public final Set<UUID> died = new HashSet<>();

        // ESTATÍSTICA
        public final Map<UUID, Stats> stats = new LinkedHashMap<>();
        /** Último pesadelo por jogador. */
        public final Map<UUID, Long> lastNightmare = new HashMap<>();
        /** Mortes gerais na run. */
        public int deathsTotal;

        public int goal(HorrorProfile p) {
            return goalOverride > 0 ? goalOverride : SurviveNights.goal(p);
        }

        public int nightNumber() {
            return survived + 1;
        }

        public boolean nightActive() {
            return nightId >= 0;
        }

        public boolean finalNight(HorrorProfile p) {
            // Once completed, no night is final again.
            return !completed && nightNumber() >= goal(p);
        }

        public Stats stats(UUID id) {
            return stats.computeIfAbsent(id, k -> new Stats());
        }

        /** A noite abre com os jogadores online. */
        public void dusk(long id, Set<UUID> online) {
            nightId = id;
            nightSeconds = 0;
            finalCame = 0;
            finalNextRepeat = 0;
            present.clear();
            died.clear();
            // Everyone online at dusk counts as present.
            present.addAll(online);
        }

        /** Marca o jogador como presente na noite em andamento. */
        public void seen(UUID id) {
            if (nightActive()) present.add(id);
        }

        /** Morte do jogador na run (registro persistente). */
        public void death(UUID id) {
            stats(id).deaths++;
            deathsTotal++;
            if (nightActive()) {
                died.add(id);
                // The death is recorded in died, which excludes the player from survivors at dawn.
                // Deaths outside a night only touch totals and stats.
                present.add(id);
            }
        }

        /**
         * Fecha a noite. Sobrevivente = presente, online, vivo e sem morte
         * na noite. Devolve o resumo do amanhecer; só com sobrevivente o
         * progresso global cresce.
         */
        public Dawn dawn(Set<UUID> onlineAlive, HorrorProfile p) {
            int number = nightNumber();
            boolean wasFinal = finalNight(p);
            Set<UUID> surv = new HashSet<>();
            for (UUID u : present) {
                // A survivor must also be online and alive at dawn.
                if (onlineAlive.contains(u) && !died.contains(u)) {
                    surv.add(u);
                }
            }
            boolean counted = !surv.isEmpty();
            // A final night with no survivors is not counted, so the same night number repeats.
            boolean finished = counted && wasFinal;
            if (counted) {
                survived++;
                // completed is never reset here; only reset() clears it.
                completed |= finished;
                for (UUID u : surv) {
                    stats(u).nights++;
                }
            }
            // died is copied because it is cleared below.
            Dawn d = new Dawn(number, counted, surv, new HashSet<>(died),
                    finished, wasFinal);
            // finalCame is not reset here; the next dusk resets it.
            nightId = -1;
            nightSeconds = 0;
            present.clear();
            died.clear();
            return d;
        }

        /** Reset total da run. */
        public void reset() {
            // goalOverride and finalNextRepeat are kept.
            survived = 0;
            completed = false;
            nightId = -1;
            nightSeconds = 0;
            finalCame = 0;
            present.clear();
            died.clear();
            stats.clear();
            lastNightmare.clear();
            deathsTotal = 0;
        }

        public String describe(HorrorProfile p) {
            return String.format(Locale.ROOT,
                    "noites sobrevividas %d/%d%s, "
                            + "noite %s%s, mortes %d",
                    survived, goal(p), completed ? " (meta cumprida)" : "",
                    nightActive() ? nightNumber() + " em andamento ("
                            + (int) nightSeconds + " s)" : "-",
                    finalNight(p) ? " [FINAL]" : "", deathsTotal);
        }

        // -- SERIALIZADOR --
        public Map<String, Object> save() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("survived", survived);
            // Stored as 1 or 0; load treats any non-zero as true.
            m.put("completed", completed ? 1 : 0);
            m.put("goalOverride", goalOverride);
            // nightSeconds, finalCame and finalNextRepeat are not written, so a loaded mid-night
            // run restarts them at 0.
            m.put("nightId", nightId);
            m.put("deaths", deathsTotal);
            Map<String, int[]> st = new LinkedHashMap<>();
            for (var e : stats.entrySet()) st.put(e.getKey().toString(),
                    e.getValue().toArray());
            m.put("stats", st);
            Map<String, Long> ln = new LinkedHashMap<>();
            for (var e : lastNightmare.entrySet()) ln.put(e.getKey().toString(),
                    e.getValue());
            m.put("lastNightmare", ln);
            Set<String> pr = new HashSet<>();
            Set<String> di = new HashSet<>();
            for (UUID u : present) pr.add(u.toString());
            for (UUID u : died) di.add(u.toString());
            m.put("present", pr);
            m.put("died", di);
            return m;
        }

        public static State load(Map<String, Object> m) {
            State s = new State();
            if (m == null) return s;
            s.survived = num(m.get("survived"));
            s.completed = num(m.get("completed")) != 0;
            s.goalOverride = num(m.get("goalOverride"));
            Object n = m.get("nightId");
            // Missing or non-numeric means no night in progress (-1), not day 0.
            s.nightId = n instanceof Number x ? x.longValue() : -1;
            s.deathsTotal = num(m.get("deaths"));
            if (m.get("stats") instanceof Map<?, ?> st) {
                for (var e : st.entrySet()) {
                    UUID u = uuid(e.getKey());
                    // Only int[] values are read; other value types are skipped.
                    if (u != null && e.getValue() instanceof int[] a) {
                        s.stats.put(u, Stats.of(a));
                    }
                }
            }
            if (m.get("lastNightmare") instanceof Map<?, ?> ln) {
                for (var e : ln.entrySet()) {
                    UUID u = uuid(e.getKey());
                    if (u != null && e.getValue() instanceof Number x) {
                        s.lastNightmare.put(u, x.longValue());
                    }
                }
            }
            if (m.get("present") instanceof Set<?> pr) {
                for (Object o : pr) {
                    UUID u = uuid(o);
                    if (u != null) s.present.add(u);
                }
            }
            if (m.get("died") instanceof Set<?> di) {
                for (Object o : di) {
                    UUID u = uuid(o);
                    if (u != null) s.died.add(u);
                }
            }
            return s;
        }

        private static int num(Object o) {
            return o instanceof Number x ? x.intValue() : 0;
        }

        private static UUID uuid(Object o) {
            try {
                // Null or malformed ids become null, and their entries are skipped.
                return o == null ? null : UUID.fromString(o.toString());
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }
}
