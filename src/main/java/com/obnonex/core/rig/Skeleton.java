package com.obnonex.core.rig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rig graph: a parented bone tree with rest offsets. Each frame: {@link #reset} → posing
 * stages run (see {@link BodyPoser}) → {@link #solve} walks the tree computing world transforms so
 * the next stage can read them.
 *
 * <p>Local rotations are Euler angles (pitch, yaw, roll) converted via {@link Quat#euler}. Root
 * translation lives on the pelvis ({@code off}).
 */
public final class Skeleton {

    /** One bone. The rest offset is the parent→child translation in the parent's local space. */
    public static final class Bone {
        public final String name;
        public final int parent; // -1 = root
        public final double[] rest; // rest offset (x,y,z) from parent, parent-local space
        public final double[] off = new double[3]; // translation added to the rest offset
        // local rotation, Euler angles (radians)
        public double pitch, yaw, roll;

        Bone(String name, int parent, double[] rest) {
            this.name = name;
            this.parent = parent;
            this.rest = rest;
        }

        public Quat local() {
            return Quat.euler(pitch, yaw, roll);
        }

        public void set(Quat q) {
            double[] e = q.toEuler();
            pitch = e[0];
            yaw = e[1];
            roll = e[2];
        }

        public void set(double p, double y, double r) {
            pitch = p;
            yaw = y;
            roll = r;
        }
    }

    private final List<Bone> bones = new ArrayList<>();
    private final Map<String, Integer> byName = new HashMap<>();
    private double[][] wpos = new double[0][]; // world bone origins (y down)
    private Quat[] wrot = new Quat[0]; // world rotations

    /**
     * Add a bone under {@code parent} (null for the root). Parents must be added first. Returns the
     * new bone's index.
     */
    public int add(String name, String parent, double x, double y, double z) {
        // index() throws for an unknown parent, so a parent always has a lower index than its
        // child. solve() relies on that order.
        int p = parent == null ? -1 : index(parent);
        var b = new Bone(name, p, new double[] {x, y, z});
        bones.add(b);
        // A repeated name points the lookup at the newest bone; the older bone stays in the list.
        byName.put(name, bones.size() - 1);
        return bones.size() - 1;
    }

    public int index(String name) {
        var i = byName.get(name);
        if (i == null) throw new IllegalArgumentException("no bone " + name);
        return i;
    }

    public boolean has(String name) {
        return byName.containsKey(name);
    }

    public Bone bone(int i) {
        return bones.get(i);
    }

    public Bone bone(String name) {
        return bones.get(index(name));
    }

    public int size() {
        return bones.size();
    }

    /** All translations zeroed and rotations to identity. */
    public void reset() {
        for (var b : bones) {
            // Only local values are cleared; the world cache stays stale until solve().
            b.pitch = b.yaw = b.roll = 0;
            b.off[0] = b.off[1] = b.off[2] = 0;
        }
    }

    /**
     * Solve the world transforms root→tip. Must run before anything reads the world cache.
     */
    public void solve() {
        int n = bones.size();
        // The cache is reallocated only when the bone count changes.
        if (wpos.length != n) {
            wpos = new double[n][];
            wrot = new Quat[n];
        }
        // A single forward pass works because every parent precedes its children.
        for (int i = 0; i < n; i++) {
            var b = bones.get(i);
            var p = Quat.V.add(b.rest, b.off);
            if (b.parent < 0) {
                wpos[i] = p;
                // The root's rest plus off is already world space, since it has no parent.
                wrot[i] = b.local();
            } else {
                wpos[i] = Quat.V.add(wpos[b.parent], wrot[b.parent].rotate(p));
                wrot[i] = wrot[b.parent].mul(b.local());
            }
        }
    }

    public double[] pos(int i) {
        // Valid only after solve(); before the first solve the cache is empty.
        return wpos[i];
    }

    public Quat rot(int i) {
        return wrot[i];
    }

    /** World rotation of a bone's parent (identity for the root). */
    public Quat parentRot(int i) {
        int p = bones.get(i).parent;
        return p < 0 ? Quat.IDENTITY : wrot[p];
    }

    /**
     * World position of a point expressed in a bone's local space.
     */
    public double[] point(int i, double[] local) {
        return Quat.V.add(wpos[i], wrot[i].rotate(local));
    }

    /**
     * Set a bone's <b>local</b> rotation so its world rotation becomes {@code world} (parent chain
     * must already be solved), blended at {@code blend}, then solve.
     */
    public void setWorldRot(int i, Quat world, double blend) {
        // local = parentWorld⁻¹ · world, so parentWorld · local reproduces the target.
        var local = parentRot(i).inverse().mul(world);
        var b = bones.get(i);
        // At full blend the exact target is used. Otherwise the result is slerped from the current
        // local rotation, then stored as Euler angles.
        b.set(blend >= 1 ? local : Quat.slerp(b.local(), local, blend));
        // Re-solves the whole tree, so child bones follow the new rotation.
        solve();
    }
}
