/*
 * Tracks Penumbra structures on the server and offers test commands to build and locate them.
 * `register` installs a chunk-load listener that records each loaded fortress, plus a tick handler
 * that marks house visits. `pieceAt` and `houseAt` look up the house containing a block. `build`
 * and `buildAround` place pieces directly and store fortress sites in `FortressData`, and `locate`
 * reports positions in chat. The tick counter and `TEST_HOUSES` are shared static state.
 * `TEST_HOUSES` is only filled by `build` and only read by `pieceAt`.
 */
package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.lore.structure.HousePiece;
import com.obnonex.lore.structure.StructureContent;

/**
 * Estruturas do Penumbra no servidor: registro das fortalezas carregadas,
 * visitas às casas e comandos de teste para construir e localizar estruturas.
 */
public final class StructureServer {
    /**
     * Counts server ticks for `onTick`. It is incremented before the modulo check, so the body
     * runs on ticks 20, 40, 60 and so on.
     */
    private static int tick;

    private StructureServer() {
    }

    /**
     * Calls `StructureContent.register` first, then attaches the listeners, then registers the
     * house echo, house memory and observatory servers. `onTick` is wrapped by `PerfServer.wrap`
     * under the label "StructureServer".
     */
    static void register() {
        StructureContent.register();
        // Registra as fortalezas Penumbra dos chunks que carregam.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (chunk.method_12016().isEmpty()) return; // chunk sem estruturas
            for (java.util.Map.Entry<net.minecraft.class_3195, net.minecraft.class_3449> e
                    : chunk.method_12016().entrySet()) {
                net.minecraft.class_3449 st = e.getValue();
                // Starts with no children, or null, are skipped before the last-piece check below
                // indexes into the piece list.
                if (st == null || !st.method_16657()) continue;
                // só estruturas cuja última peça é o anexo da fortaleza
                boolean fortress = st.method_14963().get(st.method_14963().size() - 1)
                    instanceof com.obnonex.lore.structure.FortressAnnexPiece;
                if (!fortress) continue;
                // A start counts as a fortress only when its last piece is a `FortressAnnexPiece`.
                // Each such start is handed to `FortressData.record` for the world it loaded in.
                com.obnonex.lore.structure.FortressData.record(world, st);
            }
        });
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(
            com.obnonex.director.PerfServer.wrap("StructureServer", StructureServer::onTick));
        HouseEchoServer.register();
        HouseMemoryServer.register();
        ObservatoryServer.register();
    }

    /** As casas de teste construídas por {@link #build}. */
    static final java.util.List<HousePiece> TEST_HOUSES = new java.util.ArrayList<>();

    /**
     * A peça da casa cujo interior contém o bloco, se houver uma ali (entre as
     * que o MUNDO gerou e as do teste).
     */
    public static HousePiece pieceAt(net.minecraft.class_3218 w, net.minecraft.class_2338 pos) {
        // First looks for a generated house start at `pos`. Any match there wins over the test
        // houses.
        net.minecraft.class_3449 st = w.method_27056()
            .method_57560(pos, StructureContent.HOUSES);
        if (st != null && st.method_16657()) {
            for (net.minecraft.class_3443 piece : st.method_14963()) {
                // Here the piece box is expanded by 1 before the containment test. `houseAt`
                // instead uses `inside()`, so the two lookups can disagree near the walls.
                if (piece instanceof HousePiece h
                    && h.method_14935().method_35410(1).method_14662(pos)) {
                    return h;
                }
            }
        }
        // Test houses are only consulted here. `houseAt`, and so the visit tracking, never sees
        // them, which is why the build message says entering them does not count.
        for (HousePiece h : TEST_HOUSES) {
            if (h.method_14935().method_35410(1).method_14662(pos)) return h;
        }
        return null;
    }

    /** A cada segundo, marca como visitada a casa em que cada jogador do Overworld está. */
    private static void onTick(net.minecraft.server.MinecraftServer server) {
        // Returns early unless this is the twentieth tick and lore is enabled in the config.
        if ((++tick % 20) != 0 || !com.obnonex.PenumbraMain.config().loreEnabled) return;
        for (net.minecraft.class_3222 p : server.method_3760().method_14571()) {
            if (p.method_7325() || p.method_51469().method_27983()
                    != net.minecraft.class_1937.field_25179) continue;
            // as duas casas já visitadas: nada a procurar
            com.obnonex.core.lore.LoreState s = LoreServer.state(p);
            // Once both flags are set, the structure lookup is skipped for that player on every
            // later pass.
            if (s.visitedTomHouse && s.visitedGuiHouse) continue;
            HousePiece.Kind k = houseAt(p.method_51469(), p.method_24515());
            if (k != null) visited(p, k);
        }
    }

    /** A casa cujo interior contém {@code pos}, se houver uma. */
    public static HousePiece.Kind houseAt(net.minecraft.class_3218 w, net.minecraft.class_2338 pos) {
        // Only generated houses are searched. A position inside a test house returns null.
        net.minecraft.class_3449 st = w.method_27056()
            .method_57560(pos, StructureContent.HOUSES);
        if (st == null || !st.method_16657()) return null;
        for (net.minecraft.class_3443 piece : st.method_14963()) {
            if (piece instanceof HousePiece h && h.inside().method_14662(pos)) {
                return h.kind;
            }
        }
        return null;
    }

    /** Marca a casa {@code k} como visitada. Idempotente. */
    public static void visited(net.minecraft.class_3222 p, HousePiece.Kind k) {
        com.obnonex.core.lore.LoreState s = LoreServer.state(p);
        boolean tom = k == HousePiece.Kind.TOM;
        // The early return keeps repeat calls from rewriting the attachment or logging again on
        // every tick the player stays inside.
        if (tom ? s.visitedTomHouse : s.visitedGuiHouse) return;
        if (tom) s.visitedTomHouse = true; else s.visitedGuiHouse = true;
        // Writes the modified state back through the `LoreServer.STATE` attachment after setting
        // the flag.
        p.setAttached(LoreServer.STATE, s);
        PenumbraMain.LOG.info("Penumbra[estrutura] {} entrou na casa {} ({})",
            p.method_5477().getString(), k.id, p.method_24515().method_23854());
    }

    /**
     * Dispatches on the command word. "tom", "guilberte" and "gui" build a house, "fortaleza",
     * "fortress" and "ponte" build the crossing plus annex, "observatorio" and "observatory"
     * delegate, and anything else prints the usage line.
     */
    static void build(net.minecraft.class_3222 p, String what) {
        net.minecraft.class_3218 w = p.method_51469();
        net.minecraft.class_2350 f = p.method_5735();
        switch (what) {
            case "tom", "guilberte", "gui" -> {
                HousePiece.Kind k = HousePiece.Kind.of(what);
                // a casa nasce à frente do jogador, apoiada no chão local
                net.minecraft.class_2338 c = p.method_24515().method_10079(f, Math.max(k.w(), k.d()) / 2 + 4);
                // The anchor lies ahead by half the larger footprint side plus 4. For example,
                // w=11 and d=9 give 11/2+4 = 9 blocks. The floor is the height-map value at the
                // anchor minus one.
                int ground = w.method_8624(net.minecraft.class_2902.class_2903.field_13203, c.method_10263(), c.method_10260()) - 1;
                HousePiece h = new HousePiece(k, w.method_8409().method_43055(), 0, ground, 0, f);
                net.minecraft.class_3341 b = h.method_14935();
                // Shifts the box so its center lands on the anchor. With a center at x=5 and an
                // anchor at x=100, the piece moves by 95 on x.
                h.method_14922( // centra a caixa na âncora
                    c.method_10263() - b.method_22874().method_10263(), 0,
                    c.method_10260() - b.method_22874().method_10260());
                h.method_14931(w, w.method_27056(), w.method_14178().method_12129(),
                    w.method_8409(), net.minecraft.class_3341.method_14665(),
                    new net.minecraft.class_1923(c), c);
                // Remembered so that `pieceAt` can find the test house.
                TEST_HOUSES.add(h);
                PenumbraMain.LOG.info("Penumbra[estrutura] casa {} construída em {} (teste)", k.id, c.method_23854());
                p.method_43496(net.minecraft.class_2561.method_43470(
                    "Penumbra: casa " + k.id + " em " + c.method_23854()
                        + " (de teste: entrar nela não conta, só as casas geradas; os ecos tocam)")
                    .method_27692(net.minecraft.class_124.field_1080));
            }
            case "fortaleza", "fortress", "ponte" -> {
                // o cruzamento + o porão; "ponte" constrói sob o jogador e o leva para dentro
                boolean under = what.equals("ponte");
                // The start piece is built at the origin and then moved. Its box is read before
                // the move to compute the offset.
                net.minecraft.class_3390.class_3407 start =
                    new net.minecraft.class_3390.class_3407(w.method_8409(), 0, 0);
                net.minecraft.class_3341 sb = start.method_14935();
                net.minecraft.class_2338 c = under ? p.method_24515()
                    : p.method_24515().method_10079(f, 16);
                // The vertical shift puts the bottom of the box five blocks below the player. With
                // the player at y=70 and a box minimum of 0, the piece moves up by 65.
                start.method_14922(
                    c.method_10263() - sb.method_22874().method_10263(),
                    p.method_31478() - 5 - sb.method_35416(), // cinco blocos abaixo do jogador
                    c.method_10260() - sb.method_22874().method_10260());
                // The annex is built from the start piece's box after it has moved, so it is
                // placed relative to the final crossing position.
                com.obnonex.lore.structure.FortressAnnexPiece annex =
                    new com.obnonex.lore.structure.FortressAnnexPiece(
                        w.method_8409().method_43055(), 0, start.method_14935(), f);
                // Both pieces are placed with the chunk of `c` and an unbounded box, so neither is
                // clipped to a single chunk.
                for (net.minecraft.class_3443 piece : new net.minecraft.class_3443[]{start, annex}) {
                    piece.method_14931(w, w.method_27056(), w.method_14178().method_12129(),
                        w.method_8409(), net.minecraft.class_3341.method_14665(),
                        new net.minecraft.class_1923(c), c); // caixa infinita: constrói a peça inteira
                }
                // registra o sítio: quarto de Kev, lembranças, frestas e entrada
                com.obnonex.core.structure.FortressSites.Site s = annex.site(new net.minecraft.class_1923(c).method_8324());
                // The site is keyed by the packed chunk position of `c`. It is stored in
                // `FortressData` and then marked with `method_80` so the change is kept.
                com.obnonex.lore.structure.FortressData d =
                    com.obnonex.lore.structure.FortressData.get(w);
                d.sites.put(s);
                d.method_80();
                // In "ponte" mode the fall distance is zeroed before the move. The target height
                // is the box minimum plus 5, which equals the player's original y after the shift
                // above.
                if (under) {
                    p.field_6017 = 0f;
                    p.method_5859(c.method_10263() + 0.5,
                        start.method_14935().method_35416() + 5, c.method_10260() + 0.5);
                }
                PenumbraMain.LOG.info(
                    "Penumbra[estrutura] fortaleza de teste em {}: Kev {}, lembranças {}, {} frestas",
                    c.method_23854(), com.obnonex.lore.structure.FortressData.pos(s.kevRoom()).method_23854(),
                    s.memories(), s.crevices().size());
                p.method_43496(net.minecraft.class_2561.method_43470(
                    "Penumbra: fortaleza (cruzamento + porão) em " + c.method_23854()
                        + " — entrada: tijolo rachado em "
                        + com.obnonex.lore.structure.FortressData.pos(s.entrance()).method_23854())
                    .method_27692(net.minecraft.class_124.field_1080));
            }
            case "observatorio", "observatory" -> ObservatoryServer.build(p);
            default -> p.method_43496(net.minecraft.class_2561.method_43470(
                "Penumbra: estrutura tom | guilberte | fortaleza | ponte | observatorio"));
        }
    }

    /**
     * Constrói o porão da fortaleza em volta do jogador, de modo que o ponto
     * de vista da lembrança {@code scene} caia na posição dele.
     */
    static com.obnonex.core.structure.FortressSites.Site buildAround(net.minecraft.class_3222 p,
                                                                      int scene) {
        // The crossing box is made up rather than placed. It only gives the annex something to
        // attach to, spanning 18 on x and z and from y+12 to y+22, where y is five below the
        // player.
        net.minecraft.class_3218 w = p.method_51469();
        net.minecraft.class_2350 f = p.method_5735();
        net.minecraft.class_2338 at = p.method_24515();
        int y = at.method_10264() - 5;
        net.minecraft.class_3341 crossing = new net.minecraft.class_3341(
            0, y + 10 + 2, 0, 0 + 18, y + 10 + 12, 0 + 18);
        com.obnonex.lore.structure.FortressAnnexPiece annex =
            new com.obnonex.lore.structure.FortressAnnexPiece(
                w.method_8409().method_43055(), 0, crossing, f);
        // The site is first read at the origin so that the memory room and viewpoint can be
        // computed before the annex is moved.
        long key = new net.minecraft.class_1923(at).method_8324();
        com.obnonex.core.structure.FortressSites.Site s = annex.site(key);
        // alinha a peça para que o ponto de vista da lembrança fique na posição do jogador
        net.minecraft.class_2338 m = com.obnonex.lore.structure.FortressData
            .pos(s.memories().get(com.obnonex.core.lore.MemoryScenes.siteIndex(scene)));
        com.obnonex.core.lore.MemoryProps.Frame frame =
            com.obnonex.lore.MemoryRooms.frame(scene, m, s, p.method_19538());
        net.minecraft.class_2338 v = com.obnonex.lore.MemoryRooms.pos(frame,
            com.obnonex.core.lore.MemoryProps.viewpoint(scene));
        // Shifts the annex by the player position minus the viewpoint. For example, a player at
        // (100,64,50) and a viewpoint at (7,60,3) give a shift of (93,4,47), so the viewpoint
        // lands on the player.
        annex.method_14922(
            at.method_10263() - v.method_10263(),
            at.method_10264() - v.method_10264(),
            at.method_10260() - v.method_10260());
        annex.method_14931(w, w.method_27056(), w.method_14178().method_12129(),
            w.method_8409(), net.minecraft.class_3341.method_14665(),
            new net.minecraft.class_1923(at), at);
        // relê o sítio com a peça já no lugar
        s = annex.site(key);
        com.obnonex.lore.structure.FortressData d =
            com.obnonex.lore.structure.FortressData.get(w);
        d.sites.put(s);
        d.method_80();
        PenumbraMain.LOG.info(
            "Penumbra[estrutura] porão de teste para a lembrança {} em {}", scene, at.method_23854());
        p.method_43496(net.minecraft.class_2561.method_43470(
            "Penumbra: porão da fortaleza construído em volta de você (lembrança " + scene + ")")
            .method_27692(net.minecraft.class_124.field_1080));
        return s;
    }

    /** Onde a estrutura está, relativo a quem pergunta. */
    static void locate(net.minecraft.class_3222 p, String what) {
        net.minecraft.class_3218 w = p.method_51469();
        if (what.startsWith("observ")) { ObservatoryServer.locate(p); return; }
        // The fortress report below reads memories at indices 0, 1 and 2, so it expects a site
        // with at least three memory entries.
        if (what.equals("fortaleza") || what.equals("fortress") || what.equals("ponte")) {
            com.obnonex.core.structure.FortressSites.Site s =
                com.obnonex.lore.structure.FortressData.nearest(w, p.method_24515());
            if (s == null) {
                p.method_43496(net.minecraft.class_2561.method_43470(
                    "Penumbra: nenhuma fortaleza Penumbra encontrada nesta dimensão."));
                return;
            }
            p.method_43496(net.minecraft.class_2561.method_43470(
                "Penumbra: fortaleza — entrada "
                    + com.obnonex.lore.structure.FortressData.pos(s.entrance()).method_23854()
                    + ", Kev "
                    + com.obnonex.lore.structure.FortressData.pos(s.kevRoom()).method_23854()
                    + ", oficina "
                    + com.obnonex.lore.structure.FortressData.pos(s.memories().get(0)).method_23854()
                    + ", quarto "
                    + com.obnonex.lore.structure.FortressData.pos(s.memories().get(1)).method_23854()
                    + ", varanda "
                    + com.obnonex.lore.structure.FortressData.pos(s.memories().get(2)).method_23854()
                    + ", " + s.crevices().size() + " frestas")
                .method_27692(net.minecraft.class_124.field_1080));
            return;
        }
        // Any word starting with "gui" searches the Gui house tag. Every other word, including
        // unknown ones, falls back to the Tom house tag.
        net.minecraft.class_6862<net.minecraft.class_3195> tag = what.startsWith("gui")
            ? StructureContent.GUI_HOUSE : StructureContent.TOM_HOUSE;
        // Searches within a radius of 100 around the player. A null result means nothing was
        // found, and the chat message reports that case.
        net.minecraft.class_2338 at = w.method_8487(tag, p.method_24515(), 100, false);
        p.method_43496(net.minecraft.class_2561.method_43470(at == null
            ? "Penumbra: nenhuma casa por perto."
            : "Penumbra: casa " + what + " perto de " + at.method_10263() + " ~ " + at.method_10260())
            .method_27692(net.minecraft.class_124.field_1080));
    }
}
