package com.obnonex.core.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registro das fortalezas geradas, indexado pela chave de cada sítio, na ordem de inserção.
 */
public final class FortressSites {

    /** Ponto inteiro. */
    public record P(int x, int y, int z) { public long dist2(int ox, int oy, int oz) {
        // The squares are summed in long.
        long dx = x - ox, dy = y - oy, dz = z - oz; return dx * dx + dy * dy + dz * dz; } }

    /**
     * Um sítio: o quarto do kev, as três memórias, as fendas, o livro, a entrada e a caixa
     * {@code min..max} que o contém.
     */
    public record Site(long key, P kevRoom, List<P> memories, List<P> crevices, P book, P entrance, P min, P max,
            int axes) {
        /** Sítio com {@code axes = -1}. */
        public Site(long key, P kevRoom, List<P> memories, List<P> crevices, P book, P entrance, P min, P max) {
            this(key, kevRoom, memories, crevices, book, entrance, min, max, -1);
        }

        /**
         * Exactly three memories are required. List.copyOf makes the lists unmodifiable and
         * rejects null lists or elements.
         */
        public Site {
            if (memories.size() != 3) {
                throw new IllegalArgumentException("a fortress has 3 memories");
            }
            memories = List.copyOf(memories);
            crevices = List.copyOf(crevices);
        }

        /** Centro da caixa. */
        public P centre() {
            // Integer division rounds toward zero. Example: min.x = -5, max.x = 0 gives -2.
            return new P((min.x + max.x) / 2, (min.y + max.y) / 2, (min.z + max.z) / 2);
        }

        public boolean contains(int x, int y, int z) {
            // Both corners are inclusive.
            return x >= min.x && x <= max.x && y >= min.y && y <= max.y && z >= min.z && z <= max.z;
        }

        /** Fenda mais próxima do ponto; {@code null} se não houver fendas. */
        public P nearestCrevice(int x, int y, int z) {
            P best = null;
            for (P c : crevices) {
                // Ties keep the crevice that comes earlier in the list.
                if (best != null && c.dist2(x, y, z) >= best.dist2(x, y, z)) {
                    continue;
                }
                best = c;
            }
            return best;
        }
    }

    private final Map<Long, Site> sites = new LinkedHashMap<>();

    /** Registra um sítio; devolve {@code true} se a chave era nova. */
    public boolean put(Site s) {
        // An existing key is replaced, but the LinkedHashMap keeps its original insertion
        // position.
        return sites.put(s.key(), s) == null;
    }

    public boolean has(long key) {
        return sites.containsKey(key);
    }

    public Site get(long key) {
        return sites.get(key);
    }

    public Collection<Site> all() {
        // This is a read-only view, so later puts show through it.
        return Collections.unmodifiableCollection(sites.values());
    }

    public int size() {
        return sites.size();
    }

    /** Sítio com o centro mais próximo da posição dada; {@code null} se não houver nenhum. */
    public Site nearest(int x, int y, int z) {
        Site best = null;
        long bd = Long.MAX_VALUE;
        for (Site s : sites.values()) {
            long d = s.centre().dist2(x, y, z);
            // The strict comparison keeps the earliest inserted site on equal distances.
            if (d < bd) {
                bd = d;
                best = s;
            }
        }
        return best;
    }

    /** Primeiro sítio cuja caixa contém o ponto; {@code null} se nenhum. */
    public Site containing(int x, int y, int z) {
        for (Site s : sites.values()) {
            // When boxes overlap, insertion order decides which site wins.
            if (s.contains(x, y, z)) {
                return s;
            }
        }
        return null;
    }

    /** Sítios com o centro a até {@code radius} no plano XZ, do mais próximo ao mais distante. */
    public List<Site> within(int x, int z, int radius) {
        List<Site> out = new ArrayList<>();
        // The radius is inclusive and squared in long.
        long r2 = (long) radius * radius;
        for (Site s : sites.values()) {
            long dx = s.centre().x() - x;
            long dz = s.centre().z() - z;
            if (dx * dx + dz * dz <= r2) {
                out.add(s);
            }
        }
        // Passing each centre's own y cancels the vertical part, so sites are sorted by XZ
        // distance. List.sort is stable, so ties keep insertion order.
        out.sort((a, b) -> Long.compare(
            a.centre().dist2(x, a.centre().y(), z),
            b.centre().dist2(x, b.centre().y(), z)));
        return out;
    }
}
