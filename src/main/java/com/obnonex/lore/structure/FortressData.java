/*
 * Persists, per world, the fortress sites derived from annex pieces, keyed by the structure
 * start's chunk. record builds a site from a start's annex piece and stores it. nearest answers
 * from stored sites and falls back to locate, which searches for a fortress, loads its chunk to
 * structure-start status and records the first site found. Saving writes each site as a compound
 * of flat int arrays; reading skips entries that lack exactly three memories.
 */
package com.obnonex.lore.structure;

import com.obnonex.PenumbraMain;
import com.obnonex.core.structure.FortressSites;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_3218;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_7225;

// os sítios das fortalezas do mundo: a sala de Kev, as três memórias, as
// frestas, o livro, a entrada e a caixa, gravados no save.

public final class FortressData extends class_18 {

    public static final String NAME = "penumbra_fortalezas";

    /**
     * Held in memory; changes reach the save only after method_80 marks the data.
     */
    public final FortressSites sites = new FortressSites();

    /**
     * FortressData::new supplies an empty store when none exists; read loads a saved one.
     */
    static final class_18.class_8645<FortressData> TYPE = new class_18.class_8645<>(
            FortressData::new,
            FortressData::read,
            null
    );

    public static FortressData get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, NAME);
    }

    /**
     * Null in gives null out.
     */
    public static class_2338 pos(FortressSites.P point) {
        return point == null ? null : new class_2338(point.x(), point.y(), point.z());
    }

    // grava o sítio a partir da peça do anexo; um sítio já gravado com eixos
    // volta como está. devolve o sítio ou null.
    public static FortressSites.Site record(class_3218 world, class_3449 start) {
        // Null or invalid starts give null before any lookup.
        if (start == null || !start.method_16657()) {
            return null;
        }

        // The first annex piece decides the site; a start without one gives null.
        for (class_3443 piece : start.method_14963()) {
            if (!(piece instanceof FortressAnnexPiece annex)) {
                continue;
            }

            // The key is the start's chunk position packed into a long, the same value saved as
            // "chave".
            long id = start.method_34000().method_8324();
            FortressData data = get(world);

            FortressSites.Site known = data.sites.get(id);

            // Axes below 0 mark a site read without "eixos". Such a site is rebuilt from the piece
            // and replaced.
            if (known != null && known.axes() >= 0) {
                return known;   // já registrado: o eixo está no sítio
            }

            FortressSites.Site site = annex.site(id);   // sítio + eixos da peça

            data.sites.put(site);
            // Marks the data dirty so the new site gets saved.
            data.method_80();

            PenumbraMain.LOG.info(
                    "Penumbra[estrutura] fortaleza registrada em {} ({}): Kev {}, {} frestas",
                    world.method_27983().method_29177(),
                    pos(site.centre()).method_23854(),
                    pos(site.kevRoom()).method_23854(),
                    site.crevices().size()
            );

            return site;
        }

        return null;
    }

    // o sítio gravado mais próximo, se estiver a menos de 1200 blocos na
    // horizontal; senão tenta localizar uma fortaleza.

    public static FortressSites.Site nearest(class_3218 world, class_2338 pos) {
        // The lookup uses the full 3D position, but the range check is horizontal: it measures
        // from the centre to pos at the centre's own y, squared, against 1200² = 1,440,000.
        FortressSites.Site site = get(world).sites.nearest(pos.method_10263(), pos.method_10264(), pos.method_10260());

        if (site != null && site.centre().dist2(pos.method_10263(), site.centre().y(), pos.method_10260()) < 1200L * 1200L) {
            return site;
        }

        // nenhum registrado por perto → tenta localizar uma fortaleza próxima;
        // se falhar, fica o registrado mais próximo
        FortressSites.Site found = locate(world, pos);

        // The fallback may be a distant site, or null.
        return found != null ? found : site;
    }

    // encontra a fortaleza mais próxima, carrega o chunk dela até os inícios
    // de estrutura e grava o sítio. blocante (busca de estrutura).
    public static FortressSites.Site locate(class_3218 world, class_2338 pos) {
        // Blocking search; null when no fortress is found.
        class_2338 at = world.method_8487(StructureContent.FORTRESSES, pos, 100, false);

        if (at == null) {
            return null;
        }

        class_1923 chunk = new class_1923(at);
        // Loads the chunk up to status field_16423 so its structure starts are available to
        // record.
        class_2791 loaded = world.method_22342(chunk.field_9181, chunk.field_9180, class_2806.field_16423);

        for (class_3449 start : loaded.method_12016().values()) {
            FortressSites.Site site = record(world, start);

            if (site != null) {
                return site;
            }
        }

        return null;
    }

    private static int[] arr(FortressSites.P point) {
        return new int[]{point.x(), point.y(), point.z()};
    }

    private static FortressSites.P pointAt(int[] raw, int at) {
        // Arrays too short for a triple, such as an empty one, give (0,0,0) instead of throwing.
        if (raw.length < at + 3) {
            return new FortressSites.P(0, 0, 0);
        }

        return new FortressSites.P(raw[at], raw[at + 1], raw[at + 2]);
    }

    /**
     * Three ints per point in x, y, z order; unflat reverses this.
     */
    private static int[] flat(List<FortressSites.P> points) {
        int[] raw = new int[points.size() * 3];

        for (int i = 0; i < points.size(); i++) {
            raw[i * 3] = points.get(i).x();
            raw[i * 3 + 1] = points.get(i).y();
            raw[i * 3 + 2] = points.get(i).z();
        }

        return raw;
    }

    private static List<FortressSites.P> unflat(int[] raw) {
        List<FortressSites.P> points = new ArrayList<>();

        // Trailing ints that don't form a full triple are dropped, so 7 ints give 2 points.
        for (int i = 0; i + 2 < raw.length; i += 3) {
            points.add(new FortressSites.P(raw[i], raw[i + 1], raw[i + 2]));
        }

        return points;
    }

    public static FortressData read(class_2487 nbt, class_7225.class_7874 registries) {
        FortressData data = new FortressData();
        // Type 10 selects compound entries.
        class_2499 list = nbt.method_10554("fortalezas", 10);

        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);

            List<FortressSites.P> memories = unflat(entry.method_10561("memorias"));

            // Entries without exactly three memory points are dropped on load, so they vanish from
            // the next save.
            if (memories.size() != 3) {
                continue;
            }

            // A missing "eixos" becomes -1, so record rebuilds the axes the next time the start is
            // seen.
            data.sites.put(new FortressSites.Site(
                    entry.method_10537("chave"),
                    pointAt(entry.method_10561("kev"), 0),
                    memories,
                    unflat(entry.method_10561("frestas")),
                    pointAt(entry.method_10561("livro"), 0),
                    pointAt(entry.method_10561("entrada"), 0),
                    pointAt(entry.method_10561("min"), 0),
                    pointAt(entry.method_10561("max"), 0),
                    entry.method_10545("eixos") ? entry.method_10550("eixos") : -1
            ));
        }

        return data;
    }

    /**
     * Writes the same keys read expects, including "eixos" for every site, so a reloaded site
     * keeps its axes.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();

        for (FortressSites.Site site : sites.all()) {
            class_2487 entry = new class_2487();

            entry.method_10544("chave", site.key());
            entry.method_10539("kev", arr(site.kevRoom()));
            entry.method_10539("memorias", flat(site.memories()));
            entry.method_10539("frestas", flat(site.crevices()));
            entry.method_10539("livro", arr(site.book()));
            entry.method_10539("entrada", arr(site.entrance()));
            entry.method_10539("min", arr(site.min()));
            entry.method_10539("max", arr(site.max()));
            entry.method_10569("eixos", site.axes());

            list.add(entry);
        }

        nbt.method_10566("fortalezas", list);

        return nbt;
    }
}
