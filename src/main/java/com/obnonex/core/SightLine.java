package com.obnonex.core;

/**
 * Linha de visão em um mundo de blocos. Percorre o raio voxel a voxel (DDA de Amanatides & Woo),
 * então nunca perde um bloco fino e devolve onde o caminho foi interrompido. Folhas e blocos de
 * meia altura só bloqueiam em parte.
 */
public final class SightLine {

    /** Máximo de folhas que a vista atravessa — além disso, parede. */
    public static final int MAX_LEAVES = 2;

    /**
     * Kind 1 is a kind that lets sight through, so it is the "nothing blocked" value after a clear
     * sweep.
     */
    private int lastHit = 1;
    private int leaves;

    /** O que parou a última varredura. */
    public int lastHit() {
        return lastHit;
    }

    /** Quantas folhas foram atravessadas na última varredura. */
    public int leaves() {
        return leaves;
    }

    /** Há visada ininterrupta até o ponto? (atalho de {@link #blocked} com {@link #MAX_LEAVES}). */
    public boolean clear(BlockProbe probe, double x0, double y0, double z0, double x1, double y1, double z1) {
        return blocked(probe, x0, y0, z0, x1, y1, z1, MAX_LEAVES) < 0;
    }

    /**
     * Distância ao longo do raio até o primeiro bloco que tapa a vista, ou {@code -1} se a visada
     * chega limpa (ou passa de 160 voxels). {@code maxLeaves} é quantas folhas o raio atravessa
     * antes de elas contarem como parede.
     */
    public double blocked(BlockProbe probe, double x0, double y0, double z0,
                          double x1, double y1, double z1, int maxLeaves) {
        lastHit = 1;
        leaves = 0;

        double dx = x1 - x0;
        double dy = y1 - y0;
        double dz = z1 - z0;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // When start and end coincide, the ray has no direction and is reported clear.
        if (len < 1e-9) {
            return -1;
        }
        dx /= len;
        dy /= len;
        dz /= len;

        int x = floor(x0);
        int y = floor(y0);
        int z = floor(z0);
        int ex = floor(x1);
        int ey = floor(y1);
        int ez = floor(z1);

        // On an axis with zero direction the sign is irrelevant, because its tm stays at MAX_VALUE
        // and that axis never steps.
        int sx = dx > 0 ? 1 : -1;
        int sy = dy > 0 ? 1 : -1;
        int sz = dz > 0 ? 1 : -1;

        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        // tm is the ray distance to the first voxel boundary on that axis. Example: x0 = 2.3 with
        // dx > 0 gives 0.7·tdx.
        double tmx = dx == 0 ? Double.MAX_VALUE : (dx > 0 ? (x + 1 - x0) : (x0 - x)) * tdx;
        double tmy = dy == 0 ? Double.MAX_VALUE : (dy > 0 ? (y + 1 - y0) : (y0 - y)) * tdy;
        double tmz = dz == 0 ? Double.MAX_VALUE : (dz > 0 ? (z + 1 - z0) : (z0 - z)) * tdz;

        // The walk is capped at 160 voxel steps. A longer ray returns -1, as if it were clear.
        for (int step = 0; step < 160; step++) {
            double t;
            // The ray steps before it probes, so the start voxel is never tested. On ties, x
            // yields to y or z, and y yields to z.
            if (tmx < tmy && tmx < tmz) {
                t = tmx;
                x += sx;
                tmx += tdx;
            } else if (tmy < tmz) {
                t = tmy;
                y += sy;
                tmy += tdy;
            } else {
                t = tmz;
                z += sz;
                tmz += tdz;
            }
            if (t > len) {
                return -1;
            }
            // The end voxel is never probed, so the target's own block cannot block the view.
            if (x == ex && y == ey && z == ez) {
                return -1;
            }
            // Onde o raio SAI deste voxel: dá a faixa de altura que ele atravessa no bloco.
            double tOut = Math.min(len, Math.min(tmx, Math.min(tmy, tmz)));
            int kind = probe.sight(x, y, z);
            // 1 e 5 não tapam a vista; 4 são folhas; 2 e 3 ocupam só a metade de baixo ou de cima.
            switch (kind) {
                case 1, 5 -> {
                }
                case 4 -> {
                    // Folhas deixam ver até maxLeaves; além disso contam como parede.
                    if (++leaves > maxLeaves) {
                        lastHit = kind;
                        return t;
                    }
                }
                case 2, 3 -> {
                    // These heights are measured from the voxel floor (0..1) where the ray enters
                    // and leaves the block.
                    double yIn = y0 + dy * t - y;
                    double yOut = y0 + dy * tOut - y;
                    double lo = Math.min(yIn, yOut);
                    double hi = Math.max(yIn, yOut);
                    // Só bloqueia se a faixa de altura do raio passar pela metade ocupada.
                    boolean hit = kind == 2 ? lo < 0.5 : hi > 0.5;
                    if (hit) {
                        lastHit = kind;
                        return t;
                    }
                }
                // Every other kind, including values not listed, is treated as solid.
                default -> {
                    lastHit = kind;
                    return t;
                }
            }
        }
        return -1;
    }

    /**
     * Há vista do olho até a figura em alguma de três alturas: a cabeça, um pouco abaixo dela e
     * meio corpo?
     */
    public boolean figure(BlockProbe probe, double ex, double ey, double ez, double fx, double feetY, double fz,
            double headY) {
        // Heights are measured from the feet. Example: headY 1.8 gives 1.8, 1.35 and 0.99. The
        // floors keep short figures from being sampled almost at the ground.
        double[] heights = { headY, Math.max(0.6, headY - 0.45), Math.max(0.5, headY * 0.55) };
        for (double target : heights) {
            if (clear(probe, ex, ey, ez, fx, feetY + target, fz)) {
                return true;
            }
        }
        return false;
    }

    private static int floor(double v) {
        return (int) Math.floor(v);
    }
}
