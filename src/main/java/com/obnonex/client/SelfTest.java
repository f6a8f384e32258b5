package com.obnonex.client;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Auto-teste: ligado pela propriedade {@code selftest.penumbra} (como os
 * irmãos UnreliableClient, CutsceneCamera e PerfServer). Enquanto ligado,
 * os outros sistemas logam mais e seguram os efeitos por mais tempo; ao
 * entrar num mundo, a câmera faz uma volta em torno do jogador, em terceira
 * pessoa, e depois devolve a vista.
 */
public final class SelfTest {
    private SelfTest() {}

    /**
     * Read once at class load. Any non-empty value turns the self-test on.
     */
    private static final boolean ON =
            !System.getProperty("selftest.penumbra", "").isEmpty();
    /** Duração da volta, em segundos. */
    static final double TOUR = 24.0;
    /** Raio e altura da câmera em volta do jogador. */
    static final double RADIUS = 4.5, HEIGHT = 1.6;

    /** Segundos de volta já percorridos (zera sem jogador). */
    private static double t;

    public static void register() {
        if (ON) PenumbraClient.LOG.info("Penumbra: auto-teste ligado ({})",
                System.getProperty("selftest.penumbra"));
    }

    public static boolean active() {
        return ON;
    }

    /** Avança a volta; chamado a cada quadro antes do movimento da câmera. */
    public static void frame(double dt) {
        if (!ON) return;
        // With no player, the tour restarts, so each world join gets a full turn.
        if (class_310.method_1551().field_1724 == null) {
            t = 0;
            return;
        }
        double before = t;
        t += dt;
        // Logs only on the frame that crosses TOUR.
        if (before < TOUR && t >= TOUR) PenumbraClient.LOG.info("Penumbra: auto-teste, volta da câmera terminou");
    }

    /** A câmera da volta: {x, y, z, yaw, pitch} olhando o jogador, ou null fora dela. */
    public static double[] camera(float tickDelta) {
        // Null once the tour is done hands the view back to the normal camera.
        if (!ON || t >= TOUR) return null;
        class_746 pl = class_310.method_1551().field_1724;
        if (pl == null) return null;
        class_243 c = pl.method_30950(tickDelta).method_1031(0, 1.2, 0);
        // One full circle per TOUR seconds. At t = 6, a = π/2 and the camera sits 4.5 along +x
        // from the centre.
        double a = 2 * Math.PI * t / TOUR;
        double x = c.field_1352 + RADIUS * Math.sin(a);
        double y = c.field_1351 + HEIGHT;
        double z = c.field_1350 + RADIUS * Math.cos(a);
        double dx = c.field_1352 - x, dy = c.field_1351 - y, dz = c.field_1350 - z;
        // Yaw and pitch aim from the camera at the centre, 1.2 above the player.
        double yaw = Math.toDegrees(Math.atan2(-dx, dz));
        double pitch = -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        return new double[]{x, y, z, yaw, pitch};
    }
}
