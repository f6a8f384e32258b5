/*
 * Plays a cutscene sound at a point that tracks up to two entities, 1.4 above the midpoint of
 * their positions when both are live, or above whichever one is live. The constructor seeds the
 * point from the fallback and places the sound once, and each tick override repeats that
 * placement. When both are gone, the sound stays at the last point reached.
 */
package com.obnonex.client;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/** A cutscene line that follows its speakers, midway between them when both are present. */
final class CutsceneVoice extends class_1101 {
    private final class_1297 first;
    private final class_1297 second;
    private class_243 last;
    CutsceneVoice(class_3414 event, class_1297 first, class_1297 second, class_243 fallback) {
        super(event, class_3419.field_15246, class_5819.method_43047());
        this.first = first;
        this.second = second;
        field_5440 = class_1113.class_1114.field_5478;
        field_5446 = false;
        field_5442 = 1.0f;
        field_5441 = 1.0f;
        field_18936 = false;
        // The fallback gets the same 1.4 lift as the live speakers, so the point does not jump
        // when they appear.
        last = fallback.method_1031(0.0, 1.4, 0.0);
        follow();
    }

    private void follow() {
        class_243 p = null;
        if (first != null && !first.method_31481()) p = first.method_19538();
        if (second != null && !second.method_31481())
            p = p == null ? second.method_19538() : p.method_1019(second.method_19538()).method_1021(0.5);
        // When neither speaker is live, last is kept, so the sound stays where it last was instead
        // of moving.
        if (p != null) last = p.method_1031(0.0, 1.4, 0.0);
        field_5439 = last.field_1352;
        field_5450 = last.field_1351;
        field_5449 = last.field_1350;
    }

    @Override public void method_16896() { follow(); }
    @Override public boolean method_4785() { return true; }
}
