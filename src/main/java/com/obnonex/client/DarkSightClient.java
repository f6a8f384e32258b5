package com.obnonex.client;

import com.obnonex.core.DarkSight;
import com.obnonex.core.GlimpseSpotFinder;
import com.obnonex.core.LightMath;
import com.obnonex.core.SightLine;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.glimpse.GlimpseEntity;
import com.obnonex.lore.KevClingEntity;
import com.obnonex.world.WorldProbe;

import it.unimi.dsi.fastutil.ints.Int2DoubleOpenHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Thin bridge: builds the real-world inputs for {@link com.obnonex.core.DarkSight} and keeps the
 * smoothed result per entity id, rebuilt once per tick.
 */
public final class DarkSightClient {
    private DarkSightClient() {}

    private static final Int2DoubleOpenHashMap H = new Int2DoubleOpenHashMap();

    /** 0..1 how much the eye sees this entity; 0 for anything not tracked. */
    public static float of(class_1297 e) {
        return e == null ? 0f : (float) H.getOrDefault(e.method_5628(), 0.0);
    }

    /** The map being built this tick before it replaces {@link #H}. */
    private static final Int2DoubleOpenHashMap NEXT = new Int2DoubleOpenHashMap();
    private static final WorldProbe PROBE = new WorldProbe();
    private static final SightLine SIGHT = new SightLine();

    /** How far around the player monsters are scanned. */
    static final double SCAN = 48;

    public static void onTick(class_310 mc) {
        class_638 world = mc.field_1687;
        class_746 player = mc.field_1724;
        // Disabled or no world: cleared so of() returns 0 for everything.
        if (world == null || player == null || !PenumbraClient.config().monsterRim) {
            H.clear();
            return;
        }
        // Paused: keep the current values.
        if (mc.method_1493()) return;

        PROBE.bind(world, LightMath.skyDarkening(world.method_30274(1f),
            world.method_8430(1f), world.method_8478(1f)));
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1f);
        boolean blind = mc.field_1755 != null; // an open screen covers the view

        NEXT.clear();
        // The box reaches SCAN = 48 blocks each way from the player's block.
        for (class_1297 m : world.method_8390(class_1297.class,
                new class_238(player.method_24515()).method_1014(SCAN), DarkSightClient::monster)) {
            // Aim at its head, not its middle; a clinging Kev is aimed at its middle.
            double feet = m.method_23318();
            double headY = m.method_17682() * 0.85;
            class_243 head = new class_243(m.method_23317(), feet + headY, m.method_23321());
            if (m instanceof KevClingEntity) {
                head = new class_243(m.method_23317(), feet + m.method_17682() * 0.5, m.method_23321());
            }
            class_243 to = head.method_1020(eye);
            double ang = GlimpseSpotFinder.angleDeg(look.field_1352, look.field_1351, look.field_1350,
                to.field_1352, to.field_1351, to.field_1350);
            // The cone test comes first, so the sight line is traced only for monsters within 28°
            // of the look direction and only when no screen is open.
            boolean seen = !blind && !m.method_5767() && ang < 28.0
                && SIGHT.figure(PROBE, eye.field_1352, eye.field_1351, eye.field_1350,
                    m.method_23317(), feet, m.method_23321(), Math.max(0.5, headY));
            // Floor, not a cast, so negative coordinates land in the right block.
            int light = PROBE.light((int) Math.floor(head.field_1352), (int) Math.floor(head.field_1351),
                (int) Math.floor(head.field_1350));
            // A clinging Kev counts as at least 8 blocks away, so at point-blank range it does not
            // flood the whole view.
            double dist = m instanceof KevClingEntity ? Math.max(8.0, to.method_1033()) : to.method_1033();
            double t = DarkSight.target(ang, dist, light, seen);
            double cur = H.getOrDefault(m.method_5628(), 0.0);
            // Eased from last tick's value with rate 0.05, so the result changes gradually rather
            // than jumping.
            double now = DarkSight.ease(cur, t, 0.05);
            // Values at or below 0.001 are dropped. A monster that leaves the scan or stops
            // matching is absent from NEXT, so it reads 0 at once rather than fading.
            if (now > 0.001) NEXT.put(m.method_5628(), now);
        }
        // H is read for the current values inside the loop, so it is replaced only after the loop.
        H.clear();
        H.putAll(NEXT);
    }

    /** A live crawler that is not hidden, a glimpse, or a clinging Kev. */
    static boolean monster(class_1297 e) {
        if (e.method_31481()) return false;
        if (e instanceof CrawlerEntity c) return !c.hidden();
        return e instanceof GlimpseEntity || e instanceof KevClingEntity;
    }
}
