package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.core.GlimpsePose;
import com.obnonex.core.HorrorState;
import com.obnonex.core.TomActs;
import com.obnonex.core.TomHome;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.glimpse.GlimpseEntity;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_465;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Momentos raros e inesperados: armados por nome, disparados pelo próximo gatilho
 * que o jogador mesmo provoca (fechar a tela, minerar um bloco) ou na hora
 * ("unx_gui_tunnel").
 */
public final class UnexpectedClient {
    private UnexpectedClient() {}

    // (1) ROSTO NO BLOCO. O bloco minerado some e, por 2 quadros, há um rosto no
    //     lugar, encarando o jogador.
    // (2) TOM ATRÁS ao fechar a tela: ele aparece a 2,2 blocos, às costas do
    //     jogador, e some depois de visto ou do tempo passar.
    // (6) GUILBERTE NO TÚNEL: atravessa correndo o fundo do túnel à frente.
    static final int ENTITY_ID_BASE = -1_040_187_392;
    /**
     * The age only advances on unpaused ticks with a world and a player, so time spent paused does
     * not use up the window.
     */
    static final int ARMED_FOR = 12_000; // 10 min sem o momento: desarma

    private static final Random RND = new Random();
    /**
     * Masked with 0xFFFF, so the offset cycles through 1..65535 and ids repeat after 65,535
     * spawns.
     */
    private static int ids;

    /**
     * This holds the full key passed to arm, "unx_tom_inv" or "unx_face_block", and only one
     * moment is armed at a time.
     */
    private static String armed;    // tom_inv | face_block
    private static int armedAge;
    /**
     * This is true when a class_465 screen was open on the previous unpaused tick.
     */
    private static boolean wasHandled;

    private static GlimpseEntity behind; // o que aparece atrás do jogador
    private static int behindAge, behindSeenTicks;

    private static GlimpseEntity face; // rosto no bloco minerado
    private static int faceFrames;

    private static CrawlerEntity dash; // guilberte no túnel
    private static class_243 dashTo;
    private static int dashAge;

    /** Arma o próximo momento; false se o momento não existe ou não pôde acontecer. */
    public static boolean arm(String what) {
        switch (what) {
            case "unx_tom_inv", "unx_face_block" -> {
                armed = what;
                armedAge = 0;
                log("armado: %s", what);
                return true;
            }
            case "unx_gui_tunnel" -> {
                class_310 mc = class_310.method_1551();
                return mc.field_1687 != null && mc.field_1724 != null && dash(mc.field_1687, mc.field_1724);
            }
            default -> { return false; }
        }
    }

    static void log(String fmt, Object... args) {
        PenumbraMain.LOG.info("Penumbra[inesperado] {}", String.format(Locale.ROOT, fmt, args));
    }

    public static void onTick(class_310 mc) {
        class_638 w = mc.field_1687;
        class_746 pl = mc.field_1724;
        // With no world or player, every pending moment and figure is forgotten, so nothing fires
        // into the next world.
        if (w == null || pl == null) {
            armed = null;
            face = null;
            behind = null;
            dash = null;
            return;
        }
        if (mc.method_1493()) return; // pausado: o relógio não conta

        // Only screens of type class_465 count. Any other screen neither starts nor ends the edge.
        boolean handled = mc.field_1755 instanceof class_465;
        // o arme expira se o momento não vier em ARMED_FOR ticks
        if (armed != null && ++armedAge > ARMED_FOR) {
            log("desarmado (não houve o momento): %s", armed);
            armed = null;
        }
        // (2) disparo: a borda "tinha tela e fechou" com Tom armado, fora de cutscene.
        if ("unx_tom_inv".equals(armed) && wasHandled && !handled && !CutsceneClient.active()) {
            // The moment is consumed before the spawn check, so a wall behind the player cancels
            // it for good.
            armed = null;
            behind(w, pl);
        }
        // This is also updated during a cutscene, so a screen closed then does not fire on a later
        // tick.
        wasHandled = handled;

        tickBehind(w, pl);
        tickDash(w, pl);
    }

    // ---- figura client-only, com id fora da faixa do servidor ----

    private static GlimpseEntity figure(class_638 w, double x, double y, double z, float yaw) {
        var e = new GlimpseEntity(GlimpseEntity.TYPE, w);
        e.method_5838(ENTITY_ID_BASE - (++ids & 0xFFFF));
        e.method_5808(x, y, z, yaw, 0f);
        e.setPose(GlimpsePose.STAND, RND.nextInt(1 << 16));
        // The tilt falls in [10, 22).
        e.tilt = 10 + RND.nextFloat() * 12;
        w.method_53875(e);
        return e;
    }

    /** Yaw com que quem está em (fx, fz) encara o ponto at. */
    private static float yawTo(double fx, double fz, class_243 at) {
        // atan2(-dx, dz) follows the game's yaw, where 0 faces +z: a target at +z gives 0°, and a
        // target at -x gives 90°.
        return (float) Math.toDegrees(Math.atan2(-(at.field_1352 - fx), at.field_1350 - fz));
    }

    // ---- (2) TOM ATRÁS ----

    private static void behind(class_638 w, class_746 pl) {
        class_243 look = pl.method_5828(1f);
        double[] b = TomHome.behind(look.field_1352, look.field_1350, 2.2);
        double x = pl.method_23317() + b[0], z = pl.method_23321() + b[1];
        // The +0.1 makes a player standing exactly on a block boundary map to the cell above the
        // floor.
        class_2338 feet = class_2338.method_49637(x, pl.method_23318() + 0.1, z);
        // Both the feet cell and the cell above must be non-solid.
        if (w.method_8320(feet).method_51366() || w.method_8320(feet.method_10084()).method_51366()) {
            log("tom atrás: sem lugar atrás do jogador (a parede)"); // não nasce dentro do bloco
            return;
        }
        behind = figure(w, x, pl.method_23318(), z, yawTo(x, z, pl.method_33571()));
        behindSeenTicks = 0;
        behindAge = 0;
        log("tom atrás: fechou a tela e ele está a 2,2 blocos, às costas");
    }

    private static void tickBehind(class_638 w, class_746 pl) {
        if (behind == null) return;
        if (behind.method_31481()) {
            behind = null;
            return;
        }
        behindAge++;
        class_243 eye = pl.method_33571();
        class_243 head = new class_243(
                behind.method_23317(), behind.method_23318() + GlimpsePose.STAND.headY, behind.method_23321());
        double ang = angle(pl.method_5828(1f), head.method_1020(eye));
        // Seen means within 40° of the look direction with an unobstructed line from the eyes to
        // the figure's head.
        boolean onScreen = ang < 40 && clear(w, eye, head, pl);
        behind.lookRel(0, 12f, 8f);

        if (onScreen) behindSeenTicks++;
        // The count is cumulative, not consecutive, and the == 1 check makes the tension effects
        // run only on the first seen tick.
        if (behindSeenTicks == 1) {
            log("tom atrás: VISTO (%.0f graus)", ang);
            DreadClient.seen();
            HorrorState.setTension(0.9f);
        }

        // Some depois de 6 ticks à vista ou de 80 ticks no total.
        boolean done = behindSeenTicks >= 6 || behindAge > 80;
        if (!done) return;
        // The field is cleared before the deferred removal, so ticking stops at once and the
        // callback removes this exact figure even if a new one is spawned.
        GlimpseEntity e = behind;
        behind = null;
        ScareChoreoClient.inDark(onScreen, () -> {
            // Checked again because the callback may run after the figure is already gone.
            if (!e.method_31481()) w.method_2945(e.method_5628(), class_1297.class_5529.field_26999);
            log("tom atrás: sumiu %s", onScreen ? "na piscada" : "(ninguém viu)");
        }, "tom atrás some");
    }

    // ---- (1) ROSTO NO BLOCO ----

    /**
     * O bloco que você minerou deixa de existir — e há um rosto no lugar,
     * encarando você.
     */
    public static void onBlockBroken(class_638 w, class_2338 pos) {
        if (!"unx_face_block".equals(armed)) return;
        class_310 mc = class_310.method_1551();
        class_746 pl = mc.field_1724;
        if (pl == null) return;
        // só conta com o bloco de baixo apoiando o rosto
        if (!w.method_8320(pos.method_10074()).method_26216(w, pos.method_10074())) return;
        armed = null;

        class_243 c = class_243.method_24953(pos);
        // The feet are lowered by the head height so the head sits at the block centre.
        face = figure(w, c.field_1352, c.field_1351 - GlimpsePose.STAND.headY, c.field_1350,
                yawTo(c.field_1352, c.field_1350, pl.method_33571())); // encara OS OLHOS
        // inclina a cabeça até a linha dos olhos do jogador
        double dist = Math.max(0.5, Math.hypot(pl.method_23317() - c.field_1352, pl.method_23321() - c.field_1350));
        face.lookRel(0, (float) -Math.toDegrees(Math.atan2(pl.method_23320() - c.field_1351, dist)), 90f);
        face.tilt = 25f;
        // 2 quadros; no selftest, 40 para dar tempo de conferir.
        faceFrames = SelfTest.active() ? 40 : 2;
        log("rosto no bloco minerado em %s (2 quadros)", pos.method_23854());
    }

    /** Chamado a cada quadro: encerra o rosto depois dos quadros contados. */
    public static void onFrame() {
        if (face == null || --faceFrames >= 0) return;
        class_638 w = class_310.method_1551().field_1687;
        if (w != null && !face.method_31481()) {
            w.method_2945(face.method_5628(), class_1297.class_5529.field_26999);
        }
        // The reference is dropped even when the world is already gone.
        face = null;
    }

    // ---- (6) GUILBERTE NO TÚNEL ----

    /**
     * O guilberte atravessa correndo o fundo do túnel à frente, de um lado ao outro.
     * Sem túnel livre de pelo menos 10 blocos à frente, não acontece.
     */
    private static boolean dash(class_638 w, class_746 pl) {
        // Only one dash runs at a time.
        if (CrawlerEntity.TYPE == null || dash != null) return false;
        class_243 look = pl.method_5828(1f);
        double h = Math.hypot(look.field_1352, look.field_1350);
        // A horizontal length below 0.4 means the look is steeper than about 66° from level.
        if (h < 0.4) return false;         // olhando pra cima ou pra baixo: sem fundo de túnel
        double ux = look.field_1352 / h, uz = look.field_1350 / h;
        // fundo = onde o espaço livre acaba (2..16 blocos)
        class_2338 end = null;
        // The scan stops at the first solid cell at feet or head height, so end is the last free
        // cell, at most 16 blocks out.
        for (int i = 2; i <= 16; i++) {
            class_2338 q = class_2338.method_49637(
                    pl.method_23317() + ux * i, pl.method_23318(), pl.method_23321() + uz * i);
            if (w.method_8320(q).method_51366() || w.method_8320(q.method_10084()).method_51366()) break;
            end = q;
        }
        // The log takes the square root of this value, so it is a squared distance, and < 100
        // means closer than 10 blocks.
        if (end == null || end.method_10262(pl.method_24515()) < 100) {
            log("guilberte no túnel: sem fundo de túnel à frente");
            return false;
        }

        double px = -uz, pz = ux;          // perpendicular horizontal
        // The midpoint is pulled 1.5 blocks back from end, toward the player.
        class_243 mid = class_243.method_24955(end)
                .method_1023(ux * 1.5, 0, uz * 1.5);
        double side = RND.nextBoolean() ? 1 : -1;
        // entra de um lado do corredor, atravessa na frente e sai do outro
        class_243 from = mid.method_1031(px * side * 2.4, 0, pz * side * 2.4);
        class_243 to = mid.method_1031(-px * side * 2.4, 0, -pz * side * 2.4);

        var c = new CrawlerEntity(CrawlerEntity.TYPE, w);
        c.method_5838(ENTITY_ID_BASE - 32768 - (++ids & 0xFFFF));
        float yaw = (float) Math.toDegrees(Math.atan2(-(to.field_1352 - from.field_1352), to.field_1350 - from.field_1350));
        c.method_5808(from.field_1352, from.field_1351, from.field_1350, yaw, 0);
        c.method_5847(yaw);
        c.method_5636(yaw);
        c.clientFlag(8, true);
        w.method_53875(c);
        dash = c;
        dashTo = to;
        dashAge = 0;
        log("guilberte passa correndo no fundo do túnel (%.0f blocos)", Math.sqrt(end.method_10262(pl.method_24515())));
        return true;
    }

    /** A 0,4 bloco/tick, por no máximo 40 ticks; depois some. */
    private static void tickDash(class_638 w, class_746 pl) {
        if (dash == null) return;
        dashAge++;
        class_243 at = dash.method_19538();
        class_243 to = dashTo.method_1020(at);
        double d = to.method_1033();
        double step = 0.4;
        if (d > step && dashAge < 40) {
            class_243 n = at.method_1019(to.method_1021(step / d));
            dash.method_5814(n.field_1352, n.field_1351, n.field_1350);
            // a cada 3 ticks (cadência de passo)
            if (dashAge % 3 == 0) PenumbraClient.audio().playCues(
                    List.of(TomActs.sound("gui_dash_step",
                            "minecraft:entity.spider.step", 0.45f, 1.3f,
                            n.field_1352 - pl.method_23317(), n.field_1351 - pl.method_23320(),
                            n.field_1350 - pl.method_23321(), 0)),
                    PenumbraClient.config().caveVolume);
            return;
        }
        if (!dash.method_31481()) {
            w.method_2945(dash.method_5628(), class_1297.class_5529.field_26999);
        }
        dash = null;
        log("guilberte sumiu na parede do túnel");
    }

    /** Ângulo (graus) entre duas direções; 0 = alinhado, 180 = oposto. */
    static double angle(class_243 a, class_243 b) {
        double la = a.method_1033(), lb = b.method_1033();
        // A zero-length direction returns 180, so it always counts as not seen.
        if (la < 1.0e-6 || lb < 1.0e-6) return 180; // sem direção: não é visto
        // The clamp keeps acos in its domain when rounding pushes the ratio past ±1.
        return Math.toDegrees(Math.acos(class_3532.method_15350(a.method_1026(b) / (la * lb), -1.0, 1.0)));
    }

    /** Há linha de vista até o alvo, sem bloco no caminho? */
    static boolean clear(class_638 w, class_243 from, class_243 to, class_1297 viewer) {
        return w.method_17742(new class_3959(from, to,
                class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, viewer))
                .method_17783() == class_239.class_240.field_1333;
    }

    /** O que está armado agora. */
    public static String describe() {
        return "inesperado armado: " + (armed == null ? "nenhum" : armed);
    }
}
