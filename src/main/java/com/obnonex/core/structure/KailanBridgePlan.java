package com.obnonex.core.structure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A ponte de Kailan: um piso de pedra de a até b, com lacunas, postes, placas e uma folha.
 *
 * <p>Pura e determinística. Dada a semente, produz sempre a mesma ponte.
 */
public final class KailanBridgePlan {

    // ── forma ───────────────────────────────────────────────────────

    /** Quantas lacunas a ponte tem, limitado pelo comprimento. */
    public static final int MIN_GAPS = 6, MAX_GAPS = 10;
    /** Tamanho de cada lacuna. Entre três e oito blocos. */
    public static final int MIN_GAP = 3, MAX_GAP = 8;
    /** Espaçamento dos postes, sempre sobre pedra firme. */
    public static final int LANTERN_EVERY = 24;

    /** Trecho intacto antes da primeira lacuna. */
    public static final int HEAD = 12;
    /** ...e depois da última. */
    public static final int TAIL = 10;

    /** Pedra firme mínima reservada em torno de cada lacuna. */
    public static final int SPACING = 8;

    public enum Kind {
        /** O piso. */
        STONE,
        /** O piso alternado. */
        SLAB,
        /** Pedra lascada na borda das lacunas. */
        CHIPPED,
        /** Bloco de degrau ao lado do piso, sob postes e placas. */
        LEDGE,
        /** Poste com lanterna. */
        POST,
        /** Um poste quebrado. */
        POST_BROKEN,
        /** Uma folha solta; {@code arg} é o número da folha. */
        PAGE,
        /** Placa; {@code arg} é a chave e a rotação, separadas por {@code |}. */
        SIGN
    }

    /** Uma célula da ponte; {@code arg} é opcional. */
    public record Cell(int x, int y, int z, Kind kind, String arg) {}

    /** Uma lacuna ao longo do eixo. */
    public record Gap(double start, int length) {
        /**
         * Half-open interval: a gap at 10.5 with length 4 covers t in [10.5, 14.5), which is
         * on-axis block t values 11..14.
         */
        public boolean has(double t) {
            return t >= start && t < start + length;
        }
    }

    public final int ax, az, bx, bz, y;
    public final double length;
    public final List<Cell> cells = new ArrayList<>();
    public final List<Gap> gaps = new ArrayList<>();
    /** Pontos ao longo do eixo, um por bloco, acima do piso. */
    public final List<int[]> path = new ArrayList<>();
    /** Marcadores nomeados: início, fim, placas e folha. */
    public final Map<String, int[]> markers = new LinkedHashMap<>();

    /** Marcadores de início e fim. */
    public static final String START = "inicio", END = "fim";
    /** Placa antes da maior lacuna. */
    public static final String MIDDLE_SIGN = "placa_meio";
    /** Placa do início. */
    public static final String START_SIGN = "placa_inicio";
    /** A folha junto ao primeiro poste. */
    public static final String PAGE = "folha_10";
    public static final String SIGN_START  = "penumbra.sign.kailan.bridge_start.";
    public static final String SIGN_MIDDLE = "penumbra.sign.kailan.bridge_middle.";
    public static final int PAGE_NUMBER = 10;

    /** Eixo unitário a→b. O {@code +Y} não entra: a ponte corre nivelada. */
    private final double ux, uz;

    private KailanBridgePlan(int ax, int az, int bx, int bz, int y) {
        this.ax = ax; this.az = az; this.bx = bx; this.bz = bz; this.y = y;
        double dx = bx - ax, dz = bz - az;
        this.length = Math.sqrt(dx * dx + dz * dz);
        // When a equals b the length is 0, and a fixed +X axis keeps along and across finite
        // instead of dividing by zero.
        this.ux = length == 0 ? 1 : dx / length;
        this.uz = length == 0 ? 0 : dz / length;
    }

    /** Distância ao longo do eixo até um bloco. */
    public double along(int x, int z) { return (x - ax) * ux + (z - az) * uz; }
    /** Distância transversal, com sinal. */
    public double across(int x, int z) { return -(x - ax) * uz + (z - az) * ux; }

    public boolean inGap(double t) {
        for (Gap g : gaps) if (g.has(t)) return true;
        return false;
    }

    /** Rotação do MC (16 direções) para uma placa cuja frente aponta para {@code (fx,fz)}. */
    public static int signRotation(double fx, double fz) {
        // Rotation 0 faces south and steps clockwise by 22.5°. Facing (-1,0) gives 90° → 4; facing
        // (1,0) gives -90° → -4, which floorMod turns into 12.
        return Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(-fx, fz)) / 22.5), 16);
    }

    public static KailanBridgePlan build(long seed, int ax, int az, int bx, int bz, int y) {
        KailanBridgePlan p = new KailanBridgePlan(ax, az, bx, bz, y);
        Random r = new Random(seed);

        double len = p.length;

        // ── as lacunas ──────────────────────────────────────────────
        // Uma por fatia do trecho entre HEAD e TAIL, com pedra firme entre elas.
        double avail = len - HEAD - TAIL;
        // Each gap needs a slot of at least MAX_GAP + SPACING = 16. For len 200, avail is 178 and
        // the cap is 11, so n is the random 6..10. Below len 38 the cap is zero or negative and
        // there are no gaps.
        int n = Math.min(MIN_GAPS + r.nextInt(MAX_GAPS - MIN_GAPS + 1),
                (int) Math.floor(avail / (MAX_GAP + SPACING)));

        if (n > 0) {
            double slot = avail / n;
            for (int i = 0; i < n; i++) {
                // O tamanho cabe na fatia deixando SPACING de pedra.
                int gl = MIN_GAP + r.nextInt(Math.min(MAX_GAP, (int) slot - SPACING) - MIN_GAP + 1);
                double free = slot - gl - SPACING;
                // Half of SPACING sits before the gap, and the slot's slack is placed at random.
                // For example, slot 17.8 with gl 5 leaves free = 4.8.
                double start = HEAD + i * slot + SPACING / 2.0 + (free > 0 ? r.nextDouble() * free : 0);
                // Snapping the start to k + 0.5 keeps gap edges off the integer t of on-axis
                // blocks.
                p.gaps.add(new Gap(Math.floor(start) + 0.5, gl));
            }
        }

        // ── o piso ──────────────────────────────────────────────────
        int minX = Math.min(ax, bx) - 3, maxX = Math.max(ax, bx) + 3;
        int minZ = Math.min(az, bz) - 3, maxZ = Math.max(az, bz) + 3;
        for (int z = minZ; z <= maxZ; z++)
            for (int x = minX; x <= maxX; x++) {
                double t = p.along(x, z), s = p.across(x, z);
                if (t < 0 || t > len) continue;
                // Keeps a half-open strip of width 2. For a bridge running +X, across is z - az,
                // so only z = az and az + 1 pass.
                if (s <= -1 || s > 1) continue;
                if (p.inGap(t)) continue;
                // Bordas das lacunas ficam lascadas na maioria das vezes.
                boolean edge = p.inGap(t + 1) || p.inGap(t - 1);
                // Two in three edge cells are chipped; the rest split 60/40 between stone and
                // slab. The first draw is skipped when edge is false, so gap placement changes how
                // many numbers later cells consume.
                Kind k = edge && r.nextInt(3) > 0 ? Kind.CHIPPED
                       : r.nextInt(10) < 6 ? Kind.STONE : Kind.SLAB;
                p.cells.add(new Cell(x, y, z, k, null));
            }

        // ── os postes ───────────────────────────────────────────────
        // Alternados entre a esquerda e a direita, para a linha não ficar reta demais.
        int side = 1;
        // Posts sit at t = 4, 28, 52, … while t stays below len - 4, so a bridge of length 8 or
        // less gets none.
        for (int i = 0; i * LANTERN_EVERY + 4 < len - 4.0; i++) {
            double t0 = i * LANTERN_EVERY + 4;
            // side flips before use, so the first post is on side -1.
            side = -side;
            // Se cai em lacuna, desliza ao longo da ponte até achar pedra firme.
            double t = t0;
            for (double shift : new double[]{0, 3, -3, 6, -6, 9}) {
                t = t0 + shift;
                // A post needs t - 1..t + 1 clear of gaps. If no shift works, t is left at t0 + 9
                // and the check below drops the post.
                if (!p.inGap(t) && !p.inGap(t + 1) && !p.inGap(t - 1)) break;
            }
            if (p.inGap(t) || p.inGap(t + 1) || p.inGap(t - 1)) continue;

            // Parity uses i, so a dropped post still counts toward the alternation.
            Kind post = i % 2 == 0 ? Kind.POST : Kind.POST_BROKEN;
            int[] at = p.ledge(t, side);

            // ── a placa do início e a folha ──
            // No primeiro poste: marcador de início, placa voltada para a origem e a folha.
            if (i == 0) {
                p.markers.put(START, new int[]{at[0], y + 1, at[1]});
                // The start sign goes one block past the post on the same side, turned to face
                // back toward a.
                int[] sign = p.ledge(t + 1, side);
                p.cells.add(new Cell(sign[0], y + 1, sign[1], Kind.SIGN,
                        SIGN_START + "|" + signRotation(-p.ux, -p.uz)));
                p.markers.put(START_SIGN, new int[]{sign[0], y + 1, sign[1]});
                // A folha fica no piso, um pouco antes do poste.
                int[] page = p.deck(t - 1, side * 0.5);
                p.cells.add(new Cell(page[0], y + 1, page[1], Kind.PAGE, Integer.toString(PAGE_NUMBER)));
                p.markers.put(PAGE, new int[]{page[0], y + 1, page[1]});

                // The sign's ledge is laid before the post's. ledgeBlock keeps whichever cell
                // already holds that spot at deck level.
                p.ledgeBlock(sign);
            }

            p.ledgeBlock(at);
            p.cells.add(new Cell(at[0], y + 1, at[1], post, null));
        }

        // ── a linha do jogador ──────────────────────────────────────
        // Um ponto por bloco ao longo do eixo, sem desviar das lacunas.
        for (int i = 0; i <= (int) Math.floor(len); i++)
            p.path.add(new int[]{
                (int) Math.floor(ax + 0.5 + p.ux * i),
                y + 1,
                (int) Math.floor(az + 0.5 + p.uz * i)
            });

        // ── a placa do meio ────────────────────────────────────────
        // Antes da maior lacuna, num degrau do último lado usado pelos postes.
        Gap big = null;
        // Strict > keeps the earliest of equally long gaps.
        for (Gap g : p.gaps) if (big == null || g.length() > big.length()) big = g;
        if (big != null) {
            // start is k + 0.5, so t = k - 2, two whole blocks before the gap's first block. side
            // is the last post's side, or 1 if the post loop never ran.
            double t = big.start() - 2.5;
            int[] at = p.ledge(t, side);
            if (!p.inGap(t)) {
                p.ledgeBlock(at);
                p.cells.add(new Cell(at[0], y + 1, at[1], Kind.SIGN,
                        SIGN_MIDDLE + "|" + signRotation(-p.ux, -p.uz)));
                p.markers.put(MIDDLE_SIGN, new int[]{at[0], y + 1, at[1]});
            }
        }
        p.markers.put(END, new int[]{bx, y + 1, bz});
        // START falls back to a when the first post was never placed.
        if (!p.markers.containsKey(START)) p.markers.put(START, new int[]{ax, y + 1, az});

        return p;
    }

    /** O degrau ao lado do piso em {@code t}, do lado {@code side}. */
    private int[] ledge(double t, int side) {
        // The 1.9 across offset puts the ledge outside the deck strip. Going +X with side 1, cz =
        // az + 2.4, so the ledge lands on z = az + 2.
        double cx = ax + 0.5 + ux * t - uz * 1.9 * side;
        double cz = az + 0.5 + uz * t + ux * 1.9 * side;
        return new int[]{(int) Math.floor(cx), (int) Math.floor(cz)};
    }

    /** Ponto do piso em {@code t}, com deslocamento transversal {@code s}. */
    private int[] deck(double t, double s) {
        double cx = ax + 0.5 + ux * t - uz * s;
        double cz = az + 0.5 + uz * t + ux * s;
        return new int[]{(int) Math.floor(cx), (int) Math.floor(cz)};
    }

    /** Põe um degrau em {@code at}, se ali ainda não há bloco no nível do piso. */
    private void ledgeBlock(int[] at) {
        // Linear scan of all cells on every call.
        for (Cell c : cells)
            if (c.x() == at[0] && c.z() == at[1] && c.y() == y) return;
        cells.add(new Cell(at[0], y, at[1], Kind.LEDGE, null));
    }

    /** O conjunto de (x,z) no nível do piso, chaveado por {@link #key}. */
    public Set<Long> deckCells() {
        // Counts only cells at deck height: floor, chipped and ledge cells. Posts, signs and the
        // page at y + 1 are left out.
        Set<Long> out = new HashSet<>();
        for (Cell c : cells) if (c.y() == y) out.add(key(c.x(), c.z()));
        return out;
    }

    /**
     * Masking z stops a negative z from sign-extending over x. key(0, -1) is 0xFFFFFFFF, whereas
     * without the mask it would be -1, which equals key(-1, -1).
     */
    public static long key(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    /** Caixa {minX, y, minZ, maxX, y+2, maxZ} do que esta ponte ocupa. */
    public int[] bounds() {
        // With no cells, the x and z slots keep their MAX_VALUE/MIN_VALUE starting values. Height
        // is fixed at y..y+2 whatever the cells are.
        int[] b = {Integer.MAX_VALUE, y, Integer.MAX_VALUE, Integer.MIN_VALUE, y + 2, Integer.MIN_VALUE};
        for (Cell c : cells) {
            b[0] = Math.min(b[0], c.x()); b[2] = Math.min(b[2], c.z());
            b[3] = Math.max(b[3], c.x()); b[5] = Math.max(b[5], c.z());
        }
        return b;
    }
}
