/*
 * Places an observatory and its bridge in the End once per world, then builds them gradually
 * during server ticks. Every tenth tick, when lore is enabled, the tick handler loads the End's
 * ObservatoryData, runs place if no site is stored yet, and then paints up to PER_PASS pending
 * chunk columns. That data is the shared state: place and build record the piece, the facing and
 * the bridge ends in it, and paint adds each finished chunk to its painted set. The test command
 * builds everything at once, marks every chunk as painted and sets the test flag so that the tick
 * handler skips painting.
 */
package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.structure.ObservatoryPlan;
import com.obnonex.core.structure.ObservatorySite;
import com.obnonex.lore.structure.ObservatoryData;
import com.obnonex.lore.structure.ObservatoryItems;
import com.obnonex.lore.structure.ObservatoryPiece;

import net.minecraft.server.MinecraftServer;

/**
 * Posiciona o observatório do Kailan no End e o gera aos poucos, chunk a chunk; mais os comandos de teste.
 */
public final class ObservatoryServer {
    /**
     * Counts every server tick. It is static, so one count is shared by all servers in the
     * process. After the int wraps around, consecutive values still hit a multiple of ten once
     * every ten ticks.
     */
    private static int tick;

    private ObservatoryServer() {}

    /**
     * Each call adds one more listener, so this must run only once during startup.
     */
    static void register() {
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(
                com.obnonex.director.PerfServer.wrap("ObservatoryServer", ObservatoryServer::onTick));
    }

    private static void onTick(MinecraftServer server) {
        if (++tick % 10 != 0 || !PenumbraMain.config().loreEnabled) return; // a cada 10 ticks
        net.minecraft.class_3218 end = server.method_3847(net.minecraft.class_1937.field_25181);
        if (end == null) return;
        ObservatoryData d = ObservatoryData.data(end);
        // Place runs first, so the paint step below can already run in the same tick that the site
        // is placed.
        if (!d.placed) place(end, d);
        if (d.placed && !d.test) paint(end, d, PER_PASS);
    }

    /** Acha o pouso e assenta as peças. */
    public static void place(net.minecraft.class_3218 level, ObservatoryData d) {
        // Returning early makes place safe to call again once a site is stored.
        if (d.placed) return;
        ObservatorySite.Placement p = ObservatorySite.place(level.method_8412());
        net.minecraft.class_2794 gen = level.method_14178().method_12129();
        net.minecraft.class_7138 noise = level.method_14178().method_41248();
        // The callback samples the generator's terrain height at any column. The result is read as
        // edge[0] and edge[2] for the bridge start x and z, and edge[1] for the deck height.
        int[] edge = ObservatorySite.edge(p, (x, z) ->
                gen.method_16397(x, z, net.minecraft.class_2902.class_2903.field_13194, level, noise), level.method_31607());
        net.minecraft.class_2350 f = net.minecraft.class_2350.method_10168(p.facing());
        // semente derivada da do mundo: o mesmo mundo gera sempre o mesmo observatório
        long seed = level.method_8412() ^ 0xb5e7a7012L;
        // The piece starts 12 blocks under the deck, so the plan's layer 12 lines up with the
        // deck. The test build uses the same offset.
        ObservatoryPiece piece = new ObservatoryPiece(seed, 0, edge[1] - 12, 0, f);
        net.minecraft.class_2338 c = piece.world(16, 12, 16);
        // This shifts the piece so that plan cell (16, 12, 16) lands on the chosen point. For
        // example, if that cell is at x 40 and the placement is at x 100, the piece moves by 60.
        piece.method_14922(p.x() - c.method_10263(), 0, p.z() - c.method_10260()); // centra a peça no ponto escolhido
        // The landing is read after the shift, so it is in final world coordinates.
        net.minecraft.class_2338 landing = piece.world(ObservatoryPlan.MARK_ENTRANCE[0], 12, -1); // pouso da ponte, diante da entrada
        d.set(seed, piece.method_14935(), f, edge[0], edge[2], landing.method_10263(), landing.method_10260(),
                edge[1], false);
        PenumbraMain.LOG.info("Penumbra[observatorio] observatório do Kailan em {} (ilha {}), ponte de {} a {} ({} blocos)",
                landing.method_23854(), piece.method_14935().method_22874().method_23854(),
                edge[0] + " " + edge[2], landing.method_10263() + " " + landing.method_10260(),
                Math.round(d.bridge().plan().length));
    }

    /** Teto de chunks pintados por ciclo. */
    static final int PER_PASS = 2;

    /** Gera as peças nos chunks pendentes cuja vizinhança está carregada, no máximo {@code max} por chamada. */
    static void paint(net.minecraft.class_3218 level, ObservatoryData d, int max) {
        int done = 0;
        // A chunk whose neighbours are not loaded is skipped and does not count toward max. It
        // stays pending for a later pass.
        for (long key : d.pending()) {
            if (done >= max) break;
            int cx = net.minecraft.class_1923.method_8325(key), cz = net.minecraft.class_1923.method_8332(key);
            if (!loaded(level, cx, cz)) continue;
            // caixa da coluna inteira do chunk
            net.minecraft.class_3341 box = new net.minecraft.class_3341(cx << 4, level.method_31607(), cz << 4,
                    (cx << 4) + 15, level.method_31600() - 1, (cz << 4) + 15);
            generate(level, d.piece(), box, key);  // o observatório
            generate(level, d.bridge(), box, key);  // a ponte
            d.painted.add(key);
            d.method_80(); // marca o progresso para salvar
            done++;
            // The check runs after each paint, so the completion line is logged in the pass that
            // paints the last pending chunk.
            if (d.pending().isEmpty())
                PenumbraMain.LOG.info("Penumbra[observatorio] observatório e ponte completos ({} chunks)", d.painted.size());
        }
    }

    /** Vizinhança 3×3 carregada. */
    private static boolean loaded(net.minecraft.class_3218 level, int cx, int cz) {
        // All nine chunks, the target and its eight neighbours, must be loaded. A chunk on the
        // border of the loaded area waits.
        for (int i = -1; i <= 1; i++)
            for (int j = -1; j <= 1; j++)
                if (!level.method_8393(cx + i, cz + j)) return false;
        return true;
    }

    private static void generate(net.minecraft.class_3218 level, net.minecraft.class_3443 piece, net.minecraft.class_3341 box, long salt) {
        // Skips the call when the piece's bounding box does not intersect this column.
        if (!piece.method_14935().method_14657(box)) return; // a peça não toca este chunk
        net.minecraft.class_2338 pivot = piece.method_14935().method_22874();
        // The random source is seeded from the chunk key XOR the world seed. The box restricts
        // placement to this column.
        piece.method_14931(level, level.method_27056(), level.method_14178().method_12129(),
                net.minecraft.class_5819.method_43049(salt ^ level.method_8412()), box,
                new net.minecraft.class_1923(pivot), pivot);
    }

    /**
     * Põe a versão desbloqueada do livro do Kailan no atril do ponto "livro", se o chunk estiver carregado.
     */
    public static boolean unlockKailanPage(net.minecraft.class_3218 level) {
        ObservatorySite s = ObservatoryData.get(level);
        // The method returns false with no change when there is no site, no "livro" spot, the
        // chunk is unloaded, or the block entity there is not a lectern.
        if (s == null) return false;
        net.minecraft.class_2338 book = ObservatoryData.pos(s.spots().get("livro"));
        if (book == null) return false;
        if (!level.method_8393(book.method_10263() >> 4, book.method_10260() >> 4)) return false;
        if (!(level.method_8321(book) instanceof net.minecraft.class_3722 lectern)) return false;
        lectern.method_17513(ObservatoryItems.kailanBook(true));
        // Sends a block update with flag 3 so clients receive the new book.
        level.method_8413(book, lectern.method_11010(), lectern.method_11010(), 3);
        return true;
    }

    /** TESTE: constrói a peça e a ponte na hora, diante do jogador. */
    static void build(net.minecraft.class_3222 player) {
        net.minecraft.class_3218 level = player.method_51469();
        net.minecraft.class_2350 f = player.method_5735();
        int deck = player.method_31478() - 1;
        // Unlike place, this seed comes from the level's random source, so each test build can
        // differ.
        long seed = level.method_8409().method_43055();
        ObservatoryPiece piece = new ObservatoryPiece(seed, 0, deck - 12, 0, f);
        // o pouso fica 34 blocos à frente do jogador, na altura do chão dele
        net.minecraft.class_2338 target = player.method_24515().method_10079(f, 34).method_33096(deck);
        net.minecraft.class_2338 landing = piece.world(ObservatoryPlan.MARK_ENTRANCE[0], 12, -1);
        // This moves the piece so that its landing cell lands on target. For example, a landing at
        // x 10 and a target at x 50 shift the piece by 40.
        piece.method_14922(target.method_10263() - landing.method_10263(), 0,
                target.method_10260() - landing.method_10260());
        // a ponte parte de 2 blocos à frente do jogador
        net.minecraft.class_2338 start = player.method_24515().method_10079(f, 2);
        ObservatoryData d = ObservatoryData.data(level);
        d.set(seed, piece.method_14935(), f, start.method_10263(), start.method_10260(), target.method_10263(), target.method_10260(), deck, true);
        // Both structures are generated in full at once, with an unbounded box and no chunk
        // checks.
        for (net.minecraft.class_3443 sp : new net.minecraft.class_3443[] {d.piece(), d.bridge()})
            sp.method_14931(level, level.method_27056(), level.method_14178().method_12129(), level.method_8409(),
                    net.minecraft.class_3341.method_14665(), new net.minecraft.class_1923(target), target);
        // Marking every chunk as painted, together with the test flag passed to set, keeps onTick
        // from painting them again.
        for (long k : d.chunks()) d.painted.add(k); // tudo já foi gerado acima
        d.method_80();
        ObservatorySite s = d.site();
        PenumbraMain.LOG.info("Penumbra[observatorio] observatório de teste em {} ({})",
                target.method_23854(), level.method_27983().method_29177());
        player.method_43496(net.minecraft.class_2561.method_43470("Penumbra: observatório do Kailan (teste) — ponte até "
                + target.method_23854() + ", sacada " + ObservatoryData.pos(s.balcony()).method_23854())
                .method_27692(net.minecraft.class_124.field_1080));
    }

    static void locate(net.minecraft.class_3222 player) {
        net.minecraft.class_3218 level = player.method_51469();
        ObservatorySite s = ObservatoryData.get(level);
        if (s == null) {
            player.method_43496(net.minecraft.class_2561.method_43470("Penumbra: nenhum observatório nesta dimensão (fica no End; teste: /penumbra estrutura observatorio)."));
            return;
        }
        ObservatoryData d = ObservatoryData.data(level);
        // The built count is the total chunks minus those still pending.
        int total = d.chunks().size();
        player.method_43496(net.minecraft.class_2561.method_43470("Penumbra: observatório" + (s.test() ? " (teste)" : "")
                + " — entrada " + ObservatoryData.pos(s.entrance()).method_23854()
                + ", ponte desde " + ObservatoryData.pos(s.bridge().get(0)).method_23854()
                + " (" + s.bridge().size() + " blocos, " + s.holes().size() + " buracos), lembranças "
                + ObservatoryData.pos(s.memories().get(0)).method_23854() + " / "
                + ObservatoryData.pos(s.memories().get(1)).method_23854() + " / "
                + ObservatoryData.pos(s.memories().get(2)).method_23854()
                + ", sacada " + ObservatoryData.pos(s.balcony()).method_23854()
                + ", construído " + (total - d.pending().size()) + "/" + total + " chunks")
                .method_27692(net.minecraft.class_124.field_1080));
    }
}
