/*
 * Reads the room around a point and applies or undoes one disturbance variation in the world. scan
 * walks a box around the point, sorts matching positions into per-kind lists and collects
 * paintings and frames, and Scan.available turns those lists into the set of variations that have
 * a candidate right now. apply picks a candidate with the caller's Random, changes the world, and
 * returns a DisturbanceRec holding replaced block states, an entity id or tagged extra data.
 * restore later reads that record back, and block edits go through set so the replaced state is
 * stored before anything else can change it.
 */
package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.Disturbances;
import com.obnonex.core.TomHome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1534;
import net.minecraft.class_1535;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2555;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2619;
import net.minecraft.class_2621;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8242;
import net.minecraft.class_9793;
import net.minecraft.class_9796;

/**
 * Leitura de mundo e aplicação das 12 variações viáveis na base canônica. Esta classe não conhece
 * sequenciamento, regras de registro, cooldown nem naming. Ela executa exatamente o que foi pedido
 * e devolve um {@link DisturbanceRec} com os dados precisos para a restauração depois.
 */
final class DisturbanceWorld {

    /**
     * Holds only static members, so the constructor is private and nothing here creates an
     * instance.
     */
    private DisturbanceWorld() {
    }

    /** Flags de colocação de bloco usados nas trocas. */
    static final int FLAGS = 50;

    /** Raio horizontal da varredura: cômodo, não a casa. */
    static final int R = 10;

    /** Vão possível numa parede; {@code doubleWall} quando há um bloco sólido do lado de fora. */
    record Hole(class_2338 pos, boolean doubleWall) {
    }

    /** Resultado de uma varredura: posições e entidades achadas em volta do ponto. */
    static final class Scan {
        final List<class_2338> walls = new ArrayList<>();
        final List<class_2338> torches = new ArrayList<>();
        final List<class_2338> signs = new ArrayList<>();
        final List<class_2338> chests = new ArrayList<>();
        final List<class_2338> beds = new ArrayList<>();
        /**
         * Every position in closedDoors was also added to doors, so closedDoors is always a
         * subset.
         */
        final List<class_2338> closedDoors = new ArrayList<>();
        final List<class_2338> doors = new ArrayList<>();
        final List<class_2338> jukeboxes = new ArrayList<>();
        /**
         * A single wall position can appear more than once here, once for each side that faces
         * inside air.
         */
        final List<Hole> holes = new ArrayList<>();
        final List<class_1534> paintings = new ArrayList<>();
        final List<class_1533> frames = new ArrayList<>();
        /**
         * Filled by scan and read again by apply's PEEPHOLE case, so openings are judged by the
         * time of the scan, not the time of the apply.
         */
        boolean day;
        long toNight;

        /** Variações executáveis agora. Não filtra cooldown nem teto. */
        EnumSet<Disturbances.Variation> available(class_3218 level, boolean openingNow) {
            // A variation is added once any candidate passes a test like the one apply runs.
            // Adding it again to the EnumSet does nothing, so the loops need no early exit.
            var s = EnumSet.noneOf(Disturbances.Variation.class);
            if (!walls.isEmpty()) {
                s.add(Disturbances.Variation.BLOCK_SWAP);
            }
            for (class_1534 p : paintings) {
                if (!alternatives(level, p).isEmpty()) {
                    s.add(Disturbances.Variation.PAINTING);
                }
            }
            if (!frames.isEmpty()) {
                s.add(Disturbances.Variation.ITEM_FRAME);
            }
            if (!signs.isEmpty()) {
                s.add(Disturbances.Variation.SIGN);
            }
            for (class_2338 bed : beds) {
                // A fresh Random with a fixed seed makes this probe repeatable and leaves the
                // caller's random stream untouched; apply draws the real turn later.
                if (bedTurn(level, bed, new Random(0)) >= 0) {
                    s.add(Disturbances.Variation.BED);
                }
            }
            // When openingNow is false, neither PEEPHOLE nor DOOR_OPEN can be offered, however
            // many holes or closed doors the scan found.
            if (openingNow) {
                for (Hole h : holes) {
                    if (Disturbances.openingAllowed(day, toNight, h.doubleWall())) {
                        s.add(Disturbances.Variation.PEEPHOLE);
                    }
                }
                // Doors are checked with doubleWall false, so they follow the same day and toNight
                // rule as a single-thickness hole.
                if (!closedDoors.isEmpty() && Disturbances.openingAllowed(day, toNight, false)) {
                    s.add(Disturbances.Variation.DOOR_OPEN);
                }
            }
            if (!chests.isEmpty()) {
                s.add(Disturbances.Variation.CHEST_SLOT);
            }
            // ITEM_AT_DOOR needs both a chest to take the item from and a door whose insideOf cell
            // exists.
            if (!chests.isEmpty()) {
                for (class_2338 door : doors) {
                    if (insideOf(level, door) != null) {
                        s.add(Disturbances.Variation.ITEM_AT_DOOR);
                    }
                }
            }
            if (!torches.isEmpty()) {
                s.add(Disturbances.Variation.SOUL_TORCHES);
            }
            // song returns null for a position that no longer holds a class_2619 or whose
            // method_60784 check fails, so such a jukebox does not count.
            for (class_2338 jukebox : jukeboxes) {
                if (song(level, jukebox) != null) {
                    s.add(Disturbances.Variation.JUKEBOX);
                }
            }
            // Only a bed is required here, because apply falls back to the centre point c when no
            // door gives a starting cell.
            if (!beds.isEmpty()) {
                s.add(Disturbances.Variation.FOOTPRINTS);
            }
            return s;
        }
    }

    /** Caminho do id do bloco no registro. */
    static String path(class_2680 state) {
        // Keeps only the path part of the block's registry id. Disturbances.swapFor and
        // TomHome.built receive this string, and the namespace is dropped.
        return class_7923.field_41175.method_10221(state.method_26204()).method_12832();
    }

    /** Ar sem vista do céu: o lado de dentro da casa. */
    static boolean insideAir(class_3218 level, class_2338 pos) {
        return level.method_8320(pos).method_26215() && !level.method_8311(pos);
    }

    /** Varre o cômodo em volta do ponto. */
    static Scan scan(class_3218 level, class_2338 c) {
        Scan s = new Scan();
        var dim = level.method_8597();
        // In a dimension where comp_642 is false, day stays false and toNight stays 0, which is
        // the pair Disturbances.openingAllowed then sees.
        s.day = dim.comp_642() && level.method_8530();
        s.toNight = dim.comp_642() ? Disturbances.ticksToNight(level.method_8532()) : 0;

        // Covers c offset from (-10,-4,-10) to (10,5,10): 21 × 10 × 21 = 4410 positions, of which
        // only non-air ones are classified.
        for (class_2338 mp : class_2338.method_10097(
                c.method_10069(-R, -4, -R), c.method_10069(R, 5, R))) {
            class_2680 st = level.method_8320(mp);
            if (st.method_26215()) {
                continue;
            }
            class_2338 pos = mp.method_10062();
            // The branches form one chain, so each position lands in at most one list. A torch,
            // bed, door, jukebox or block-entity position never reaches the wall test at the end.
            if (st.method_27852(class_2246.field_10336) || st.method_27852(class_2246.field_10099)) {
                s.torches.add(pos);
            } else if (st.method_26204() instanceof class_2244) {
                // A bed is kept only at the part whose field_9967 equals field_12560 and whose
                // field_9968 flag is false. bedTurn and the BED case treat that stored position as
                // the head.
                if (st.method_11654(class_2244.field_9967) == class_2742.field_12560
                        && !st.method_11654(class_2244.field_9968)) {
                    s.beds.add(pos);
                }
            } else if (st.method_26204() instanceof class_2323 && st.method_26164(class_3481.field_15494)) {
                // Only the door part with field_10946 equal to field_12607 is kept. DOOR_OPEN
                // later edits this position and the one above it, so the stored position must be
                // that lower one.
                if (st.method_11654(class_2323.field_10946) == class_2756.field_12607) {
                    s.doors.add(pos);
                    if (!st.method_11654(class_2323.field_10945)) {
                        s.closedDoors.add(pos);
                    }
                }
            } else if (st.method_27852(class_2246.field_10223)) {
                s.jukeboxes.add(pos);
            } else if (st.method_31709()) {
                class_2586 be = level.method_8321(pos);
                if (be instanceof class_2625 sign
                        && Disturbances.signEdit(lines(sign.method_49853()), new Random(0)) != null) {
                    s.signs.add(pos);
                } else if (be instanceof class_2621 chest) {
                    // A chest qualifies only when method_54869 is null, method_5442 is false and
                    // its block is one of the three listed. CHEST_SLOT and ITEM_AT_DOOR both draw
                    // from this list.
                    if (chest.method_54869() == null && !chest.method_5442()
                            && (st.method_27852(class_2246.field_10034) || st.method_27852(class_2246.field_16328)
                                    || st.method_27852(class_2246.field_10380))) {
                        s.chests.add(pos);
                    }
                }
            } else if (st == st.method_26204().method_9564()
                    && st.method_26216(level, pos)) {
                wall(level, pos, st, c, s);
            }
        }

        class_238 box = new class_238(c).method_1009(R, 5, R);
        s.paintings.addAll(level.method_8390(class_1534.class, box, p -> true));
        // Paintings are all kept and filtered later by alternatives. Frames whose method_6940
        // stack is empty are left out.
        s.frames.addAll(level.method_8390(class_1533.class, box, f -> !f.method_6940().method_7960()));
        return s;
    }

    /** Parede voltada para dentro: anota os vãos possíveis e se o bloco pode ser trocado. */
    private static void wall(class_3218 level, class_2338 pos, class_2680 st, class_2338 c, Scan s) {
        String path = path(st);
        boolean faceInside = false;
        // faceInside becomes true if any checked neighbour is inside air. A hole is only recorded
        // for a side that also passes every check below.
        for (class_2350 d : class_2350.class_2353.field_11062) {
            if (insideAir(level, pos.method_10093(d))) {
                faceInside = true;
                class_2338 inside = pos.method_10093(d);
                // A hole needs all of these: a wall block that TomHome.built accepts, inside air
                // on both the cell facing the wall and the one below it, a method_26212 floor two
                // below that cell, and method_26216 blocks above and below the wall.
                if (TomHome.built(path)
                        && insideAir(level, inside.method_10074())
                        && level.method_8320(inside.method_10087(2))
                        .method_26212(level, inside.method_10087(2))
                        && level.method_8320(pos.method_10084()).method_26216(level, pos.method_10084())
                        && level.method_8320(pos.method_10074()).method_26216(level, pos.method_10074())) {
                    class_2338 outside = pos.method_10093(d.method_10153());
                    class_2680 o = level.method_8320(outside);
                    // Both the outside and the inside cell must pass the method_15769 fluid check,
                    // or no hole is recorded for this side.
                    if (level.method_8316(outside).method_15769()
                            && level.method_8316(inside).method_15769()) {
                        // Open air to the sky outside gives a single-thickness hole. A
                        // method_26216 block outside gives doubleWall true. Anything else, such as
                        // a non-solid block, gives no hole.
                        if (o.method_26215() && level.method_8311(outside)) {
                            s.holes.add(new Hole(pos, false));
                        } else if (o.method_26216(level, outside)) {
                            s.holes.add(new Hole(pos, true));
                        }
                    }
                }
            }
        }
        // Só troca a parede na faixa de altura que o jogador vê, do piso à cabeça.
        if (!faceInside || pos.method_10264() < c.method_10264() - 1 || pos.method_10264() > c.method_10264() + 3) {
            // With c at y 64, only wall blocks from y 63 through y 67 pass this check and can be
            // swapped.
            return;
        }
        String m = Disturbances.swapFor(path);
        // A null from swapFor means the block's path has no swap target, so the block stays out of
        // walls.
        if (m == null) {
            return;
        }
        class_2248 to = class_7923.field_41175.method_10223(class_2960.method_60656(m));
        // The target must not be field_10124 and its default state must pass the same method_26216
        // test the wall passed. This keeps the swapped block meeting the scan's wall rule.
        if (to != class_2246.field_10124 && to.method_9564().method_26216(level, pos)) {
            s.walls.add(pos);
        }
    }

    /**
     * Always returns four entries, indexes 0 to 3, each read with the second argument false. scan
     * uses them to test for an edit, and SIGN uses them to pick an edit and save the original
     * text.
     */
    static String[] lines(class_8242 text) {
        String[] out = new String[4];
        for (int i = 0; i < 4; i++) {
            out[i] = text.method_49859(i, false).getString();
        }
        return out;
    }

    /** Outras variantes de quadro com a mesma largura e altura. */
    static List<class_6880<class_1535>> alternatives(class_3218 level, class_1534 painting) {
        // Matches by identity (v != current) plus equal comp_2670 and comp_2671. An empty result
        // keeps the painting out of available and out of PAINTING's candidates.
        class_1535 current = painting.method_43404().comp_349();
        class_2378<class_1535> registry =
                level.method_30349().method_30530(class_7924.field_41209);
        List<class_6880<class_1535>> out = new ArrayList<>();
        registry.method_40270().forEach(h -> {
            class_1535 v = h.comp_349();
            if (v != current
                    && v.comp_2670() == current.comp_2670()
                    && v.comp_2671() == current.comp_2671()) {
                out.add(h);
            }
        });
        return out;
    }

    /**
     * Returns null when the position holds no class_2619 or its method_60784 check succeeds. If a
     * disc is present, it resolves that disc, which may still give null; with no disc, it uses the
     * fixed field_52047 entry.
     */
    static class_6880<class_9793> song(class_3218 level, class_2338 pos) {
        if (!(level.method_8321(pos) instanceof class_2619 jb)
                || jb.method_60784().method_60754()) {
            return null;
        }
        class_1799 disc = jb.method_54079();
        if (!disc.method_7960()) {
            return class_9793.method_60753(level.method_30349(), disc).orElse(null);
        }
        // Sem disco: usa uma faixa fixa.
        return level.method_30349().method_30530(class_7924.field_52176)
                .method_40264(class_9796.field_52047).orElse(null);
    }

    /**
     * Maps the four listed directions to 0 to 3. Any other value falls to 3, the same index as
     * field_11039.
     */
    static int dirIndex(class_2350 d) { return switch (d) {
        case field_11043 -> 0;
        case field_11034 -> 1;
        case field_11035 -> 2;
        default -> 3;
    }; }

    /**
     * The inverse of dirIndex for indexes 0 to 3, so dirOf(dirIndex(d)) returns d for each of the
     * four directions. Any other index throws.
     */
    static class_2350 dirOf(int i) {
        return new class_2350[]{
                class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039}[i];
    }

    /** Um giro viável da cama, ou -1: a nova ponta precisa de ar, chão firme e nenhuma entidade. */
    static int bedTurn(class_3218 level, class_2338 head, Random rnd) {
        // Returns -1 for a position that is not a class_2244 block. Otherwise the choice is left
        // to Disturbances.bedTurn with the current facing index and the four free flags.
        class_2680 st = level.method_8320(head);
        if (!(st.method_26204() instanceof class_2244)) {
            return -1;
        }
        boolean[] free = new boolean[4];
        for (int i = 0; i < 4; i++) {
            // For index i, the candidate foot sits one step from head opposite dirOf(i). The cell
            // holding the current foot is normally not air, so its flag comes out false.
            class_2338 foot = head.method_10093(dirOf(i).method_10153());
            free[i] = level.method_8320(foot).method_26215()
                    && level.method_8320(foot.method_10074()).method_26212(level, foot.method_10074())
                    && level.method_8335(null, new class_238(foot)).isEmpty();
        }
        return Disturbances.bedTurn(dirIndex(st.method_11654(class_2244.field_11177)), free, rnd);
    }

    static <T> T any(List<T> list, Random rnd) {
        // Returns null on an empty list, otherwise an element at a uniformly drawn index.
        return list.isEmpty() ? null : list.get(rnd.nextInt(list.size()));
    }

    /** Coloca um bloco e anota o que saiu — a restauração não pode depender do mundo depois. */
    static void set(class_3218 level, DisturbanceRec rec, class_2338 pos, class_2680 now) {
        // The original state must be read before the placement; reading it after would record the
        // new state twice and make restore a no-op.
        class_2680 orig = level.method_8320(pos);
        level.method_8652(pos, now, 50);
        rec.changes.add(new DisturbanceRec.Change(pos.method_10062(), orig, now));
    }

    /**
     * Aplica a variação sorteada. Devolve {@code null} quando, olhando o mundo de perto, não há onde
     * aplicá-la.
     */
    static DisturbanceRec apply(class_3218 level, Scan s, Disturbances.Variation v, class_2338 c,
                                Disturbances.Entry e, Random rnd) {
        // The dimension id goes into every record so restore can be matched to the right level.
        // Each case returns null when nothing fits, and in that case no Change is recorded.
        String dim = level.method_27983().method_29177().toString();
        switch (v) {
            case BLOCK_SWAP -> {
                class_2338 pos = any(s.walls, rnd);
                if (pos == null) {
                    return null;
                }
                DisturbanceRec r = new DisturbanceRec(e, dim, pos);
                // The swap target is looked up again from the block present now, not from the
                // scan's data.
                class_2248 to = class_7923.field_41175.method_10223(class_2960.method_60656(
                        Disturbances.swapFor(path(level.method_8320(pos)))));
                set(level, r, pos, to.method_9564());
                // The "o que" string joins the original and new block paths, taken from the only
                // Change this case makes.
                r.extra.method_10582("o que", path(r.changes.get(0).orig()) + " -> "
                        + path(r.changes.get(0).now()));
                return r;
            }
            case PEEPHOLE -> {
                // Holes are filtered again with the day and toNight saved at scan time, using the
                // same rule available applied.
                List<Hole> ok = new ArrayList<>();
                for (Hole h : s.holes) {
                    if (Disturbances.openingAllowed(s.day, s.toNight, h.doubleWall())) {
                        ok.add(h);
                    }
                }
                Hole h = any(ok, rnd);
                if (h == null) {
                    return null;
                }
                DisturbanceRec r = new DisturbanceRec(e, dim, h.pos());
                set(level, r, h.pos(), class_2246.field_10124.method_9564());
                r.extra.method_10556("dupla", h.doubleWall());
                return r;
            }
            case DOOR_OPEN -> {
                class_2338 pos = any(s.closedDoors, rnd);
                if (pos == null) {
                    return null;
                }
                DisturbanceRec r = new DisturbanceRec(e, dim, pos);
                // The upper part is checked before any set call, so a failed check leaves the
                // world untouched. Both parts are then recorded as separate Changes, and restore
                // puts both back.
                class_2680 lower = level.method_8320(pos);
                class_2680 upper = level.method_8320(pos.method_10084());
                if (!(upper.method_26204() instanceof class_2323)) {
                    return null;
                }
                set(level, r, pos, lower.method_11657(class_2323.field_10945, true));
                set(level, r, pos.method_10084(), upper.method_11657(class_2323.field_10945, true));
                return r;
            }
            case SOUL_TORCHES -> {
                if (s.torches.isEmpty()) {
                    return null;
                }
                // Troca as tochas do cômodo, até 12.
                DisturbanceRec r = new DisturbanceRec(e, dim, s.torches.get(0));
                for (class_2338 pos : s.torches) {
                    if (r.changes.size() >= 12) {
                        break;
                    }
                    class_2680 st = level.method_8320(pos);
                    set(level, r, pos, st.method_27852(class_2246.field_10099)
                            ? class_2246.field_22093.method_9564()
                                    .method_11657(class_2555.field_11731,
                                            st.method_11654(class_2555.field_11731))
                            : class_2246.field_22092.method_9564());
                }
                return r;
            }
            case BED -> {
                // Beds are tried in scan order, and the first one with a feasible turn is used.
                // rnd only steers the turn chosen inside bedTurn.
                for (class_2338 head : s.beds) {
                    int t = bedTurn(level, head, rnd);
                    if (t < 0) {
                        continue;
                    }
                    class_2680 ph = level.method_8320(head);
                    class_2350 oldFoot = ph.method_11654(class_2244.field_11177);
                    class_2350 newFoot = dirOf(t);
                    // pf is where the foot is now and nf is where it goes, each one step from head
                    // opposite its facing.
                    class_2338 pf = head.method_10093(oldFoot.method_10153());
                    class_2338 nf = head.method_10093(newFoot.method_10153());
                    class_2680 pfb = level.method_8320(pf);
                    // Skips a bed whose current foot is not a bed block, so a broken bed is never
                    // turned.
                    if (!(pfb.method_26204() instanceof class_2244)) {
                        continue;
                    }
                    DisturbanceRec r = new DisturbanceRec(e, dim, head);
                    set(level, r, pf, class_2246.field_10124.method_9564());
                    set(level, r, head, ph.method_11657(class_2244.field_11177, newFoot));
                    set(level, r, nf, pfb.method_11657(class_2244.field_11177, newFoot));
                    return r;
                }
                return null;
            }
            case SIGN -> {
                class_2338 pos = any(s.signs, rnd);
                // The block entity is checked again because the world may have changed since the
                // scan. signEdit here uses the caller's rnd, so it can pick a different edit than
                // scan's fixed-seed probe.
                if (pos == null || !(level.method_8321(pos) instanceof class_2625 sign)) {
                    return null;
                }
                class_8242 front = sign.method_49853();
                String[] lines = lines(front);
                Disturbances.SignEdit ed = Disturbances.signEdit(lines, rnd);
                if (ed == null) {
                    return null;
                }
                DisturbanceRec r = new DisturbanceRec(e, dim, pos);
                var orig = front.method_49859(ed.line(), false);
                // The new text takes the method_10866 value of the line it replaces. restore does
                // the same when writing the original back.
                sign.method_49840(front.method_49857(ed.line(),
                        class_2561.method_43470(ed.text()).method_10862(orig.method_10866())), true);
                sign.method_5431();
                class_2680 st = level.method_8320(pos);
                level.method_8413(pos, st, st, 3);
                r.extra.method_10569("line", ed.line());
                // Both the original and the written text are kept, because restore only reverts if
                // the line still reads exactly "now".
                r.extra.method_10582("orig", lines[ed.line()]);
                r.extra.method_10582("now", ed.text());
                return r;
            }
            case CHEST_SLOT -> {
                class_2338 pos = any(s.chests, rnd);
                if (pos == null || !(level.method_8321(pos) instanceof class_1263 box)) {
                    return null;
                }
                // Each slot is marked full or empty. chestSwap gets only these flags and returns
                // two slot indexes or null.
                boolean[] full = new boolean[box.method_5439()];
                for (int i = 0; i < full.length; i++) {
                    full[i] = !box.method_5438(i).method_7960();
                }
                int[] sw = Disturbances.chestSwap(full, rnd);
                if (sw == null) {
                    return null;
                }
                class_1799 a = box.method_5438(sw[0]).method_7972();
                class_1799 b = box.method_5438(sw[1]).method_7972();
                box.method_5447(sw[0], b);
                box.method_5447(sw[1], a);
                box.method_5431();
                DisturbanceRec r = new DisturbanceRec(e, dim, pos);
                r.extra.method_10569("from", sw[0]);
                r.extra.method_10569("to", sw[1]);
                // Guarda os itens, não só os slots: a volta confere se ainda são os mesmos.
                r.extra.method_10566("a", a.method_57375(level.method_30349()));
                r.extra.method_10566("b", b.method_57375(level.method_30349()));
                return r;
            }
            case ITEM_AT_DOOR -> {
                class_2338 inside = null;
                class_2338 door = null;
                // The door is the first one in scan order with an inside cell, not a random one,
                // while the chest is drawn at random.
                for (class_2338 d : s.doors) {
                    inside = insideOf(level, d);
                    if (inside != null) {
                        door = d;
                        break;
                    }
                }
                class_2338 chest = any(s.chests, rnd);
                if (inside == null || chest == null
                        || !(level.method_8321(chest) instanceof class_1263 box)) {
                    return null;
                }
                int[] counts = new int[box.method_5439()];
                for (int i = 0; i < counts.length; i++) {
                    counts[i] = box.method_5438(i).method_7947();
                }
                // takeOne receives the stack count of every slot and returns a slot index, or a
                // negative value when it finds none.
                int slot = Disturbances.takeOne(counts, rnd);
                if (slot < 0) {
                    return null;
                }
                class_1799 one = box.method_5438(slot).method_7971(1);
                box.method_5431();
                // The item is placed 0.3 to 0.7 into the inside cell on both horizontal axes, 0.05
                // above its floor, with zero velocity.
                class_1542 ie = new class_1542(level,
                        inside.method_10263() + 0.3 + rnd.nextDouble() * 0.4,
                        inside.method_10264() + 0.05,
                        inside.method_10260() + 0.3 + rnd.nextDouble() * 0.4, one, 0, 0, 0);
                ie.method_35190();
                // restore calls method_5684(false) on this entity whenever it gives up and leaves
                // the item on the ground.
                ie.method_5684(true);
                ie.method_6982(0);
                level.method_8649(ie);
                DisturbanceRec r = new DisturbanceRec(e, dim, inside);
                r.entity = ie.method_5667();
                // Chest and door positions are packed with method_10063 into longs. restore
                // unpacks the chest with method_10092 to return the item.
                r.extra.method_10544("chest", chest.method_10063());
                r.extra.method_10544("door", door.method_10063());
                r.extra.method_10569("slot", slot);
                r.extra.method_10566("item", one.method_57358(level.method_30349()));
                return r;
            }
            case PAINTING -> {
                List<class_1534> ok = new ArrayList<>();
                for (class_1534 p : s.paintings) {
                    // Only paintings with at least one same-size variant stay candidates. The list
                    // for the chosen one is computed again to pick the target.
                    if (!alternatives(level, p).isEmpty()) {
                        ok.add(p);
                    }
                }
                class_1534 p = any(ok, rnd);
                if (p == null) {
                    return null;
                }
                class_6880<class_1535> to = any(alternatives(level, p), rnd);
                DisturbanceRec r = new DisturbanceRec(e, dim, p.method_24515());
                r.entity = p.method_5667();
                // The variants are saved as method_55840 strings. restore rebuilds the original
                // one from this id with method_60654.
                r.extra.method_10582("orig", p.method_43404().method_55840());
                r.extra.method_10582("now", to.method_55840());
                p.method_43402(to);
                return r;
            }
            case ITEM_FRAME -> {
                class_1533 f = any(s.frames, rnd);
                if (f == null) {
                    return null;
                }
                DisturbanceRec r = new DisturbanceRec(e, dim, f.method_24515());
                int orig = f.method_6934();
                // Adding 2 or 4 modulo 8 never gives back orig for orig from 0 to 7. For example,
                // 7 + 2 gives 1 and 6 + 4 gives 2. This lets restore tell from "now" whether the
                // frame still shows the change.
                int now = (orig + (rnd.nextBoolean() ? 2 : 4)) % 8;
                r.entity = f.method_5667();
                r.extra.method_10569("orig", orig);
                r.extra.method_10569("now", now);
                f.method_6939(now);
                return r;
            }
            case JUKEBOX -> {
                // No block or entity is touched; the record only stores the sound id of the first
                // jukebox in scan order that yields a song.
                for (class_2338 pos : s.jukeboxes) {
                    class_6880<class_9793> song = song(level, pos);
                    if (song == null) {
                        continue;
                    }
                    DisturbanceRec r = new DisturbanceRec(e, dim, pos);
                    r.extra.method_10582("sound", song.comp_349().comp_2835().comp_349()
                            .method_14833().toString());
                    return r;
                }
                return null;
            }
            case FOOTPRINTS -> {
                // Passos da porta (ou do ponto) até o ponto, e dali até a cama.
                class_2338 bed = any(s.beds, rnd);
                if (bed == null) {
                    return null;
                }
                class_2338 from = null;
                for (class_2338 d : s.doors) {
                    if ((from = insideOf(level, d)) != null) {
                        break;
                    }
                }
                if (from == null) {
                    from = c;
                }
                // Both legs start and end at cell centres (+0.5) with a 0.9 spacing. The first leg
                // runs from the door's inside cell, or from c itself, to c, and the second runs
                // from c to the bed.
                List<double[]> steps = new ArrayList<>(Disturbances.footprints(
                        from.method_10263() + 0.5, from.method_10260() + 0.5,
                        c.method_10263() + 0.5, c.method_10260() + 0.5, 0.9));
                steps.addAll(Disturbances.footprints(
                        c.method_10263() + 0.5, c.method_10260() + 0.5,
                        bed.method_10263() + 0.5, bed.method_10260() + 0.5, 0.9));
                if (steps.size() < 2) {
                    return null;
                }
                DisturbanceRec r = new DisturbanceRec(e, dim, bed);
                var list = new class_2499();
                // Each step is stored as an "x,z" string. The bed's y is stored once, since every
                // step shares it.
                for (double[] s2 : steps) {
                    list.add(class_2519.method_23256(s2[0] + "," + s2[1]));
                }
                r.extra.method_10566("steps", list);
                r.extra.method_10569("y", bed.method_10264());
                return r;
            }
            default -> { }
        }
        return null;
    }

    /** A célula de dentro do cômodo ao lado da porta, com chão firme, ou {@code null}. */
    static class_2338 insideOf(class_3218 level, class_2338 door) {
        class_2680 st = level.method_8320(door);
        if (!(st.method_26204() instanceof class_2323)) {
            return null;
        }
        class_2350 f = st.method_11654(class_2323.field_10938);
        // Tries the door's field_10938 side first, then the opposite side. It returns the first
        // cell that is inside air over a method_26212 floor.
        for (class_2350 d : new class_2350[]{f, f.method_10153()}) {
            class_2338 p = door.method_10093(d);
            if (insideAir(level, p) && level.method_8320(p.method_10074())
                    .method_26212(level, p.method_10074())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Desfaz a perturbação. {@code false} quando ainda não dá para desfazer e é preciso tentar de
     * novo depois.
     */
    static boolean restore(class_3218 level, DisturbanceRec rec) {
        // A sensory variation changed nothing lasting, so it counts as undone at once.
        Disturbances.Variation v = rec.e.v;
        if (v.sensory) {
            return true;
        }
        if (!rec.changes.isEmpty()) {
            boolean intact = true;
            // intact is true only if every changed position still holds exactly the state that was
            // placed.
            for (DisturbanceRec.Change ch : rec.changes) {
                intact &= level.method_8320(ch.pos()).equals(ch.now());
            }
            if (v == Disturbances.Variation.BED && !intact) {
                // Se o jogador mexeu na cama, ela fica como está.
                log("cama mexida pelo jogador: fica como está em " + rec.at.method_23854());
                return true;
            }
            // Cama desfaz na ordem inversa da aplicação.
            List<DisturbanceRec.Change> order = new ArrayList<>(rec.changes);
            if (v == Disturbances.Variation.BED) {
                Collections.reverse(order);
            }
            for (DisturbanceRec.Change ch : order) {
                if (!level.method_8320(ch.pos()).equals(ch.now())) {
                    continue; // o jogador mexeu; não atropela
                }
                // Only an original that passes method_26216 waits for the cell to be free of
                // entities. Other originals are written back at once.
                if (ch.orig().method_26216(level, ch.pos())
                        && !level.method_8335(null, new class_238(ch.pos())).isEmpty()) {
                    // Bloco sólido não volta por cima de uma entidade: tenta de novo depois.
                    return false;
                }
                level.method_8652(ch.pos(), ch.orig(), 50);
            }
            return true;
        }
        switch (v) {
            case SIGN -> {
                if (level.method_8321(rec.at) instanceof class_2625 sign) {
                    // The check compares plain strings, so a line the player rewrote to the same
                    // text is still treated as ours and reverted.
                    int line = rec.extra.method_10550("line");
                    class_8242 t = sign.method_49853();
                    // Só desfaz se a linha ainda é a que foi escrita: se o jogador botou outra,
                    // ela fica.
                    if (t.method_49859(line, false).getString()
                            .equals(rec.extra.method_10558("now"))) {
                        var cur = t.method_49859(line, false);
                        sign.method_49840(t.method_49857(line, class_2561.method_43470(
                                rec.extra.method_10558("orig")).method_10862(cur.method_10866())), true);
                        sign.method_5431();
                        class_2680 st = level.method_8320(rec.at);
                        level.method_8413(rec.at, st, st, 3);
                    }
                }
                return true;
            }
            case CHEST_SLOT -> {
                if (level.method_8321(rec.at) instanceof class_1263 box) {
                    int from = rec.extra.method_10550("from");
                    int to = rec.extra.method_10550("to");
                    class_1799 a = class_1799.method_57359(level.method_30349(),
                            rec.extra.method_10562("a"));
                    class_1799 b = class_1799.method_57359(level.method_30349(),
                            rec.extra.method_10562("b"));
                    // Só troca de volta se o que está lá ainda é o trocado.
                    if (to < box.method_5439()
                            && class_1799.method_7973(box.method_5438(from), b)
                            && class_1799.method_7973(box.method_5438(to), a)) {
                        box.method_5447(from, a);
                        box.method_5447(to, b);
                        box.method_5431();
                    }
                }
                return true;
            }
            case ITEM_AT_DOOR -> {
                class_1297 en = level.method_14190(rec.entity);
                if (en == null) {
                    // Sem a entidade e fora da área carregada: tenta de novo depois.
                    return !level.method_8393(rec.at.method_10263() >> 4, rec.at.method_10260() >> 4)
                            ? false : rec.e.seen >= 0;
                }
                // An entity that is no longer a class_1542 or fails method_5805 leaves nothing to
                // return, so the record counts as done.
                if (!(en instanceof class_1542 it) || !it.method_5805()) {
                    return true;
                }
                class_2338 chest = class_2338.method_10092(rec.extra.method_10537("chest"));
                if (!(level.method_8321(chest) instanceof class_1263 box)) {
                    it.method_5684(false);
                    return true;
                }
                class_1799 st = it.method_6983();
                int slot = rec.extra.method_10550("slot");
                // put first tries the recorded slot, then any empty slot. If both fail, the item
                // stays on the ground.
                if (!put(box, slot, st)) {
                    // Baú cheio: o item fica no chão.
                    it.method_5684(false);
                    log("baú cheio: o item fica no chão em " + rec.at.method_23854());
                    return true;
                }
                box.method_5431();
                it.method_31472();
                return true;
            }
            case PAINTING -> {
                class_1297 en = level.method_14190(rec.entity);
                if (en == null) {
                    // This has the same outcome as the ITEM_AT_DOOR check: false while the chunk
                    // is not loaded, otherwise the result of seen >= 0.
                    return level.method_8393(rec.at.method_10263() >> 4, rec.at.method_10260() >> 4)
                            && rec.e.seen >= 0;
                }
                if (en instanceof class_1534 p && p.method_43404().method_55840()
                        .equals(rec.extra.method_10558("now"))) {
                    // Só desfaz se a variante ainda é a que foi posta.
                    level.method_30349()
                            .method_30530(class_7924.field_41209)
                            .method_55841(class_2960.method_60654(rec.extra.method_10558("orig")))
                            .ifPresent(p::method_43402);
                }
                return true;
            }
            case ITEM_FRAME -> {
                class_1297 en = level.method_14190(rec.entity);
                if (en == null) {
                    return level.method_8393(rec.at.method_10263() >> 4, rec.at.method_10260() >> 4)
                            && rec.e.seen >= 0;
                }
                // The frame's value is reverted only while it still equals the value this code
                // set.
                if (en instanceof class_1533 f && f.method_6934() == rec.extra.method_10550("now")) {
                    f.method_6939(rec.extra.method_10550("orig"));
                }
                return true;
            }
            default -> {
                return true;
            }
        }
    }

    static boolean put(class_1263 box, int slot, class_1799 st) {
        // The recorded slot is used only if it still exists. An empty slot takes st whole, and a
        // matching stack merges if the total fits. For example, a count of 63 plus 1 with a limit
        // of 64 gives 64, which fits.
        if (slot < box.method_5439()) {
            class_1799 cur = box.method_5438(slot);
            if (cur.method_7960()) {
                box.method_5447(slot, st.method_7972());
                return true;
            }
            if (class_1799.method_31577(cur, st)
                    && cur.method_7947() + st.method_7947() <= cur.method_7914()) {
                // This grows the stack already in the slot rather than setting a new one. The
                // caller calls method_5431 afterwards.
                cur.method_7933(st.method_7947());
                return true;
            }
        }
        // Falls back to the first empty slot from index 0. It returns false only when the box has
        // no empty slot.
        for (int i = 0; i < box.method_5439(); i++) {
            if (box.method_5438(i).method_7960()) {
                box.method_5447(i, st.method_7972());
                return true;
            }
        }
        return false;
    }

    static void log(String s) {
        // Every message gets the "Penumbra[base]" prefix at info level.
        PenumbraMain.LOG.info("Penumbra[base] {}", s);
    }
}
