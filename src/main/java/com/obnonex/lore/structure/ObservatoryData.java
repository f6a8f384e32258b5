/*
 * Persists, per world, where the observatory and its bridge were placed and which chunks have
 * already been drawn, and derives from that the site description other code queries. set() records
 * a placement, then clears the painted chunks and the caches. read() and method_75 move the same
 * fields to and from NBT under Portuguese keys. The observatory piece, bridge piece and
 * ObservatorySite are rebuilt lazily from the stored seed and coordinates. chunks() and pending()
 * list the chunks both structures touch and those still left to draw.
 */
package com.obnonex.lore.structure;

import com.obnonex.core.lore.MemoryProps;
import com.obnonex.core.structure.Blueprint;
import com.obnonex.core.structure.FortressSites;
import com.obnonex.core.structure.KailanBridgePlan;
import com.obnonex.core.structure.ObservatoryPlan;
import com.obnonex.core.structure.ObservatorySite;
import com.obnonex.lore.ObservatoryServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_7225;

/** Persistência do observatório de Kailan: a semente, a posição da ilha e da
 *  ponte e os chunks já pintados. */
public final class ObservatoryData extends class_18 {
    /**
     * Name under which data() fetches this object from the world's persistent state.
     */
    public static final String NAME = "penumbra_observatorio";

    public boolean placed;
    /** modo de teste, repassado ao {@link ObservatorySite}. */
    public boolean test;
    public long seed;
    public int ox, oy, oz;
    public class_2350 facing = class_2350.field_11043;
    /**
     * Bridge endpoints (ax,az) and (bx,bz) and deck height by, passed unchanged to the bridge
     * piece.
     */
    public int ax, az, bx, bz, by;
    /**
     * Packed chunk positions; the linked set keeps insertion order, which is also the order they
     * are saved in.
     */
    public final Set<Long> painted = new LinkedHashSet<>();

    /** caches derivados — recomputados do plano sorteado, nunca persistidos. */
    private ObservatoryPiece piece;
    private KailanBridgePiece bridge;
    private ObservatorySite site;

    /**
     * The no-arg constructor gives an empty, unplaced record; read restores a saved one.
     */
    static final class_18.class_8645<ObservatoryData> TYPE =
        new class_18.class_8645<>(ObservatoryData::new, ObservatoryData::read, null);

    public static ObservatoryData data(class_3218 world) {
        return world.method_17983().method_17924(TYPE, NAME);
    }

    /** O observatório deste mundo; no Overworld é colocado na primeira
     *  consulta. Null enquanto não estiver colocado. */
    public static ObservatorySite get(class_3218 world) {
        ObservatoryData d = data(world);
        // Only the Overworld triggers placement; in other dimensions the result stays null unless
        // placed is already true.
        if (!d.placed && world.method_27983() == class_1937.field_25181)
            ObservatoryServer.place(world, d);
        // placed is read again after place(), so the site is returned only if that call set it.
        return d.placed ? d.site() : null;
    }

    public static class_2338 pos(FortressSites.P p) {
        return p == null ? null : new class_2338(p.x(), p.y(), p.z());
    }

    private static FortressSites.P fromPos(class_2338 p) { return new FortressSites.P(p.method_10263(), p.method_10264(), p.method_10260()); }

    public void set(long seed, class_3341 island, class_2350 facing, int ax, int az, int bx, int bz, int by, boolean test) {
        this.placed = true;
        this.test = test;
        this.seed = seed;
        this.ox = island.method_35415(); this.oy = island.method_35416(); this.oz = island.method_35417();
        this.facing = facing;
        this.ax = ax; this.az = az; this.bx = bx; this.bz = bz; this.by = by;
        this.painted.clear();
        // Dropping the caches makes the next piece(), bridge() or site() call rebuild from the new
        // values; method_80 then marks the data as changed so it gets saved.
        this.piece = null; this.bridge = null; this.site = null;
        this.method_80();
    }

    public ObservatoryPiece piece() {
        if (this.piece == null) this.piece = new ObservatoryPiece(this.seed, this.ox, this.oy, this.oz, this.facing);
        return this.piece;
    }

    public KailanBridgePiece bridge() {
        // XOR with 0x5eed gives the bridge its own seed, still fixed by the one stored seed.
        if (this.bridge == null) this.bridge = new KailanBridgePiece(this.seed ^ 0x5eedL, this.ax, this.az, this.bx, this.bz, this.by);
        return this.bridge;
    }

    private static int[] xyz(class_2338 p) {
        return new int[]{p.method_10263(), p.method_10264(), p.method_10260()};
    }

    public ObservatorySite site() {
        if (this.site != null) return this.site;
        ObservatoryPiece o = this.piece();
        Blueprint bp = o.plan();
        List<FortressSites.P> mem = new ArrayList<>();
        // Memory, prop and named markers are converted from local to world coordinates through the
        // piece, so rotation is applied; every name in MEMORIES and PROPS must exist among the
        // plan markers.
        for (String m : ObservatoryPlan.MEMORIES) mem.add(fromPos(o.world(bp.markers.get(m))));
        Map<String, FortressSites.P> props = new HashMap<>();
        Map<String, FortressSites.P> spots = new HashMap<>();
        for (String p : ObservatoryPlan.PROPS) props.put(p, fromPos(o.world(bp.markers.get(p))));
        // spots receives every observatory marker, including those already added to mem and props.
        for (Map.Entry<String, int[]> e : bp.markers.entrySet()) {
            spots.put(e.getKey(), fromPos(o.world(e.getValue())));
        }
        // marcadores da ponte: os de folha mantêm o nome, os demais ganham o prefixo "ponte_"
        KailanBridgePlan bp2 = this.bridge().plan();
        for (Map.Entry<String, int[]> e : bp2.markers.entrySet()) {
            int[] p = e.getValue();
            // Bridge markers are already world coordinates and are copied without conversion; put
            // replaces, so a bridge key equal to an observatory marker name overwrites that entry.
            spots.put(e.getKey().startsWith("folha") ? e.getKey() : "ponte_" + e.getKey(),
                new FortressSites.P(p[0], p[1], p[2]));
        }
        List<FortressSites.P> path = new ArrayList<>();
        for (int[] p : bp2.path) path.add(new FortressSites.P(p[0], p[1], p[2]));
        // o ponto do caminho no meio de cada vão
        List<FortressSites.P> holes = new ArrayList<>();
        for (KailanBridgePlan.Gap g : bp2.gaps) {
            // Index of the middle path point of a gap, capped at the last index. Example: start 4
            // and length 3 give round(5.5)=6; with a 5-point path it becomes 4.
            int i = (int) Math.min(path.size() - 1, Math.round(g.start() + g.length() / 2.0));
            holes.add(path.get(i));
        }
        // The corners of the piece box become the site's min and max points.
        class_3341 box = o.method_14935();
        this.site = new ObservatorySite(mem, props, spots, path, holes,
            fromPos(o.world(bp.markers.get("entrada"))),
            fromPos(o.world(bp.markers.get("sacada"))),
            new FortressSites.P(box.method_35415(), box.method_35416(), box.method_35417()),
            new FortressSites.P(box.method_35418(), box.method_35419(), box.method_35420()),
            MemoryProps.axes(xyz(o.world(0, 0, 0)), xyz(o.world(1, 0, 0)), xyz(o.world(0, 0, 1))),
            this.test);
        return this.site;
    }

    /** todos os chunks que o observatório toca (ilha + células da ponte) */
    public Set<Long> chunks() {
        Set<Long> out = new LinkedHashSet<>();
        class_3341 box = this.piece().method_14935();
        // Block coordinates shift right by 4 (16 blocks per chunk), so negatives round down: block
        // -1 falls in chunk -1.
        for (int cx = box.method_35415() >> 4; cx <= box.method_35418() >> 4; cx++)
            for (int cz = box.method_35417() >> 4; cz <= box.method_35420() >> 4; cz++)
                out.add(class_1923.method_8331(cx, cz));
        // Bridge cells add their chunks one by one; the set drops duplicates and chunks already
        // covered by the island box.
        for (KailanBridgePlan.Cell c : this.bridge().plan().cells) {
            out.add(class_1923.method_8331(c.x() >> 4, c.z() >> 4));
        }
        return out;
    }

    /** os chunks que ainda faltam pintar */
    public List<Long> pending() {
        List<Long> out = new ArrayList<>();
        // A chunk counts as done only when its packed value is in painted; this method only reads
        // that set.
        for (long c : this.chunks()) if (!this.painted.contains(c)) out.add(c);
        return out;
    }

    public static ObservatoryData read(class_2487 n, class_7225.class_7874 lookup) {
        ObservatoryData d = new ObservatoryData();
        // A record without "colocado" true, or with ilha shorter than 3 or ponte shorter than 5
        // entries, loads as unplaced with default fields.
        if (!n.method_10577("colocado")) return d;
        int[] b = n.method_10561("ilha");
        int[] q = n.method_10561("ponte");
        if (b.length < 3 || q.length < 5) return d;
        d.placed = true;
        d.test = n.method_10577("teste");
        d.seed = n.method_10537("semente");
        d.ox = b[0]; d.oy = b[1]; d.oz = b[2];
        class_2350 f = class_2350.method_10168(n.method_10558("frente"));
        // A missing, unknown or vertical facing becomes north, so only horizontal directions reach
        // the piece.
        d.facing = (f == null || f.method_10166().method_10178()) ? class_2350.field_11043 : f;
        d.ax = q[0]; d.az = q[1]; d.bx = q[2]; d.bz = q[3]; d.by = q[4];
        for (long v : n.method_10565("pintados")) d.painted.add(v);
        return d;
    }

    public class_2487 method_75(class_2487 n, class_7225.class_7874 lookup) {
        n.method_10556("colocado", this.placed);
        // Unplaced data saves only the flag; read() stops at the same point.
        if (!this.placed) return n;
        n.method_10556("teste", this.test);
        n.method_10544("semente", this.seed);
        n.method_10539("ilha", new int[]{this.ox, this.oy, this.oz});
        n.method_10582("frente", this.facing.method_15434());
        n.method_10539("ponte", new int[]{this.ax, this.az, this.bx, this.bz, this.by});
        long[] arr = new long[this.painted.size()];
        // painted is copied out in set order.
        int i = 0; for (long v : this.painted) arr[i++] = v;
        n.method_10564("pintados", arr);
        return n;
    }
}
