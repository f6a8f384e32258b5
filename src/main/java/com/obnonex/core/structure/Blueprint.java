package com.obnonex.core.structure;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.IntPredicate;

/**
 * Estrutura como uma caixa 3D de caracteres. Cada caractere resolve para um blockstate completo
 * pela {@link #palette}, registrada no próprio blueprint ({@link #block(char, String)}).
 *
 * <p>Além das células, o blueprint guarda {@link #features} (pontos especiais como baús e
 * púlpitos), {@link #markers} (posições nomeadas) e {@link #crevices} (fendas).
 */
public final class Blueprint {

    /** Célula vazia: mantém o que já existe no mundo. */
    public static final char KEEP = ' ';

    /**
     * Width, height and depth along x, y and z. The constructor rejects any of them being zero or
     * negative.
     */
    public final int w;
    public final int h;
    public final int d;

    /**
     * Flat storage, y first, then z, then x (see index). Every cell starts as KEEP.
     */
    private final char[] cells;
    /** Legenda: símbolo → blockstate completo. */
    public final Map<Character, String> palette = new LinkedHashMap<>();
    /** Pontos especiais do blueprint. */
    public final List<Feature> features = new ArrayList<>();
    /** Posições nomeadas ("entrada"). */
    public final Map<String, int[]> markers = new LinkedHashMap<>();
    /** Células de fenda, como {x, y, z}. */
    public final List<int[]> crevices = new ArrayList<>();

    public Blueprint(int w, int h, int d) {
        if (w <= 0 || h <= 0 || d <= 0) throw new IllegalArgumentException("empty blueprint");
        this.w = w;
        this.h = h;
        this.d = d;
        this.cells = new char[w * h * d];
        Arrays.fill(cells, KEEP);
    }

    public boolean inside(int x, int y, int z) {
        return x >= 0 && y >= 0 && z >= 0 && x < w && y < h && z < d;
    }

    /**
     * No bounds check here. Outside coordinates can map onto another cell, so callers must test
     * inside() first. Example with w=4, d=5: (1,2,3) gives (2*5+3)*4+1 = 53.
     */
    private int index(int x, int y, int z) {
        return (y * d + z) * w + x;
    }

    /** Célula fora da caixa devolve {@link #KEEP}. */
    public char get(int x, int y, int z) {
        return inside(x, y, z) ? cells[index(x, y, z)] : KEEP;
    }

    public Blueprint set(int x, int y, int z, char c) {
        // Writes outside the box are dropped silently. This lets fill and room take corners that
        // run past the edges.
        if (inside(x, y, z)) cells[index(x, y, z)] = c;
        return this;
    }

    /** Preenche a caixa entre seus cantos, qualquer ordem. */
    public Blueprint fill(int x0, int y0, int z0, int x1, int y1, int z1, char c) {
        for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
            for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) set(x, y, z, c);
        return this;
    }

    /** Caixa com casca {@code wall} e interior {@code inside}. */
    public Blueprint room(int x0, int y0, int z0, int x1, int y1, int z1, char wall, char inside) {
        fill(x0, y0, z0, x1, y1, z1, wall);
        // The interior is the same box inset by one on every side, written over the shell.
        return fill(x0 + 1, y0 + 1, z0 + 1, x1 - 1, y1 - 1, z1 - 1, inside);
    }

    /** Liga o rótulo ao blockstate completo. */
    public Blueprint block(char c, String blockstate) {
        palette.put(c, blockstate);
        return this;
    }

    /** Registra um ponto especial. */
    public Blueprint feature(int x, int y, int z, String kind, String arg) {
        features.add(new Feature(x, y, z, kind, arg));
        return this;
    }

    /** Marca uma posição nomeada ("entrada"). */
    public Blueprint marker(String name, int x, int y, int z) {
        markers.put(name, new int[]{x, y, z});
        return this;
    }

    /** Fenda de dois blocos de altura, registrada em {@link #crevices}. */
    public Blueprint crevice(int x, int y, int z, char air) {
        set(x, y, z, air);
        set(x, y + 1, z, air);
        // Only the lower of the two cells is recorded.
        crevices.add(new int[]{x, y, z});
        return this;
    }

    /** Quantas células carregam o rótulo. */
    public int count(char c) {
        int n = 0;
        for (char cell : cells) if (cell == c) n++;
        return n;
    }

    /** Cada rótulo usado no corpo, ordenado, sem {@link #KEEP}. */
    public Set<Character> used() {
        // TreeSet sorts the labels by char code.
        Set<Character> s = new TreeSet<>();
        for (char c : cells)
            if (c != KEEP) s.add(c);
        return s;
    }

    /**
     * BFS a partir de {@code start} pelas células onde cabe quem anda (a célula e a de cima
     * passáveis). Devolve os índices alcançados, no formato de {@link #pack}.
     */
    public BitSet walk(int[] start, IntPredicate passable, IntPredicate climbable) {
        // One bit per cell, indexed like pack().
        BitSet seen = new BitSet(cells.length);
        ArrayDeque<int[]> q = new ArrayDeque<>();
        q.add(start);
        // The start cell must be inside the box, because index() does not check. It is marked seen
        // without testing passable.
        seen.set(index(start[0], start[1], start[2]));
        while (!q.isEmpty()) {
            int[] c = q.poll();
            int x = c[0], y = c[1], z = c[2];
            // A climbable cell stops a fall and allows movement straight up and down.
            boolean onLadder = climbable.test(get(x, y, z));
            if (y > 0 && passable.test(get(x, y - 1, z)) && !onLadder) {
                // queda livre: só desce
                visit(seen, q, x, y - 1, z, passable);
                // While falling there is no sideways move or step. Each step only goes one cell
                // down.
                continue;
            }
            if (onLadder) {
                visit(seen, q, x, y + 1, z, passable);
                visit(seen, q, x, y - 1, z, passable);
            }
            visit(seen, q, x + 1, y, z, passable);
            visit(seen, q, x - 1, y, z, passable);
            visit(seen, q, x, y, z + 1, passable);
            visit(seen, q, x, y, z - 1, passable);
            // degrau: sobe 1 bloco sobre um vizinho sólido se houver espaço acima da cabeça
            for (int[] o : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int nx = x + o[0], nz = z + o[1];
                // A step needs a solid neighbour at the current level and free space two above the
                // current cell. visit() then checks the landing cell and the one above it.
                if (inside(nx, y, nz) && !passable.test(get(nx, y, nz))
                        && (y + 2 >= h || passable.test(get(x, y + 2, z)))) {
                    visit(seen, q, nx, y + 1, nz, passable);
                }
            }
        }
        return seen;
    }

    private void visit(BitSet seen, ArrayDeque<int[]> q, int x, int y, int z,
                       IntPredicate passable) {
        if (!inside(x, y, z)) return;
        // The walker takes two cells. On the top layer the cell above is outside the box, so only
        // the cell itself is tested.
        if (!passable.test(get(x, y, z)) || (y + 1 < h && !passable.test(get(x, y + 1, z)))) return;
        int i = index(x, y, z);
        if (seen.get(i)) return;
        // Cells are marked when queued, not when polled, so each cell enters the queue at most
        // once.
        seen.set(i);
        q.add(new int[]{x, y, z});
    }

    /** Índice achatado de uma célula, o mesmo usado nos bits de {@link #walk}. */
    public int pack(int x, int y, int z) {
        return index(x, y, z);
    }

    /** Ponto especial: posição, tipo e argumento. */
    public record Feature(int x, int y, int z, String kind, String arg) {
    }

    // tipos de ponto especial
    public static final String LOOT   = "loot";   // arg = id da tabela de saque
    public static final String ITEMS  = "items";
    public static final String LECTERN = "lectern"; // arg = id do livro
    public static final String SIGN   = "sign";
    public static final String FOUNDATION = "foundation";
    public static final String PAINTING = "painting";
}
