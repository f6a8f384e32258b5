package com.obnonex.lore;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1569;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5532;
import net.minecraft.class_6089;

/**
 * Coisas que toda performance de entidade precisa, reunidas num só sítio.
 */
final class SceneKit {
    private SceneKit() {}

    /** Cabe esta caixa no sítio onde a queremos pôr? */
    static boolean roomFor(class_3218 world, class_1297 body, class_243 at) {
        // Uses the body's size placed at at, not its current box, so the test is about the target
        // spot.
        return world.method_8587(body, body.method_5864()
                .method_18386().method_30757(at).method_1011(0.05));
    }

    /** Pousar uma entidade parada no sítio: sem navegação, virada para {@code yaw}, sem velocidade. */
    static void place(class_1308 body, class_243 at, float yaw) {
        // Removed bodies are left untouched.
        if (body.method_31481()) return;
        body.method_5942().method_6340();
        body.method_5808(at.field_1352, at.field_1351, at.field_1350, yaw, 0);
        body.method_5847(yaw);
        body.method_5636(yaw);
        body.method_18799(class_243.field_1353);
    }

    /** Acende uma luz invisível acima de cada ponto, se ainda não estiverem acesas. */
    static void lightsOn(class_3218 world, List<class_2338> lights, List<double[]> spots) {
        // Any entry means the lights are on; lightsOff must clear the list before they can be lit
        // again.
        if (!lights.isEmpty()) return; // já acesas
        for (double[] spot : spots) {
            class_2338 base = class_2338.method_49637(spot[0], spot[1] + 0.2, spot[2]);
            // Tries 2, then 1, then 3 blocks above the base; the first empty cell without fluid
            // gets the light.
            for (int dy : new int[]{2, 1, 3}) { // à altura da cabeça primeiro
                class_2338 at = base.method_10086(dy);
                // A cell already lit for another spot stops the search, so the list holds no
                // duplicates.
                if (lights.contains(at)) break;
                class_2680 now = world.method_8320(at);
                if (now.method_26215() && world.method_8316(at).method_15769()) {
                    world.method_8501(at, class_2246.field_31037.method_9564()
                            .method_11657(class_6089.field_31187, 13));
                    lights.add(at);
                    break;
                }
            }
        }
    }

    static void lightsOff(class_3218 world, List<class_2338> lights) {
        // Cells whose block has changed since lightsOn are left as they are.
        for (class_2338 at : lights)
            if (world.method_8320(at).method_27852(class_2246.field_31037))
                world.method_8501(at, class_2246.field_10124.method_9564());
        // Clearing the list lets lightsOn light again.
        lights.clear();
    }

    /** Afasta os mobs perto da cena: monstros perdem o alvo, e os que andam fogem do centro. */
    static void scareMobs(class_3218 world, class_243 from, Set<class_1297> cast) {
        for (class_1308 m : world.method_8390(class_1308.class,
                new class_238(from, from).method_1014(20), e -> e.method_5805() && !cast.contains(e)
                        && !(e instanceof LoreSpirit))) {
            if (m instanceof class_1569) m.method_5980(null);
            // 256 is squared, so only mobs within 16 blocks flee, although the search box reaches
            // 20.
            if (m instanceof class_1314 p && p.method_5707(from) < 256) {
                class_243 away = class_5532.method_31511(p, 14, 5, from);
                // With a null target, that mob's path stays unchanged.
                if (away != null) p.method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 1.35);
            }
        }
    }

    /** Empurrão na parede: o som do bloco, um som de queda e partículas do próprio bloco. */
    static void bump(class_3218 world, double[] wall) {
        if (wall == null) return;
        class_2338 at = class_2338.method_49637(wall[0], wall[1], wall[2]);
        class_2680 borrowed = world.method_8320(at);
        // An empty cell gives no sound and no particles.
        if (borrowed.method_26215()) return;
        class_243 center = class_243.method_24953(at);
        world.method_43128(null, center.field_1352, center.field_1351, center.field_1350,
                borrowed.method_26231().method_10596(), class_3419.field_15248, 0.9f, 0.6f);
        world.method_43128(null, center.field_1352, center.field_1351, center.field_1350,
                class_3417.field_14778, class_3419.field_15248, 0.5f, 0.7f);
        world.method_14199(new class_2388(class_2398.field_11217, borrowed),
                center.field_1352, center.field_1351, center.field_1350, 14, 0.3, 0.3, 0.3, 0.05);
    }

    /** Torna o espectador invulnerável, excepto em modo criativo. Devolve se lhe mexeu. */
    static boolean protect(class_3222 p) {
        // Creative players get false, so unprotect later leaves them alone.
        if (p.method_31549().field_7480) return false;
        LoreServer.setInvulnerable(p, true);
        return true;
    }

    static void unprotect(class_3222 p, boolean wasMade) {
        if (p != null && wasMade) LoreServer.setInvulnerable(p, false);
    }

    static class_243 vec(double[] a) {
        return new class_243(a[0], a[1], a[2]);
    }

    /** Yaw para olhar de {@code from} para {@code to}. */
    static float yawTo(class_243 from, class_243 to) {
        // A target straight toward +z gives 0 degrees; one toward +x gives -90.
        return (float) Math.toDegrees(Math.atan2(-(to.field_1352 - from.field_1352), to.field_1350 - from.field_1350));
    }
}
