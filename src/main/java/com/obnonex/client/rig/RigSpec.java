package com.obnonex.client.rig;

import com.obnonex.core.rig.Skeleton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;

/**
 * One declaration per model. {@link Builder#build} packs the atlas, {@link #model} builds the Minecraft
 * model part graph, {@link #skeleton} the bone graph, and {@link #layoutJson} emits the atlas manifest.
 * <p>
 * Authoring is cursor-based — {@code bone → box → box → cap → bone → …} — each box belonging to the
 * part opened last.
 */
public final class RigSpec {

    /**
     * A source-skin region: origin u,v and the box dimensions w,h,d it covers, plus whether it is
     * read mirrored.
     */
    public record Src(int u, int v, int w, int h, int d, boolean mirror) {
        /**
         * Returns a copy with only the mirror flag toggled, so one region can serve both sides of
         * a limb pair.
         */
        public Src flip() {
            return new Src(u, v, w, h, d, !mirror);
        }
    }

    public enum Kind {
        BONE /* articulated; contributes a bone to the skeleton */, CAP /* cosmetic, no bone */
            , FIXED /* rigid child; no bone */
    }

    /** A source region streamed over the pack-Y window [y0,y1], with a bake mode. */
    public record Map2(Src src, double y0, double y1, String mode) {
    }

    /** Geometry kept in model pixel coords, passed to model() unconverted. */
    public record Box(String part, float x, float y, float z, int w, int h, int d,
                      float dx, float dy, float dz, Map2 map, int[] uv) {
    }

    /** A named spatial node (bone, cap, or fixed) with its bind position + optional rest rotation. */
    public record Part(String name, String parent, float px, float py, float pz, Kind kind,
                       float pitch, float yaw, float roll) {
    }

    public final String id;
    public final int texW, texH, srcW, srcH;
    final List<Part> parts = new ArrayList<>();
    /**
     * Stays empty until Builder.build() has assigned every box its uv; boxes keep authoring order,
     * not packing order.
     */
    final List<Box> boxes = new ArrayList<>();

    private RigSpec(String id, int texW, int texH, int srcW, int srcH) {
        this.id = id;
        this.texW = texW;
        this.texH = texH;
        this.srcW = srcW;
        this.srcH = srcH;
    }

    public static Builder builder(String id, int texW, int texH, int srcW, int srcH) {
        return new Builder(new RigSpec(id, texW, texH, srcW, srcH));
    }

    public List<Part> parts() {
        return parts;
    }

    public List<Box> boxes() {
        return boxes;
    }

    /** The articulation graph from the BONE parts (CAP/FIXED are cosmetic and excluded). */
    public Skeleton skeleton() {
        Skeleton s = new Skeleton();
        // Only BONE parts reach the skeleton, so a bone's parent must itself be a bone for the
        // graph to link up.
        for (Part p : parts) if (p.kind == Kind.BONE) s.add(p.name, p.parent, p.px, p.py, p.pz);
        s.solve();
        return s;
    }

    /** The Minecraft model: each part at its rest pose under its parent, every box grown by halo. */
    public class_5607 model(float halo) {
        class_5609 data = new class_5609();
        Map<String, class_5610> made = new HashMap<>();
        for (Part p : parts) {
            class_5606 b = class_5606.method_32108();
            // Each part gets the boxes whose part name matches, in the order they were added.
            for (Box x : boxes) {
                if (!x.part.equals(p.name)) continue;
                // The halo is added to each box's own dilation. With halo 0.5, a box with dx 0
                // grows 0.5 on x.
                b.method_32101(x.uv[0], x.uv[1]).method_32098(x.x, x.y, x.z, x.w, x.h, x.d,
                        new class_5605(x.dx + halo, x.dy + halo, x.dz + halo));
            }
            // Parts are added in declaration order, so a parent must be declared before its
            // children or the lookup finds nothing.
            class_5610 parent = p.parent == null ? data.method_32111() : made.get(p.parent);
            made.put(p.name, parent.method_32117(p.name, b,
                    class_5603.method_32091(p.px, p.py, p.pz, p.pitch, p.yaw, p.roll)));
        }
        return class_5607.method_32110(data, texW, texH);
    }

    /** Manifest: uv, size, src, y-window and mode per box. */
    public String layoutJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n \"id\": \"").append(id).append("\", \"size\": [").append(texW).append(", ").append(texH)
                .append("], \"src_size\": [").append(srcW).append(", ").append(srcH).append("],\n \"boxes\": [\n");
        for (int i = 0; i < boxes.size(); i++) {
            Box b = boxes.get(i);
            Src s = b.map.src;
            // Locale.ROOT keeps '.' as the decimal separator. The trailing comma is dropped on the
            // last box so the output stays valid JSON.
            sb.append(String.format(Locale.ROOT,
                    "  {\"part\": \"%s\", \"uv\": [%d, %d], \"size\": [%d, %d, %d], \"src\": [%d, %d, %d, %d, %d], \"mirror\": %b, \"y0\": %.4f, \"y1\": %.4f, \"mode\": \"%s\"}%s\n",
                    b.part, b.uv[0], b.uv[1], b.w, b.h, b.d, s.u, s.v, s.w, s.h, s.d, s.mirror,
                    b.map.y0, b.map.y1, b.map.mode, i + 1 < boxes.size() ? "," : ""));
        }
        return sb.append(" ]\n}\n").toString();
    }

    /** Cursor-based builder; each box is scoped to the part opened by the last bone/cap/fixed. */
    public static final class Builder {
        private final RigSpec spec;
        private final List<Box> pending = new ArrayList<>();
        private String current;

        private Builder(RigSpec spec) {
            this.spec = spec;
        }

        public Builder bone(String name, String parent, float px, float py, float pz) {
            spec.parts.add(new Part(name, parent, px, py, pz, Kind.BONE, 0, 0, 0));
            current = name;
            return this;
        }

        public Builder cap(String bone, float px, float py, float pz) {
            String n = "cap_" + bone;
            spec.parts.add(new Part(n, bone, px, py, pz, Kind.CAP, 0, 0, 0));
            current = n;
            return this;
        }

        public Builder fixed(String name, String parent, float px, float py, float pz,
                             float pitch, float yaw, float roll) {
            spec.parts.add(new Part(name, parent, px, py, pz, Kind.FIXED, pitch, yaw, roll));
            current = name;
            return this;
        }

        public Builder box(float x, float y, float z, int w, int h, int d, float dx, float dy, float dz,
                           Src src, double y0, double y1) {
            // A box given only a Src streams it with an empty bake mode.
            return box(x, y, z, w, h, d, dx, dy, dz, new Map2(src, y0, y1, ""));
        }

        /** A box streaming the source-Y window [y0,y1] of its map onto its y-span. */
        public Builder box(float x, float y, float z, int w, int h, int d, float dx, float dy, float dz,
                           Map2 map) {
            // The box belongs to whichever part was opened last. Its uv array starts at 0,0 and
            // build() fills it in place.
            pending.add(new Box(current, x, y, z, w, h, d, dx, dy, dz, map, new int[2]));
            return this;
        }

        /** Shelf-packs the boxes, tallest first, then widest, and assigns their uv. */
        public RigSpec build() {
            List<Box> order = new ArrayList<>(pending);
            // Sorts by uv footprint: height d+h descending, then width 2(w+d) descending. An 8×8×8
            // head needs 32×16; an 8×12×4 body needs 24×16.
            order.sort(Comparator.<Box>comparingInt(b -> -(b.d + b.h))
                    .thenComparingInt(b -> -(2 * (b.w + b.d))));
            int x = 0, y = 0, shelf = 0;
            // Keyed by identity so every Box instance keeps its own slot whatever its record
            // equality says.
            Map<Box, int[]> at = new IdentityHashMap<>();
            for (Box b : order) {
                int bw = 2 * (b.w + b.d), bh = b.d + b.h;
                // The row is full, so packing moves down by the tallest box on this shelf. Because
                // of the sort, that is the shelf's first box.
                if (x + bw > spec.texW) {
                    x = 0;
                    y += shelf;
                    shelf = 0;
                }
                // Only the vertical overflow is checked. Running out of rows fails the whole spec.
                if (y + bh > spec.texH) throw new IllegalStateException(spec.id + ": atlas too small");
                at.put(b, new int[]{x, y});
                x += bw;
                shelf = Math.max(shelf, bh);
            }
            // Writes the packed positions back in authoring order. Records share the uv array, so
            // the same Box objects now carry them.
            for (Box b : pending) {
                int[] p = at.get(b);
                b.uv[0] = p[0];
                b.uv[1] = p[1];
                spec.boxes.add(b);
            }
            return spec;
        }
    }
}
