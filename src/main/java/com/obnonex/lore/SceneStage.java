package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.StageCheck;
import com.obnonex.net.PenumbraPayloads.LoreEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Escolha do LUGAR DA CENA e sua preparação.
 *
 * <p>Antes de uma cena começar, o palco confere o ponto em que o jogador está:
 * se ele serve, a cena dispara; senão a preparação espera, reavaliando o
 * terreno, e, esgotada a espera, move o jogador para um lugar próximo ou
 * escava o mínimo de blocos naturais para abrir o espaço.</p>
 *
 * <p>A decisão mora em {@code core} ({@link StageCheck}). Isto é a cola que a
 * lê contra o mundo vivo e que faz o que ela pede.</p>
 *
 * <p>Não guarda o resultado no jogador: documenta a última decisão por id de
 * palco e emite um registro de diagnóstico.</p>
 */
public final class SceneStage {

    /** Duração do escurecimento, e instantes até o jogador ser movido. */
    static final int FADE = 24, FADE_DARK = 9;
    static final int WAIT_NATURAL = 100;
    /** Instantes de espera antes do lembrete. */
    static final int HINT_AFTER = 40;

    private SceneStage() {
    }

    /**
     * Uma preparação pendente: o terreno é reavaliado a cada dez instantes até
     * o lugar servir; esgotada a espera, o jogador é movido para um lugar
     * próximo ou o espaço é escavado, e a cena dispara.
     */
    private static final class Pending {
        final UUID player;
        final StageCheck.Footprint fp;
        /** id do palco, para documentar a decisão ("o que o terreno decidiu"). */
        final String what;
        /** Instantes de espera antes de mover ou escavar. */
        final int wait;
        final Runnable go;
        final java.util.function.BooleanSupplier still;
        int tick;
        boolean hinted;
        /** Destino escolhido pela busca. */
        net.minecraft.class_243 moveTo;
        /** Tick em que o jogador é movido. -1 = não se move. */
        int moveAt = -1;
        /** Tick em que a cena dispara depois do movimento. -1 = sem movimento planejado. */
        int goAt = -1;

        Pending(UUID player, StageCheck.Footprint fp, String what, int wait, Runnable go, java.util.function.BooleanSupplier still) {
            this.player = player;
            this.fp = fp;
            this.what = what;
            this.wait = wait;
            this.go = go;
            this.still = still;
        }
    }

    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    static void forget(UUID id) {
        PENDING.remove(id);
    }

    /** Esquece todas as preparações e decisões. */
    static void clearAll() {
        PENDING.clear();
        LAST.clear();
    }

    /** Última decisão por palco, documentada. */
    static final Map<String, String> LAST = new HashMap<>();

    /** O terreno do mundo, como o solver o lê. */
    public static StageCheck.Ground ground(net.minecraft.class_3218 w) {
        return new WorldTerrain(w);
    }

    /** Chão sob um ponto, como o solver o vê. */
    static double floor(StageCheck.Ground g, net.minecraft.class_243 at) {
        return com.obnonex.core.lore.ScenePlanner.floor(g, (int) Math.floor(at.field_1352),
            (int) Math.floor(at.field_1351 + 0.5), (int) Math.floor(at.field_1350), 4, 6);
    }

    /** O veredito do lugar {@code at} para um corpo de {@code fp}. */
    public static StageCheck.Verdict check(net.minecraft.class_3218 w, net.minecraft.class_243 at, StageCheck.Footprint fp, int radius) {
        StageCheck.Ground g = ground(w);
        double f = floor(g, at);
        if (Double.isNaN(f)) f = at.field_1351;
        return StageCheck.verdict(g, at.field_1352, f, at.field_1350, fp, radius);
    }

    static boolean pending(net.minecraft.class_3222 p) {
        return PENDING.containsKey(p.method_5667());
    }

    static void cancel(net.minecraft.class_3222 p) {
        PENDING.remove(p.method_5667());
    }

    /**
     * Se o lugar já serve, a cena dispara na hora; se não, a preparação fica
     * pendente e é avançada a cada instante. {@code still} confirma que a cena
     * ainda vale.
     */
    static void prepare(net.minecraft.class_3222 p, StageCheck.Footprint fp, String what,
                        int wait, java.util.function.BooleanSupplier still, Runnable go) {
        // Clearing first means a re-trigger drops the old preparation, so there is at most one per
        // player even if this call finishes on the spot.
        PENDING.remove(p.method_5667()); // re-disparo substitui
        Pending pd = new Pending(p.method_5667(), fp, what, wait, go, still);
        // advance runs once right away. If the spot already serves, the scene fires inside prepare
        // and nothing is stored.
        if (!advance(p, pd)) PENDING.put(p.method_5667(), pd);
    }

    /** Um instante de uma preparação: revalida e decide. {@code true} = terminada. */
    private static boolean advance(net.minecraft.class_3222 p, Pending pd) {
        // This is checked on every tick, even during a planned move, so a scene that stops
        // applying is dropped without moving the player or firing.
        if (!pd.still.getAsBoolean()) return true; // a cena não vale mais
        net.minecraft.class_3218 w = p.method_51469();
        // Once a move is planned the terrain is never re-read. tick only counts up to moveAt and
        // goAt.
        if (pd.goAt >= 0) {
            // Movimento planejado: move o jogador em moveAt e dispara a cena em goAt.
            if (pd.tick == pd.moveAt && pd.moveTo != null) {
                p.method_14251(w, pd.moveTo.field_1352, pd.moveTo.field_1351, pd.moveTo.field_1350,
                    p.method_36454(), p.method_36455());
                p.field_6017 = 0f;
            }
            if (pd.tick >= pd.goAt) {
                pd.go.run();
                return true;
            }
            pd.tick++;
            return false;
        }
        // O terreno só é consultado a cada dez instantes.
        if (pd.tick % 10 != 0) { pd.tick++; return false; }
        StageCheck.Ground g = ground(w);
        double f = floor(g, p.method_19538());
        if (Double.isNaN(f)) f = p.method_23318(); // sem chão encontrado: usa a altura do jogador
        StageCheck.Report here = StageCheck.evaluate(g, p.method_23317(), f, p.method_23321(), pd.fp);
        // Because checks come every ten ticks, a wait that is not a multiple of ten acts late. For
        // example, wait 45 still waits at tick 40 (left 5) and acts at tick 50 (left -5).
        int left = pd.wait - pd.tick;
        if (here.valid(pd.fp)) {
            note(p, pd.what, "aqui", here, null);
            pd.go.run();
            return true;
        }
        if (left > 0) {
            // Ainda há tempo: espera, com um lembrete depois de um instante.
            if (pd.tick >= HINT_AFTER && !pd.hinted) {
                pd.hinted = true;
                p.method_7353(net.minecraft.class_2561.method_43471("penumbra.stage.open")
                    .method_27695(net.minecraft.class_124.field_1080, net.minecraft.class_124.field_1056), true);
            }
            pd.tick++;
            return false;
        }
        // The search radius here is fixed at 24, while figure takes it as an argument.
        StageCheck.Spot spot = StageCheck.search(g, p.method_23317(), f, p.method_23321(), pd.fp, 24);
        if (spot != null) { // lugar próximo: escurece e move o jogador até ele
            note(p, pd.what, "movido", here, spot);
            LoreServer.event(p, LoreEvent.STAGE_FADE, p.method_19538(), 24);
            pd.moveTo = new net.minecraft.class_243(spot.x(), spot.feet(), spot.z());
            // Example: deciding at tick 100 moves the player at 109 and fires the scene at 110,
            // one tick after the move.
            pd.moveAt = pd.tick + FADE_DARK;
            pd.goAt = pd.tick + FADE_DARK + 1;
            pd.tick++;
            return false;
        }
        List<int[]> carve = StageCheck.carveMinimal(g, p.method_23317(), f, p.method_23321(), pd.fp);
        if (carve != null) {
            note(p, pd.what, "escavado " + carve.size(), here, null);
            // Carving comes before go.run, so the scene starts in the space already opened.
            carve(w, carve);
        } else {
            note(p, pd.what, "apertado", here, null); // sem escavação possível: a cena começa assim mesmo
        }
        pd.go.run();
        return true;
    }

    /** Avança todas as preparações; descarta as de jogadores ausentes ou mortos. */
    static void tick(net.minecraft.server.MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        // This iterates over a copy because go, run inside advance, may call prepare, cancel or
        // forget and change PENDING.
        for (Pending pd : new java.util.ArrayList<>(PENDING.values())) {
            net.minecraft.class_3222 p = server.method_3760().method_14602(pd.player);
            if (p != null && p.method_5805()) {
                // The two-argument remove deletes only this exact preparation, so one put in its
                // place by a re-trigger during go survives.
                if (advance(p, pd)) PENDING.remove(pd.player, pd);
            } else {
                // Dropped without running go.
                PENDING.remove(pd.player); // ausente ou morto
            }
        }
    }

    /** Remove os blocos naturais da lista, sem drops. */
    static void carve(net.minecraft.class_3218 w, List<int[]> cells) {
        StageCheck.Ground g = ground(w);
        for (int[] c : cells) {
            // Cells are re-checked at carving time, so a listed block that is no longer natural
            // stays in place.
            if (!g.natural(c[0], c[1], c[2])) continue; // só blocos naturais
            w.method_22352(new net.minecraft.class_2338(c[0], c[1], c[2]), false);
        }
    }

    /**
     * Escolhe o lugar de uma FIGURA: o ponto pedido, se servir; senão um lugar
     * próximo; senão o ponto empurrado. Não escava nada.
     */
    public static net.minecraft.class_243 figure(net.minecraft.class_3218 w, net.minecraft.class_243 want,
                                                 StageCheck.Footprint fp, int radius, String what) {
        StageCheck.Ground g = ground(w);
        double f = floor(g, want);
        if (!Double.isNaN(f)) {
            StageCheck.Report r = StageCheck.evaluate(g, want.field_1352, f, want.field_1350, fp);
            // The returned height is the floor found, not the y that was asked for.
            if (r.valid(fp)) return new net.minecraft.class_243(want.field_1352, f, want.field_1350);
        }
        StageCheck.Spot s =
            StageCheck.search(g, want.field_1352, Double.isNaN(f) ? want.field_1351 : f, want.field_1350, fp, radius);
        if (s != null) {
            // LAST is written only when the point is moved or nudged. A point that serves leaves
            // the previous entry for this id.
            LAST.put(what, "movido " + String.format("%.1f", s.dist()));
            PenumbraMain.LOG.info("Penumbra[lugar] {}: lugar ruim em {}, movido {} blocos", what,
                net.minecraft.class_2338.method_49638(want).method_23854(), String.format("%.1f", s.dist()));
            return new net.minecraft.class_243(s.x(), s.feet(), s.z());
        }
        // This is the last resort. Figures are never carved for.
        double[] n = StageCheck.nudge(g, want.field_1352,
            Double.isNaN(f) ? want.field_1351 : f, want.field_1350, 2);
        LAST.put(what, "empurrado");
        return new net.minecraft.class_243(n[0], n[1], n[2]);
    }

    /** Assenta uma entidade exatamente num ponto (sem flutuar, sem cair no buraco). */
    public static void pose(net.minecraft.class_1309 e, net.minecraft.class_243 at, float yaw) {
        e.method_5808(at.field_1352, at.field_1351, at.field_1350, yaw, 0f);
        e.method_5847(yaw);
        e.method_5636(yaw);
        e.field_5982 = yaw;
        e.field_6220 = yaw;
        e.field_6259 = yaw;
        // Velocity is zeroed after position and facing are set.
        e.method_18799(net.minecraft.class_243.field_1353); // nasce parada: nada de deslizar
    }

    private static void note(net.minecraft.class_3222 p, String what, String how, StageCheck.Report here, StageCheck.Spot spot) {
        // The reason text is judged against the footprint chosen by stage id, not the footprint
        // the preparation evaluated.
        String s = how + (here == null ? "" : " (" + here.why(stageOf(what)) + ")")
            + (spot == null ? "" : String.format(" %.1f blocos", spot.dist()));
        LAST.put(what, s);
        PenumbraMain.LOG.info("Penumbra[lugar] {} para {}: {}", what, p.method_5477().getString(), s);
    }

    /** O corpo de cada palco: "cutscene2" e "final" têm o seu; o resto usa o da cutscene. */
    private static StageCheck.Footprint stageOf(String what) {
        // Any other id, including unknown ones, uses CUTSCENE.
        return switch (what) {
            case "final" -> StageCheck.FINALE;
            case "cutscene2" -> StageCheck.KEV_DEAN;
            default -> StageCheck.CUTSCENE;
        };
    }
}
