package com.obnonex.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Diretor de GRUPO (pura): a lógica de proximidade, isolamento,
 * perseguição, proteção social e separação dos jogadores.
 * <p>
 * <b>Regras principais:</b>
 * <ul>
 *   <li>Amigo a ≤32 blocos → sem sustos de mundo.</li>
 *   <li>Amigo perseguido (ou há pouco) a ≤32 blocos → o par é poupado.</li>
 *   <li>Som com falso foco: direção simulada para o lado oposto ao amigo.</li>
 *   <li>Separação do grupo escolhida por sorteio.</li>
 * </ul>
 */
public final class GroupDirector {

    /** Vida em comum: a esta distância (blocos) o grupo se protege. */
    public static final double TOGETHER = 16.0;
    /** Perseguição: amigo perseguido (ou há pouco) a ≤32 blocos poupa o par. */
    public static final double HUNT_APART = 32.0;
    /** Sustos de mundo: amigo a ≤32 blocos impede sustos de mundo. */
    public static final double WORLD_SCARE_APART = 32.0;
    /** A partir daqui, o jogador está LONGE do grupo (sanidade cai mais rápido). */
    public static final double FAR = 48.0;
    /** Amigo perto: a ≤12 blocos. */
    public static final double FRIEND_NEAR = 12.0;
    /** Raio do grito de pânico. */
    public static final double SCREAM_RANGE = 40.0;
    /** Isolamento = 1 a partir desta distância ao amigo mais próximo. */
    public static final double ISOLATION_FULL = 64.0;
    /** Memória curta: depois disto o alvo já foi "trocado". */
    public static final double HUNT_RECENT_S = 60.0;
    /** Teto da chance de poupar o par. */
    public static final double YIELD_MAX = 0.75;

    private GroupDirector() {
    }

    /** Um membro do grupo, congelado no tempo da decisão. */
    public record Member(
            String id, String dim, double x, double y, double z,
            double sanity, int light, boolean eligible,
            boolean hunted, double huntAgeS) {
        /** Construtor curto: elegível, sem perseguição recente. */
        public Member(String id, String dim, double x, double y, double z,
                      double sanity, int light) {
            // Infinite hunt age keeps this member from ever counting as hunted recently in
            // huntGate.
            this(id, dim, x, y, z, sanity, light, true, false, Double.POSITIVE_INFINITY);
        }
        /**
         * A null id becomes an empty id, so two such members match and skip each other as self.
         */
        public Member {
            if (id == null) id = "";
            if (dim == null) dim = "";
        }

        /** Distância 3D; +∞ entre dimensões diferentes (não há "perto"). */
        public double distanceTo(Member o) {
            // Every "≤ radius" check fails across dimensions and every "> radius" check passes, so
            // world scares stay allowed there.
            if (!this.dim.equals(o.dim)) return Double.POSITIVE_INFINITY;
            double dx = x - o.x, dy = y - o.y, dz = z - o.z;
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        Member hunted(boolean h, double age) {
            return new Member(id, dim, x, y, z, sanity, light, eligible, h, age);
        }
    }

    // ──────────────────────────────── consultas ────────────────────────────────

    /** Quantos AMIGOS o membro tem naquele grupo (ele não conta). */
    public static int others(Member me, List<Member> all) {
        int n = 0;
        // Identity is by id, so every entry sharing the caller's id is left out, not just the
        // caller itself.
        for (Member o : all) if (!o.id.equals(me.id)) n++;
        return n;
    }

    /** Menor distância a um amigo (+∞ se não houver amigo na mesma dimensão). */
    public static double nearestFriend(Member me, List<Member> all) {
        double best = Double.POSITIVE_INFINITY;
        for (Member o : all) {
            if (o.id.equals(me.id)) continue;
            best = Math.min(best, me.distanceTo(o));
        }
        return best;
    }

    /** O amigo mais próximo (ou null se sozinho). */
    public static Member nearest(Member me, List<Member> all) {
        Member best = null;
        double bd = Double.POSITIVE_INFINITY;
        for (Member o : all) {
            if (o.id.equals(me.id)) continue;
            double d = me.distanceTo(o);
            // Friends at +∞ never pass the strict <, so this is null also when every friend is in
            // another dimension.
            if (d < bd) { bd = d; best = o; }
        }
        return best;
    }

    /** Isolamento 0..1 do membro: 0 com o amigo a ≤4 blocos, 1 a 64+ blocos
     *  (ou com os amigos em outra dimensão). Sem nenhum amigo = 0. */
    public static double isolation(Member me, List<Member> all) {
        // This comes first because a lone member also gets +∞ below and would otherwise read as
        // fully isolated.
        if (others(me, all) == 0) return 0.0;
        double d = nearestFriend(me, all);
        if (Double.isInfinite(d)) return 1.0; // amigos em outra dimensão
        // Linear from 4 to 64 blocks, e.g. 34 blocks gives (34 − 4) / 60 = 0.5.
        return Math.max(0, Math.min(1, (d - 4.0) / (ISOLATION_FULL - 4.0)));
    }

    /** Vida em comum: há algum amigo a ≤16 blocos. */
    public static boolean together(Member me, List<Member> all) {
        return nearestFriend(me, all) <= TOGETHER;
    }

    /** Cluster: o membro mais tudo que está a ≤16 dele. */
    public static List<Member> cluster(Member me, List<Member> all) {
        List<Member> out = new ArrayList<>();
        out.add(me);
        for (Member o : all) {
            if (!o.id.equals(me.id) && me.distanceTo(o) <= TOGETHER) out.add(o);
        }
        return out;
    }

    // ──────────────────────────────── alvo ────────────────────────────────

    /**
     * Peso do alvo em um grupo:
     * 0.25 base + 1.0 isolamento + 0.8 baixa sanidade + 0.5 escuro.
     * Não-elegível = peso 0 (nunca alvo).
     */
    public static double weight(Member me, List<Member> all) {
        if (!me.eligible) return 0.0;
        double w = 0.25;
        w += 1.0 * isolation(me, all);
        // Sanity is clamped to 0..100, so sanity 0 adds the full 0.8. The top weight is 0.25 + 1 +
        // 0.8 + 0.5 = 2.55.
        w += 0.8 * (1.0 - Math.max(0, Math.min(100, me.sanity)) / 100.0);
        if (me.light <= 7) w += 0.5;
        else if (me.light <= 11) w += 0.2;
        return w;
    }

    /** O membro de MAIOR peso do grupo (empate → primeiro na ordem). */
    public static Member target(List<Member> group, List<Member> all) {
        Member best = null;
        // Starting at 0 means zero-weight (ineligible) members are never chosen, and an
        // all-ineligible group gives null. The strict > keeps the first member on ties.
        double bw = 0.0;
        for (Member m : group) {
            double w = weight(m, all);
            if (w > bw) { bw = w; best = m; }
        }
        return best;
    }

    /** Bônus de intensidade de susto 1.00..1.50: alvos com peso maior
     *  recebem sustos mais intensos. */
    public static double scareBoost(Member me, List<Member> all) {
        if (others(me, all) == 0 || !me.eligible) return 1.0;
        double lo = Double.POSITIVE_INFINITY, hi = 0.0;
        for (Member m : all) {
            if (!m.eligible) continue;
            double w = weight(m, all);
            lo = Math.min(lo, w);
            hi = Math.max(hi, w);
        }
        // Covers a single eligible member or all weights equal, and no eligible member at all (lo
        // stays +∞).
        if (!(hi > lo)) return 1.0;
        // t is the raw gap above the lowest weight, not scaled by the spread. Lowest 0.75 and own
        // 1.25 give 1.25; any gap of 1 or more gives the full 1.50.
        double t = Math.min(1, Math.max(0, weight(me, all) - lo));
        return 1.0 + 0.5 * t;
    }

    /**
     * Escolha ponderada do alvo (determinismo: o {@code roll} 0..1 vem do caller).
     * Soma dos pesos; o r = roll × soma cai na faixa cumulativa do membro
     * sorteado. Sem nenhum elegível → null. Com um elegível → é ele sempre.
     */
    public static Member pick(List<Member> group, List<Member> all, double roll) {
        double sum = 0.0;
        for (Member m : group) sum += weight(m, all);
        if (!(sum > 0)) return null;
        // Roll is held below 1 so r stays under the sum, e.g. weights 1 and 3 with roll 0.5 give r
        // = 2, which goes to 1 and then to −2, so the second member wins. A NaN roll never goes
        // negative and falls through to the loop below.
        double r = Math.max(0, Math.min(0.999999, roll)) * sum;
        for (Member m : group) {
            r -= weight(m, all);
            if (r < 0 && weight(m, all) > 0) return m;
        }
        // proteção numérica: último membro com peso > 0
        for (int i = group.size() - 1; i >= 0; i--) {
            if (weight(group.get(i), all) > 0) return group.get(i);
        }
        return null;
    }

    // ──────────────────────────────── perseguição ────────────────────────────────

    /** Resultado do portão de perseguição. */
    public enum Hunt {
        /** Seguir com o alvo já escolhido. */
        OK,
        /** Poupar o par: amigo na mesma dimensão a ≤32 e perseguido agora
         *  ou há pouco. */
        PAIR,
        /** Ceder: um vizinho elegível a ≤16 pesa mais. */
        YIELD
    }

    /**
     * Portão de perseguição:
     * y = 1 − pesoAlvo/máx(pesos vizinhos ≤16); chance de ceder = min(0,75, y).
     * Sozinho nunca nega. O teto 0,75 garante que o alvo ainda possa ser
     * perseguido.
     */
    public static Hunt huntGate(Member me, List<Member> all, double roll) {
        if (others(me, all) == 0) return Hunt.OK; // solo não tem vizinho
        Member neighbor = null;
        double bw = weight(me, all);
        for (Member o : all) {
            if (o.id.equals(me.id)) continue;
            double d = me.distanceTo(o);
            // amigo perto já perseguido (ou há pouco): poupa o par
            if (d <= HUNT_APART && (o.hunted || o.huntAgeS < HUNT_RECENT_S)) {
                return Hunt.PAIR;
            }
            // YIELD: vizinho ELEGÍVEL de peso maior na rodada
            if (d <= TOGETHER && o.eligible && !o.hunted) {
                double w = weight(o, all);
                if (w > bw) { bw = w; neighbor = o; }
            }
        }
        if (neighbor == null) return Hunt.OK;
        // Example: own weight 1.0 and neighbour 2.0 give 1 − 0.5 = 0.5. A zero own weight gives 1,
        // which the 0.75 cap cuts down.
        double chance = Math.min(YIELD_MAX, 1.0 - weight(me, all) / bw);
        return roll < chance ? Hunt.YIELD : Hunt.OK;
    }

    // ──────────────────────────────── sustos de mundo e mente ────────────────────────────────

    /** Sustos de mundo para o membro: bloqueados com amigo a ≤32 blocos. */
    public static boolean worldScareAllowed(Member me, List<Member> all) {
        // A lone member, or one whose friends are all in other dimensions, gets +∞ here and so is
        // allowed world scares.
        return nearestFriend(me, all) > WORLD_SCARE_APART;
    }

    /** Amigo mais perto a >48 blocos. Sem nenhum amigo não conta. */
    public static boolean farFromGroup(Member me, List<Member> all) {
        // The friend count is needed because a lone member's nearest distance is +∞ and would pass
        // the > 48 check.
        return others(me, all) > 0 && nearestFriend(me, all) > FAR;
    }

    /** Um amigo a ≤12 blocos. */
    public static boolean friendNear(Member me, List<Member> all) {
        return nearestFriend(me, all) <= FRIEND_NEAR;
    }

    /** Multiplicador EXTRA da sanidade para jogador LONGE do grupo:
     *  leve 1,20 / normal 1,35 / pesadelo 1,50 / além 1,60. */
    public static double sanityFarMult(HorrorProfile p, boolean far) {
        if (!far) return 1.0;
        // No default branch, so a new HorrorProfile constant must be handled here before it
        // compiles.
        return switch (p == null ? HorrorProfile.NORMAL : p) {
            case LEVE -> 1.20;
            case NORMAL -> 1.35;
            case PESADELO -> 1.50;
            case ALEM -> 1.60;
        };
    }

    // ──────────────────────────────── proximidade e separação ────────────────────────────────

    /** Volume do grito de pânico no grupo: mínimo 1,0, crescendo com a
     *  distância; 0 fora do raio. */
    public static float screamVolume(double dist) {
        // The negated test also rejects NaN.
        if (!(dist >= 0) || dist > SCREAM_RANGE) return 0f;
        // Volume stays at 1.0 until 12 blocks, then grows: 28 blocks gives 2.0 and the 40-block
        // edge gives 2.75.
        return (float) Math.max(1.0, (dist + 4.0) / 16.0);
    }

    /** Tensão do grito: 0,90 ao lado, 0,35 na borda do raio. */
    public static float screamTension(double dist) {
        if (!(dist >= 0) || dist > SCREAM_RANGE) return 0f;
        // Linear fall-off, e.g. 20 blocks gives 0.90 − 0.275 = 0.625.
        return (float) (0.90 - 0.55 * dist / SCREAM_RANGE);
    }

    /**
     * Falso foco de proximidade: o ângulo planar de onde o som deve FINGIR
     * vir (radianos: 0 = leste/+X, +π/2 = sul/+Z).
     * <p>
     * {@code friend} é o amigo alvo (ou null = destino falso no vazio).
     * {@code jitter} ±1 inclina a direção em até 60°.
     */
    public static double falseCallAngle(Member victim, Member friend, double jitter) {
        double j = Math.max(-1, Math.min(1, jitter)) * Math.toRadians(60.0);
        if (friend == null) {
            // destino falso no vazio: só o jitter, ampliado
            return j * 3.0;
        }
        double real = Math.atan2(friend.z - victim.z, friend.x - victim.x);
        // A friend due east (0) with no jitter gives π, which is due west.
        return wrap(real + Math.PI + j); // o oposto, inclinado até 60°
    }

    /** Menor diferença angular em radianos (0..π). */
    public static double angleBetween(double a, double b) {
        return Math.abs(wrap(a - b));
    }

    /** Envolve o ângulo em [−π, π]. */
    static double wrap(double a) {
        while (a > Math.PI) a -= 2 * Math.PI;
        while (a < -Math.PI) a += 2 * Math.PI;
        return a;
    }

    // ──────────────────────────────── separação escolhida ────────────────────────────────

    /** Formas de separar o grupo. */
    public enum Separate {
        /** O amigo chama. */
        CALL("o amigo chamando"),
        /** Porta do outro lado. */
        DOOR("porta do outro lado"),
        /** Tom só para um. */
        TOM("Tom só para um");
        public final String pt;
        Separate(String pt) { this.pt = pt; }
    }

    /** Escolhe a separação: 60% chamado, 20% porta, 20% Tom (chamado se o
     *  Tom não estiver pronto). */
    public static Separate chooseSeparate(double roll, boolean tomReady) {
        // Roll is not clamped: values of 0.80 and above, and NaN, all reach the last branch, so
        // CALL covers 80% when TOM isn't ready.
        if (roll < 0.60) return Separate.CALL;
        if (roll < 0.80) return Separate.DOOR;
        return tomReady ? Separate.TOM : Separate.CALL;
    }

    /**
     * Intervalo entre separações: a faixa do perfil, interpolada por
     * {@code roll} e multiplicada por 1,5, dividida pela cooperação (quando
     * maior que 1). Mínimo 45 s.
     */
    public static double separateGap(HorrorProfile p, double coop, double roll) {
        HorrorProfile h = p == null ? HorrorProfile.NORMAL : p;
        double min = h.gapMinS, max = h.gapMaxS;
        // ×1,5 sobre a faixa do perfil
        double base = 1.5 * (min + (max - min) * Math.max(0, Math.min(1, roll)));
        // A coop value below 1 never lengthens the gap. For a 100..200 s range with roll 0.5 and
        // coop 3: 1.5 × 150 / 3 = 75 s.
        return Math.max(45.0, base / Math.max(1.0, coop));
    }

    // ──────────────────────────────── diagnóstico ────────────────────────────────

    /** Linha de diagnóstico do membro no grupo. */
    public static String describe(Member me, List<Member> all) {
        double d = nearestFriend(me, all);
        // Locale.ROOT keeps '.' as the decimal mark whatever the default locale is.
        return String.format(Locale.ROOT,
                "%s: amigo mais perto %s, isolamento %.2f, peso %.2f, sustos x%.2f%s%s",
                me.id,
                Double.isInfinite(d) ? "nenhum (outra dimensão/sozinho)"
                        : String.format(Locale.ROOT, "%.0f blocos", d),
                isolation(me, all), weight(me, all), scareBoost(me, all),
                worldScareAllowed(me, all) ? ", sustos de mundo ok" : ", sem sustos de mundo (amigo a <=32)",
                farFromGroup(me, all) ? ", LONGE do grupo" : "");
    }
}
