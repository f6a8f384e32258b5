package com.obnonex.client.rig;

import com.obnonex.core.rig.Quat;
import com.obnonex.core.rig.Skeleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

/**
 * Runtime binding of a {@link RigSpec} to a vanilla {@link class_630} tree.
 *
 * <p>Built once from the spec's part tree; holds handles to every bone so {@link #apply()}
 * writes the pose with no name lookups. Each cap gets half of the inverse of its parent
 * bone's local rotation, easing the seam at the joint.
 */
public final class RigModel {
    public final RigSpec spec;
    public final Skeleton sk;     // built from the spec

    private final class_630 root;
    private final class_630[] bones;      // index-aligned with sk
    private final class_630[] caps;
    private final int[] capBone;          // sk index of each cap's parent bone
    private final Map<String, class_630> byName = new HashMap<>();
    /**
     * Applied only in copyPose. apply() never changes visibility.
     */
    public final Set<String> hidden = new HashSet<>();   // part names copyPose keeps hidden

    public RigModel(RigSpec spec, class_630 root) {
        this.spec = spec;
        this.root = root;
        this.sk = spec.skeleton();
        List<RigSpec.Part> parts = spec.parts();
        Map<String, class_630> found = new HashMap<>();
        for (RigSpec.Part p : parts) {
            // Parents must come before their children in parts(); otherwise found has no parent
            // entry and this throws.
            class_630 parent = p.parent() == null ? root : found.get(p.parent());
            class_630 me = parent.method_32086(p.name());
            found.put(p.name(), me);
        }
        byName.putAll(found);
        this.bones = new class_630[sk.size()];
        // Index-aligned with sk, so every skeleton bone must appear among the parts under the same
        // name.
        for (int i = 0; i < sk.size(); i++) bones[i] = found.get(sk.bone(i).name);
        long nCaps = parts.stream().filter(p -> p.kind() == RigSpec.Kind.CAP).count();
        this.caps = new class_630[(int)nCaps];
        this.capBone = new int[caps.length];
        int c = 0;
        for (RigSpec.Part p : parts) {
            if (p.kind() != RigSpec.Kind.CAP) continue;
            caps[c] = found.get(p.name());
            // Cap parents must be skeleton bones, because apply() reads their rotation through
            // this index.
            capBone[c++] = sk.index(p.parent());
        }
    }

    /** Write this model's skeleton pose onto the model parts. */
    public void apply() { apply(sk); }

    /** Write the given skeleton's pose onto the model parts. */
    public void apply(Skeleton sk) {
        for (int i = 0; i < bones.length; i++) {
            Skeleton.Bone b = sk.bone(i);
            class_630 p = bones[i];
            // Position is the rest offset plus the animated offset. Rotation comes only from the
            // bone's angles.
            p.field_3657 = (float)(b.rest[0] + b.off[0]);
            p.field_3656 = (float)(b.rest[1] + b.off[1]);
            p.field_3655 = (float)(b.rest[2] + b.off[2]);
            p.field_3654 = (float)b.pitch;
            p.field_3675 = (float)b.yaw;
            p.field_3674 = (float)b.roll;
        }
        for (int c = 0; c < caps.length; c++) {
            // slerp(IDENTITY, inverse(local), 0.5) — half angle about the same axis.
            Quat half = Quat.slerp(Quat.IDENTITY, sk.bone(capBone[c]).local().inverse(), 0.5);
            double[] e = half.toEuler();
            caps[c].field_3654 = (float)e[0];
            caps[c].field_3675 = (float)e[1];
            caps[c].field_3674 = (float)e[2];
        }
    }

    /** Copy another model's bone and cap transforms and its part visibility onto this one. */
    public void copyPose(RigModel from) {
        // Models from different specs copy only the shared leading bones and caps. Extra entries
        // on either side are left as they are.
        for (int i = 0; i < Math.min(bones.length, from.bones.length); i++)
            bones[i].method_17138(from.bones[i]);
        for (int c = 0; c < Math.min(caps.length, from.caps.length); c++)
            caps[c].method_17138(from.caps[c]);
        // A part is visible only if it is visible in the source and not in this model's hidden set.
        for (var e : byName.entrySet()) {
            class_630 o = from.byName.get(e.getKey());
            // Parts the source lacks keep their current visibility.
            if (o != null) e.getValue().field_3665 = o.field_3665 && !hidden.contains(e.getKey());
        }
    }

    /** The vanilla part for a spec part name, or null. */
    public class_630 part(String name) { return byName.get(name); }

    /** The root handed in. */
    public class_630 root() { return root; }

    /** Render through the root. */
    public void render(class_4587 m, class_4588 buffer, int light, int overlay, int color) {
        root.method_22699(m, buffer, light, overlay, color);
    }
}
