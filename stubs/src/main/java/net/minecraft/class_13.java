// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ai/pathing/PathNodeNavigator); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/** A* over walkable cells: four horizontal moves, one cell up, or a drop of up to three; node types come from the maker. */
public class class_13 {
    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private final class_8 pathNodeMaker;
    private final int range;

    public class_13(class_8 pathNodeMaker, int range) {
        this.pathNodeMaker = pathNodeMaker;
        this.range = range;
    }

    private record Node(int x, int y, int z, float g, float f, Node from) {
    }

    /** A path from the mob to {@code target} (ending within {@code distance} cells), or to the closest cell found. */
    public class_11 findPath(class_9316 ctx, class_1308 mob, class_2338 target, float followRange, int distance) {
        class_2338 start = mob.method_24515();
        int sy = start.method_10264();
        if (!mob.method_24828()) {
            for (int i = 0; i < 4 && !ctx.method_57622(new class_2338(start.method_10263(), sy - 1, start.method_10260())).method_51366(); i++) sy--;
        }
        Node first = new Node(start.method_10263(), sy, start.method_10260(), 0, h(start.method_10263(), sy, start.method_10260(), target), null);
        PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Float.compare(a.f, b.f));
        Map<Long, Float> best = new HashMap<>();
        open.add(first);
        best.put(key(first.x, first.y, first.z), 0F);
        Node closest = first;
        int visited = 0;
        while (!open.isEmpty() && visited++ < range) {
            Node n = open.poll();
            if (best.getOrDefault(key(n.x, n.y, n.z), Float.MAX_VALUE) < n.g) continue;
            float hn = h(n.x, n.y, n.z, target);
            if (hn < h(closest.x, closest.y, closest.z, target)) closest = n;
            if (reached(n, target, distance)) return build(n, target, true);
            // Only the four straight neighbours are tried, while Minecraft's land node maker also
            // offers diagonal steps.
            for (int[] d : DIRS) {
                int nx = n.x + d[0], nz = n.z + d[1];
                // Bounds the search to a square of followRange cells around the start. Minecraft
                // instead drops a neighbour once its path length from the start reaches
                // followRange.
                if (Math.abs(nx - start.method_10263()) > followRange || Math.abs(nz - start.method_10260()) > followRange) continue;
                int ny = Integer.MIN_VALUE;
                float cost = 1.0F;
                class_7 level = type(ctx, mob, nx, n.y, nz);
                if (level == class_7.field_22) {
                    if (type(ctx, mob, n.x, n.y + 1, n.z) != class_7.field_22 && walkable(ctx, mob, nx, n.y + 1, nz)) {
                        ny = n.y + 1;
                        cost += 0.5F;
                    }
                } else if (mob.method_5944(level) >= 0) {
                    for (int y = n.y; y >= n.y - 3; y--) {
                        if (y < n.y && type(ctx, mob, nx, y, nz) == class_7.field_22) break;
                        if (walkable(ctx, mob, nx, y, nz)) {
                            ny = y;
                            break;
                        }
                    }
                }
                if (ny == Integer.MIN_VALUE) continue;
                float penalty = mob.method_5944(type(ctx, mob, nx, ny, nz));
                float g = n.g + cost + penalty;
                long k = key(nx, ny, nz);
                if (g >= best.getOrDefault(k, Float.MAX_VALUE)) continue;
                best.put(k, g);
                open.add(new Node(nx, ny, nz, g, g + h(nx, ny, nz, target), n));
            }
        }
        // Gives null when no node got closer than the start, whereas Minecraft still returns a
        // path ending at the closest node it found.
        return closest == first && !reached(first, target, distance) ? null : build(closest, target, reached(closest, target, distance));
    }

    private class_7 type(class_9316 ctx, class_1308 mob, int x, int y, int z) {
        return pathNodeMaker.method_25(ctx, x, y, z, mob);
    }

    private boolean walkable(class_9316 ctx, class_1308 mob, int x, int y, int z) {
        class_7 t = type(ctx, mob, x, y, z);
        return t != class_7.field_22 && mob.method_5944(t) >= 0 && ctx.method_57622(new class_2338(x, y - 1, z)).method_51366();
    }

    private static boolean reached(Node n, class_2338 t, int distance) {
        return Math.abs(n.x - t.method_10263()) <= distance && Math.abs(n.z - t.method_10260()) <= distance
                && Math.abs(n.y - t.method_10264()) <= Math.max(1, distance);
    }

    private static float h(int x, int y, int z, class_2338 t) {
        float dx = x - t.method_10263(), dy = y - t.method_10264(), dz = z - t.method_10260();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static class_11 build(Node end, class_2338 target, boolean reaches) {
        List<class_2338> cells = new ArrayList<>();
        for (Node n = end; n != null; n = n.from) cells.add(new class_2338(n.x, n.y, n.z));
        Collections.reverse(cells);
        return new class_11(cells, target, reaches);
    }
}
