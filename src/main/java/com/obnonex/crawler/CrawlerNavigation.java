/*
 * Swaps in a node maker that asks CrawlerRules about the light level at each path node. For a
 * CrawlerEntity, a node can be turned into field_22, or field_7 and field_12 nodes can become
 * field_5. Any other mob gets the inherited result unchanged.
 */
package com.obnonex.crawler;

import com.obnonex.core.CrawlerRules;

import net.minecraft.class_13;
import net.minecraft.class_1308;
import net.minecraft.class_14;
import net.minecraft.class_1410;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_7;
import net.minecraft.class_9316;

final class CrawlerNavigation extends class_1410 {

    CrawlerNavigation(class_1308 mob, class_1937 world) {
        super(mob, world);
    }

    @Override
    protected class_13 method_6336(int range) {

        // A new LightAwareNodeMaker is created each time this factory runs and is kept in
        // field_6678 before being handed to the class_13 it returns.
        field_6678 = new LightAwareNodeMaker();
        field_6678.method_15(true);
        return new class_13(field_6678, range);
    }

    static final class LightAwareNodeMaker extends class_14 {

        private final class_2338.class_2339 pos = new class_2338.class_2339();

        @Override
        public class_7 method_25(class_9316 context, int x, int y, int z, class_1308 mob) {
            class_7 t = super.method_25(context, x, y, z, mob);
            if (!(mob instanceof CrawlerEntity c)) return t;

            // When method_5944 gives a negative value for the inherited type, that type is kept as
            // is and the light lookup is skipped.
            if (mob.method_5944(t) < 0f) return t;
            // The light level at the node may make it impassable (2) or turn open ground into a penalized node (1).
            int light = mob.method_37908().method_22339(pos.method_10103(x, y, z));
            int verdict = CrawlerRules.nodeLight(c.difficulty(), light, c.daylight());
            if (verdict == 2) return class_7.field_22;
            if (verdict == 1 && (t == class_7.field_7 || t == class_7.field_12)) return class_7.field_5;
            return t;
        }
    }
}
