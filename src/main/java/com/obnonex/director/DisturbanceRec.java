/*
 * Holds one Disturbances.Entry together with its dimension string, anchor position, the block
 * changes made for it, an optional entity UUID, a free-form extra compound and a started flag.
 * toNbt and fromNbt write and read the same keys, with positions packed to longs and states stored
 * as NBT compounds. touches lets callers test whether a position belongs to this record. toString
 * builds a one-line label from the variation id, entry id, position and status flags.
 */
package com.obnonex.director;

import com.obnonex.core.Disturbances;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

final class DisturbanceRec {

    final Disturbances.Entry e;

    final String dim;

    final class_2338 at;

    /**
     * Each Change pairs a position with the state it had before (orig) and the state placed there
     * (now), so it can be compared or put back later.
     */
    record Change(class_2338 pos, class_2680 orig, class_2680 now) {
    }

    final List<Change> changes = new ArrayList<>();

    UUID entity;

    class_2487 extra = new class_2487();

    boolean started;

    DisturbanceRec(Disturbances.Entry e, String dim, class_2338 at) {
        this.e = e;
        this.dim = dim;
        // The record keeps the result of method_10062() on the given position, not the argument
        // itself.
        this.at = at.method_10062();
    }

    /**
     * This is true when p is the anchor or any recorded change position, and false when the change
     * list is empty and p is not the anchor.
     */
    boolean touches(class_2338 p) {
        if (at.equals(p)) return true;
        for (Change c : changes) if (c.pos.equals(p)) return true;
        return false;
    }

    class_2487 toNbt() {
        class_2487 n = new class_2487();
        n.method_10544("id", e.id);
        n.method_10582("v", e.v.id);
        n.method_10544("created", e.created);
        n.method_10544("seen", e.seen);
        n.method_10544("noticed", e.noticed);
        // restoreAfter and hardAt are saved as "after" and "hard", and fromNbt passes them back in
        // that order to the Entry constructor.
        n.method_10544("after", e.restoreAfter);
        n.method_10544("hard", e.hardAt);
        n.method_10582("dim", dim);
        n.method_10544("at", at.method_10063());
        class_2499 l = new class_2499();
        for (Change c : changes) {
            class_2487 x = new class_2487();
            x.method_10544("pos", c.pos.method_10063());
            x.method_10566("orig", class_2512.method_10686(c.orig));
            x.method_10566("now", class_2512.method_10686(c.now));
            l.add(x);
        }
        n.method_10566("changes", l);
        // The UUID is written only when set, and fromNbt reads it back only when the key is
        // present, so a missing entity stays null.
        if (entity != null) n.method_25927("entity", entity);
        n.method_10566("extra", extra.method_10553());
        n.method_10556("started", started);
        return n;
    }

    static DisturbanceRec fromNbt(class_2487 n) {
        Disturbances.Variation v = Disturbances.Variation.parse(n.method_10558("v"));
        // An unknown variation id makes this return null, so callers must handle a missing record.
        if (v == null) return null;
        Disturbances.Entry e = new Disturbances.Entry(n.method_10537("id"), v,
                n.method_10537("created"), n.method_10537("after"), n.method_10537("hard"));
        e.seen = n.method_10537("seen");
        e.noticed = n.method_10537("noticed");
        DisturbanceRec r = new DisturbanceRec(e, n.method_10558("dim"),
                class_2338.method_10092(n.method_10537("at")));
        // The 10 is the NBT compound tag type, so only compound elements are read from the
        // "changes" list.
        for (class_2520 el : n.method_10554("changes", 10)) {
            class_2487 x = (class_2487) el;
            // Both block states are decoded against the block registry's lookup.
            r.changes.add(new Change(class_2338.method_10092(x.method_10537("pos")),
                    class_2512.method_10681(class_7923.field_41175.method_46771(), x.method_10562("orig")),
                    class_2512.method_10681(class_7923.field_41175.method_46771(), x.method_10562("now"))));
        }
        if (n.method_25928("entity")) r.entity = n.method_25926("entity");
        r.extra = n.method_10562("extra");
        r.started = n.method_10577("started");
        return r;
    }

    @Override
    public String toString() {
        // Each status tag is added when seen or noticed is zero or more, and the opening tag is
        // added when the variation's opening flag is set.
        return e.v.id + "#" + e.id + " em " + at.method_23854()
                + (e.seen >= 0 ? " (visto)" : "") + (e.noticed >= 0 ? " (mexeu)" : "")
                + (e.v.opening ? " [abertura]" : "");
    }

    /**
     * The result is the variation id and its pt text joined by ": ".
     */
    static String describe(Disturbances.Variation v) {
        return v.id + ": " + v.pt;
    }
}
